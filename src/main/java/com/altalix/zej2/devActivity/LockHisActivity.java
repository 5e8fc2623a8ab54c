/*
 * Shows a lock's history as an expandable list grouped by date. getHis fetches a page on a worker
 * thread, parses it with Gson and posts a result code to the main-thread handler. The handler then
 * shows the list, the empty view, a failure toast or a logout. Pull-down reloads page 1 and
 * replaces everything; pull-up asks for the next page and appends it. showhis keeps every entry in
 * hisAlllists, the distinct dates in grouplists and the entries per group index in childData, and
 * rebuilds the adapter from them.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.adapter.ExHisAdapter;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.LockHisListModel;
import com.altalix.zej2.models.LockHisModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LockHisActivity extends BaseActivity implements View.OnClickListener {
    private ExpandableListView exLvHis;
    private ImageView ivBack;
    private LinearLayout llhis, llnohis;
    private RelativeLayout rlBar;
    private TextView tvName, tvTitle;
    private String eid, dateyear, ename;
    /**
     * refreshTag is 0 until the first gesture. After that it records the last gesture, so the
     * handler and showhis know whether a page replaces or extends the list.
     */
    private int curpage, pageCount, refreshTag;// refreshTag:刷新标记,1:下拉刷新，2:上拉加载
    private SwipyRefreshLayout swipyrefreshlayout;// 刷新控件
    private ExHisAdapter adapter;
    /**
     * hislists is the latest page, hisAlllists every entry shown so far, grouplists the distinct
     * dateyear values in first-seen order, and childData the entries for each position in
     * grouplists.
     */
    private ArrayList<LockHisListModel> hislists = new ArrayList<>();
    private ArrayList<LockHisListModel> hisAlllists = new ArrayList<>();
    private ArrayList<String> grouplists = new ArrayList<>();
    private Map<Integer, ArrayList<LockHisListModel>> childData = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_his);
        CurrentBaseActivity = this;
        addActivityList(this);

        initView();
        // Without a network only the toast appears and nothing loads. initEvent still runs, so a
        // later pull-down can load.
        if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
            MyHelper.ShowToast(this, getString(R.string.check_network));
        } else
            initData();
        initEvent();
    }

    private void initView() {
        eid = SPHelper.getString(this, Constants.EID, null);
        ename = getIntent().getStringExtra(Constants.ENAME);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.GONE);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rlBar = (RelativeLayout) findViewById(R.id.rlBar);
        rlBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        llhis = (LinearLayout) findViewById(R.id.llhis);
        llnohis = (LinearLayout) findViewById(R.id.llnohis);
        tvName = (TextView) findViewById(R.id.tvName);
        exLvHis = (ExpandableListView) findViewById(R.id.exLvHis);

        tvName.setText(ename);
        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
    }

    private void initData() {
        // The first load asks for page 1 and leaves refreshTag at 0. showhis treats this as a
        // first build because childData is still empty.
        dateyear = DateTimeHelper.getCurrentDate();
        curpage = 1;
        getHis(dateyear, curpage);
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // 下拉刷新，上拉加载

                dateyear = DateTimeHelper.getCurrentDate();
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refreshTag = 1;// 下拉刷新
                    curpage = 1;
                    getHis(dateyear, curpage);
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    refreshTag = 2;// 上拉加载
                    curpage++;
                    dateyear = DateTimeHelper.getLastTDate(dateyear, 4);
                    getHis(dateyear, curpage);
                }
                // The swipe indicator stops at once, before the request finishes, and
                // loadingDialog shows progress instead.
                swipyrefreshlayout.setRefreshing(false);
            }
        });
    }

    private void getHis(final String date, final int curpage) {
        loadingDialog.show();

        new Thread() {
            @Override
            public void run() {
                String hisResult = getServerData.getLockHis(ucode, eid, date, curpage);
                LogHelper.i("getLockHis", hisResult);
                if (!MyHelper.isEmptyStr(hisResult)) {
                    Type typeHis = new TypeToken<LockHisModel>() {
                    }.getRawType();
                    LockHisModel lockHisModel = gson.fromJson(hisResult, typeHis);
                    // Code 14 carries the list, 15 and an empty response both become message 0,
                    // and 9 means the session must log in again. Any other code also becomes message 0.
                    int resultCode = lockHisModel.data.result_code;
                    // pageCount is written from this worker thread for every non-empty response,
                    // whatever the result code.
                    pageCount = lockHisModel.data.pagecount;
                    if (resultCode == 14) {
                        ArrayList<LockHisListModel> list = lockHisModel.data.elist;
                        Message msg = new Message();
                        msg.what = 14;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(0);
                    } else if (resultCode == 9)
                        handler.sendEmptyMessage(9);
                    else
                        handler.sendEmptyMessage(0);
                } else
                    handler.sendEmptyMessage(0);
            }
        }.start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 14:
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    hislists = (ArrayList<LockHisListModel>) msg.obj;
                    // An empty page shows the empty view only when nothing has been shown yet. An
                    // empty pull-up page leaves the list as it is and keeps the incremented
                    // curpage.
                    if (hislists != null && childData != null) {
                        if (hislists.size() == 0) {
                            if (childData.size() == 0) {
                                llnohis.setVisibility(View.VISIBLE);
                                llhis.setVisibility(View.GONE);
                            }
                        } else
                            showhis(hislists);
                    }
                    break;
                case 0:
                case 15:// 服务器错误
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // A failed pull-up undoes its page increment, so the next pull-up asks for the
                    // same page again.
                    if (refreshTag == 2)
                        curpage--;
                    MyHelper.ShowToast(LockHisActivity.this, getString(R.string.operate_fail));
                    break;
                case 9:
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    MyHelper.ShowToast(LockHisActivity.this, getString(R.string.token_relogin));
                    loginOut();
                    break;
            }
        }
    };

    private void showhis(ArrayList<LockHisListModel> childlists) {
        llnohis.setVisibility(View.GONE);
        llhis.setVisibility(View.VISIBLE);

        // An empty childData means nothing is shown yet, so a page from the first load or from
        // either gesture builds the list from scratch here.
        if (childData.size() == 0) {
            hisAlllists = childlists;
            grouplists = getGroupList(childlists);
            childData = groupChildrenByDate(grouplists, childlists);
            adapter = new ExHisAdapter(this, grouplists, childData);
            exLvHis.setAdapter(adapter);
        } else {
            if (refreshTag == 2) {
                // New dates are appended without reordering. For example, grouplists [A, B] with a
                // page dated [B, C] becomes [A, B, C], B's new entries join group 1, and the
                // scroll below targets index 1.
                ArrayList<String> groups = getGroupList(childlists);
                for (int i = 0; i < groups.size(); i++) {
                    if (!grouplists.contains(groups.get(i)))
                        grouplists.add(groups.get(i));
                }
                for (int i = 0; i < childlists.size(); i++) {
                    hisAlllists.add(childlists.get(i));
                }
                // Every group is rebuilt from the full hisAlllists, and a new adapter replaces the
                // old one.
                childData = groupChildrenByDate(grouplists, hisAlllists);
                adapter = new ExHisAdapter(this, grouplists, childData);
                exLvHis.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The list scrolls to the group of the first new entry, which may be an old group,
                // with a 60 px offset from the top.
                exLvHis.setSelectionFromTop(grouplists.indexOf(groups.get(0)), 60);
            } else if (refreshTag == 1) {
                hisAlllists.clear();
                grouplists.clear();
                childData.clear();

                // From here hisAlllists is the same list object as the received page, so later
                // pull-ups append to that object.
                hisAlllists = childlists;
                grouplists = getGroupList(childlists);
                childData = groupChildrenByDate(grouplists, childlists);
                adapter = new ExHisAdapter(this, grouplists, childData);
                exLvHis.setAdapter(adapter);
            }
        }
        // Runs after every build so the newly set adapter shows all groups expanded.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            exLvHis.expandGroup(i);
        }
    }

    /**
     * 获取需要分组的组信息
     */
    private ArrayList<String> getGroupList(ArrayList<LockHisListModel> childlists) {
        // Returns each distinct dateyear in order of first appearance. The first entry seeds the
        // list, and later passes of the inner loop add any date not yet present. For example,
        // dates [D1, D1, D2, D1] give [D1, D2], and an empty input gives an empty list.
        ArrayList<String> grouplist = new ArrayList<>();
        for (int i = 0; i < childlists.size(); i++) {
            if (grouplist.size() == 0) {
                if (i == 0)
                    grouplist.add(childlists.get(i).dateyear);
                else if (i > 0 && !childlists.get(i).dateyear.equals(childlists.get(i - 1).dateyear))
                    grouplist.add(childlists.get(i).dateyear);
            } else {
                for (int j = 0; j < childlists.size(); j++) {
                    if (!grouplist.contains(childlists.get(j).dateyear))
                        grouplist.add(childlists.get(j).dateyear);
                }
            }
        }
        return grouplist;
    }

    /**
     * 将组中的信息放入组中
     */
    private Map<Integer, ArrayList<LockHisListModel>> groupChildrenByDate(ArrayList<String> grouplists,
                                                                          ArrayList<LockHisListModel> hislists) {
        // Keys are positions in grouplists, not dates. Each group collects its matching entries in
        // list order, and a group with no match gets no key. For example, grouplists [D1, D2] with
        // entries dated [D2, D1, D2] maps key 0 to the D1 entry and key 1 to both D2 entries.
        Map<Integer, ArrayList<LockHisListModel>> childData = new HashMap<>();
        for (int j = 0; j < grouplists.size(); j++) {
            ArrayList<LockHisListModel> myList = new ArrayList<>();
            for (int j2 = 0; j2 < hislists.size(); j2++) {
                if (grouplists.get(j).equals(hislists.get(j2).dateyear))
                    myList.add(hislists.get(j2));
            }
            if (myList.size() > 0)
                childData.put(j, myList);
        }
        return childData;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
