/*
 * Loads the signed-in user's homes from the server and shows them in an expandable list grouped by
 * status, or shows an empty-state layout when none come back. Each onResume, and each
 * community-bind broadcast, calls initData, which runs getHomes on a worker thread. The parsed
 * result code reaches the main-thread handler as msg.what. On code 14 the handler finds the
 * distinct statuses with getGroupList and splits the items with groupChildrenByStatus, which also
 * refills myGroups. It then hands myGroups and childData to a new ExHomeAdapter, so group names
 * and child keys must share one order.
 */
package com.altalix.zej2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.ExHomeAdapter;
import com.altalix.zej2.models.HomeComModel;
import com.altalix.zej2.models.HomeComlistModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyHomeActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tvTitle, tvRight;
    private ImageView ivBack;
    private LinearLayout llHomes, llnoHome;
    private ExpandableListView exlvCom;
    private ExHomeAdapter adapter;
    private ArrayList<HomeComlistModel> alist;//未分组时获取的数据
    private ArrayList<Integer> grouplists = new ArrayList<Integer>();//获取的分组数据 group list
    private Map<Integer, ArrayList<HomeComlistModel>> childData = new HashMap<>();//根据status 分组 的child数据 key值即分组的下标(子项的组名实际上是：myGroups.get(key))
    /**
     * Static, so one value is shared by every instance and can be read without one; it is true
     * only between onResume and onPause.
     */
    public static boolean isForeground = false;//用于监听是否在本activity界面
    /**
     * Registered in onCreate and unregistered in onDestroy, so a bind broadcast reloads the list
     * for as long as the activity exists, even when it is not in front.
     */
    private BroadcastReceiver mBroReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.altalix.zej2.JPUSH_COMMUNITY_BIND"))
                initData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        CurrentBaseActivity = this;
        addActivityList(this);

        // Views must be looked up before initEvent attaches listeners to them, and before a
        // broadcast can make the handler touch them.
        initView();
        initEvent();
        registerBroadcast();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isForeground = true;
        // Reloading here refreshes the list each time the screen comes back to the front, not only
        // on first creation.
        initData();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registerReceiver call in registerBroadcast, and runs before
        // super.onDestroy.
        unregisterReceiver(mBroReceiver);
        super.onDestroy();
    }

    private void initData()
    {
        // Without a network no request is made, so the list already on screen stays as it is and
        // only a toast appears.
        if (NetworkStatusHelper.IsNetworkAvailable(this))
        {
            getHomes();
        } else
            MyHelper.ShowToast(this, getString(R.string.check_network));

    }

    private void initView()
    {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.me_home);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.add);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llHomes = (LinearLayout) findViewById(R.id.llHomes);
        llnoHome = (LinearLayout) findViewById(R.id.llnoHome);

        exlvCom = (ExpandableListView) findViewById(R.id.exlvCom);
    }

    private void initEvent()
    {
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivBack:
                MyHomeActivity.this.finish();
                break;
            case R.id.tvRight:
                MyHelper.showActivity(BindCommunityActivity.class,
                        true);
                break;
            default:
                break;
        }
    }

    private void registerBroadcast()
    {
        // 用于获取社区绑定的广播消息，刷新家庭列表
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.altalix.zej2.JPUSH_COMMUNITY_BIND");
        registerReceiver(mBroReceiver, myIntentFilter);
    }

    private void getHomes()
    {
        // The handler dismisses this dialog on messages 14, 9, 15 and 0.
        loadingDialog.show();
        new Thread()
        {
            @Override
            public void run()
            {
                // The server call runs on this worker thread, off the main thread; views are
                // touched only in the handler, which runs on the main thread.
                String result = getServerData.getMyHomes(ucode);
                LogHelper.i("getMyHomes", result);
                if (!MyHelper.isEmptyStr(result))
                {
                    // For a plain, non-generic class the raw type is HomeComModel itself, so Gson
                    // builds a HomeComModel from the JSON.
                    Type type = new TypeToken<HomeComModel>()
                    {
                    }.getRawType();
                    HomeComModel homeComModel = gson.fromJson(result, type);
                    int resultCode = homeComModel.data.result_code;
                    // result_data travels to the handler in msg.obj, and the handler casts it back
                    // to ArrayList<HomeComlistModel>.
                    if (resultCode == 14)
                    {
                        Message msg = new Message();
                        msg.what = 14;
                        msg.obj = homeComModel.data.result_data;
                        handler.sendMessage(msg);
                    } else if (resultCode == 15)
                        handler.sendEmptyMessage(15);
                    else if (resultCode == 9)
                        handler.sendEmptyMessage(9);// token失效，跳转到登陆页面
                } else
                    handler.sendEmptyMessage(0);
            }

        }.start();
    }

    /**
     * 取出分组数据
     *
     * @param childlists 所有项目的数据
     * @return 不重复的status列表
     */
    private ArrayList<Integer> getGroupList(ArrayList<HomeComlistModel> childlists)
    {
        // The first pass stores the first item's status; every later pass, with the list no longer
        // empty, scans all items and appends any status not yet present. The result is the
        // distinct statuses in order of first appearance: statuses 1,2,1,0 give [1,2,0]. An empty
        // input gives an empty list.
        ArrayList<Integer> grouplist = new ArrayList<Integer>();
        for (int i = 0; i < childlists.size(); i++)//遍历所有项目status数据
        {
            if (grouplist.size() == 0)//空的，则存在第一个项目数据
            {
                if (i == 0)
                    grouplist.add(childlists.get(i).status);
                else if (i > 0)
                {
                    if (childlists.get(i).status != childlists.get(i - 1).status)//不存在
                        grouplist.add(childlists.get(i).status);
                }
            } else//集合不为空时做判断，不存在刚加入
            {
                for (int j = 0; j < childlists.size(); j++)
                {
                    if (!grouplist.contains(childlists.get(j).status))
                        grouplist.add(childlists.get(j).status);
                }
            }
        }
        LogHelper.i("grouplist", grouplist.size() + "");
        for (int i = 0; i < grouplist.size(); i++)
            LogHelper.i("grouplist" + i, grouplist.get(i) + "");
        return grouplist;
    }

    /**
     * 按status 2、0、1 的顺序依次添加child数据，key为添加的顺序，
     * 同时按相同顺序向myGroups添加组名，因此myGroups.get(key)即为对应child数据的组名
     *
     * @param grouplists 分组数 group list
     * @param childlists 所有项目的数据
     * @return 根据status分组的child数据
     */
    private Map<Integer, ArrayList<HomeComlistModel>> groupChildrenByStatus(ArrayList<Integer> grouplists, ArrayList<HomeComlistModel> childlists)
    {
        // Keys count up from 0 only for statuses that are present, and groups are always built in
        // status order 2, 0, 1 whatever order grouplists has. Example: grouplists [1,2] puts the
        // status-2 items under key 0 and the status-1 items under key 1, with myGroups
        // [home_state2, home_state1]. Items with any other status go into no group.
        Map<Integer, ArrayList<HomeComlistModel>> childData = new HashMap<>();
        int i = 0;
        // 组名需与本次的key顺序一致
        myGroups.clear();
        if (grouplists.contains(2))
        {
            ArrayList<HomeComlistModel> list1 = new ArrayList<HomeComlistModel>();
            for (int j = 0; j < childlists.size(); j++)
            {
                if (childlists.get(j).status == 2)
                    list1.add(childlists.get(j));
            }
            childData.put(i, list1);
            i += 1;
            // The contains check keeps a name from being added twice; right after the clear above,
            // the name is always absent.
            if (!myGroups.contains(getString(R.string.home_state2)))
                myGroups.add(getString(R.string.home_state2));
            Log.i("TAG", "childData3------" + childData.size() + "--myList4-----" + list1.size());
        }
        if (grouplists.contains(0))
        {
            ArrayList<HomeComlistModel> list1 = new ArrayList<HomeComlistModel>();
            for (int j = 0; j < childlists.size(); j++)
            {
                if (childlists.get(j).status == 0)
                    list1.add(childlists.get(j));
            }
            childData.put(i, list1);
            i += 1;
            if (!myGroups.contains(getString(R.string.home_state0)))
                myGroups.add(getString(R.string.home_state0));
            Log.i("TAG", "childData1------" + childData.size() + "--myList1-----" + list1.size());
        }
        if (grouplists.contains(1))
        {
            ArrayList<HomeComlistModel> list1 = new ArrayList<HomeComlistModel>();
            for (int j = 0; j < childlists.size(); j++)
            {
                if (childlists.get(j).status == 1)
                    list1.add(childlists.get(j));
            }
            childData.put(i, list1);
            i += 1;
            if (!myGroups.contains(getString(R.string.home_state1)))
                myGroups.add(getString(R.string.home_state1));
            Log.i("TAG", "childData2------" + childData.size() + "--myList2-----" + list1.size());
        }
        return childData;
    }

    /**
     * A Handler made without a Looper argument binds to the thread that builds this activity, the
     * main thread, so handleMessage runs on the UI thread and may update views.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                case 14:
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    // Unchecked cast of the result_data that getHomes put into msg.obj.
                    alist = (ArrayList<HomeComlistModel>) msg.obj;
                    // A null or empty list switches to the empty-state layout and leaves any
                    // earlier adapter attached.
                    if (alist != null && alist.size()>0)
                    {
                        llHomes.setVisibility(View.VISIBLE);
                        llnoHome.setVisibility(View.GONE);
                        grouplists = getGroupList(alist);
                        childData = groupChildrenByStatus(grouplists, alist);
                        // A new adapter is built on every successful load from the freshly filled
                        // myGroups and childData.
                        adapter = new ExHomeAdapter(MyHomeActivity.this, myGroups, childData);
                        exlvCom.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        LogHelper.e("adapter.getGroupCount", "" + adapter.getGroupCount());
                        LogHelper.e("myGroups.size", "" + myGroups.size());
                        LogHelper.e("childData.size", "" + childData.size());
                        LogHelper.e("grouplists.size", "" + grouplists.size());

                        // Every group starts expanded: indexes 0 to grouplists.size()-1 are
                        // opened.
                        for (int i = 0; i < grouplists.size(); i++)
                            exlvCom.expandGroup(i);
                    } else
                    {
                        llHomes.setVisibility(View.GONE);
                        llnoHome.setVisibility(View.VISIBLE);
                    }
                    break;
                case 9://token失效，跳转到登陆页面
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    MyHelper.ShowToast(MyHomeActivity.this,
                            getString(R.string.token_relogin));
                    loginOut();
                    break;
                case 15://获取失败
                case 0://连接服务器失败
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    MyHelper.ShowToast(MyHomeActivity.this, getString(R.string.operate_fail));
                    break;
            }
        }
    };

    /**
     * Group names in display order, filled by groupChildrenByStatus; the name at index k belongs
     * to the child list under key k in childData.
     */
    private ArrayList<String> myGroups = new ArrayList<String>();
}
