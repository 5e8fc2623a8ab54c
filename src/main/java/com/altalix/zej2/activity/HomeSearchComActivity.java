/*
 * Lets the user pick a community in a city: it fetches pages of communities on a background
 * thread, shows them in a list and returns the picked one to the caller. A search posts a result
 * code to the main-thread handler. On code 14 with rows, the handler raises the page limit and
 * hands the rows to showlist, which either installs a new adapter or appends to the current list.
 * Search, city change and pull-down all clear commlists and reset to page 1 first, because
 * showlist treats an empty list as a fresh result.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.HomeSearchCommunityAdapter;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.SC3Model;
import com.altalix.zej2.models.ScommlistModel3;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class HomeSearchComActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack, ivSearch;
    private TextView tvTitle, tvCity;
    private LinearLayout llCity, llCom, llNoCom;
    private SwipyRefreshLayout swipyrefreshlayout;
    private ListView lvResult;
    private EditText etKey;
    private HomeSearchCommunityAdapter adapter;

    /**
     * Holds every row shown so far; showlist swaps in the first page's list as the adapter's own,
     * then appends later pages to it.
     */
    private ArrayList<ScommlistModel3> commlists = new ArrayList<ScommlistModel3>();

    /**
     * Number of the last page asked for, reset to 1 by each fresh query.
     */
    private int mypageNum = 1; // 默认从第一页开始+

    /**
     * Highest page a pull-up may request; the handler sets it to one past the last page that
     * returned rows.
     */
    public int pageSize;  //可加载的页数

    private String city;
    private String cname = "";
    /**
     * Tag of the calling screen; "HomeFragment" turns on saving the choice, skipping a repeated
     * choice and the adapter's true flag.
     */
    public String Fpage;

    /**
     * The saved choice read from preferences at start, used as the default city and to spot a
     * re-pick of the same community.
     */
    private String SE_city, SE_cname, SE_cmid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_com_home);
        addActivityList(this);
        initView();
        Log.i("Tag","~~!~!~!~commlists"+commlists);
        initEvent();

    }

    /**
     * 组件初始化：
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.bind_community);

        llCity = (LinearLayout) findViewById(R.id.llCity);
        llCity.setVisibility(View.VISIBLE);
        tvCity = (TextView) findViewById(R.id.tvCity);

        etKey = (EditText) findViewById(R.id.etKey);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);

        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        lvResult = (ListView) findViewById(R.id.lvResult);

        llCom = (LinearLayout) findViewById(R.id.llCom);
        llNoCom = (LinearLayout) findViewById(R.id.llNoCom);

        Fpage = getIntent().getStringExtra("Fpage");
        SE_city = SPHelper.getString(this, "SE_city", null);
        SE_cname = SPHelper.getString(this, "SE_cname", null);
        SE_cmid = SPHelper.getString(this, "SE_cmid", null);

        // With no saved city the string resource city_default is used, and the first load runs
        // with an empty keyword.
        if (MyHelper.isEmptyStr(SE_city)) {
            city = getString(R.string.city_default);
        } else {
            city = SE_city;
        }
        tvCity.setText(city);

        initData(mypageNum, "", city);
    }

    private void initData(int pageNum, String cname, String city) {
        // With no network only a toast is shown, so the list keeps whatever it held.
        if (NetworkStatusHelper.IsNetworkAvailable(this)) {
            search(pageNum, cname, city);
        } else {
            MyHelper.ShowToast(this, getString(R.string.check_network));
        }
    }

    /**
     * 事件监听：所有需要点击后才有的效果，都写在此处：
     */
    private void initEvent() {
        ivBack.setOnClickListener(this);
        llCity.setOnClickListener(this);
        ivSearch.setOnClickListener(this);

        // 设置点击事件：选中一个社区后返回结果
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The city is read from the label, which always shows the city of the current
                // list.
                String city_new = tvCity.getText().toString().trim();
                String cname_new = commlists.get(position).cname;
                String cmid_new = commlists.get(position).cmid;

                // 从首页广场进入：记下广场社区
                if (!MyHelper.isEmptyStr(Fpage) && Fpage.equals("HomeFragment")) {
                    SPHelper.putString(HomeSearchComActivity.this, "SE_city_new", city_new);
                    SPHelper.putString(HomeSearchComActivity.this, "SE_cname_new", cname_new);
                    SPHelper.putString(HomeSearchComActivity.this, "SE_cmid_new", cmid_new);
                }

                // 从首页进入且选中的就是当前已选社区时，不返回结果
                if (!MyHelper.isEmptyStr(Fpage) && Fpage.equals("HomeFragment") && !MyHelper.isEmptyStr(SE_cmid)
                        && city_new.equals(SE_city) && cname_new.equals(SE_cname) && cmid_new.equals(SE_cmid)) {

                } else {
                    // 把选中的社区装进Bundle返回
                    Bundle bundle = new Bundle();
                    // The chosen row goes back as a Serializable under "communitylistModel", with
                    // the city under the key "selcctCity", spelled as the caller expects.
                    bundle.putSerializable("communitylistModel", (Serializable) commlists.get(position));

                    // 顺便带一个参数过去，当前城市也就是选中城市；
                    bundle.putString("selcctCity", tvCity.getText().toString().trim());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        // 上下拉动刷新
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Pull-down drops all rows, refreshes the empty adapter and asks again for page 1
                // with the current keyword and city.
                if (direction == SwipyRefreshLayoutDirection.TOP) {// 下拉刷新
                    if (null != commlists) {
                        commlists.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    mypageNum = 1;
                    initData(mypageNum, cname, city);
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) { // 上拉加载
                    // The page number grows before the check, so it also grows on pulls that load
                    // nothing. Example: page 2 came back empty, leaving pageSize at 2; the next
                    // pull makes it 3, and 3 > 2 shows "no more".
                    mypageNum++;
                    if (mypageNum <= pageSize) {
                        initData(mypageNum, cname, city);
                    } else {
                        MyHelper.ShowToast(HomeSearchComActivity.this, getString(R.string.list_no_more));
                    }
                }
                // The spinner stops at once; the request runs on its own thread and shows the
                // loading dialog instead.
                swipyrefreshlayout.setRefreshing(false);
            }
        });
    }

    // 处理虚拟键盘对应的点击事件：
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the soft keyboard first and then finishes with no result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closekeyboard(etKey);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        closekeyboard(etKey);
        switch (v.getId()) {
            case R.id.ivBack:
                // 关闭页面
                finish();
                break;
            // A new search takes the keyword from the text box into cname, so later pulls repeat
            // the same keyword.
            case R.id.ivSearch:
                if (null != commlists) {
                    commlists.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                cname = MyHelper.getEdString(etKey);
                city = tvCity.getText().toString().trim();
                mypageNum = 1;
                initData(mypageNum, cname, city);
                break;
            case R.id.llCity:
                city = tvCity.getText().toString().trim();
                // Request code 1 is what onActivityResult matches to read the chosen city.
                intent.setClass(this, SelectCityActivity.class);
                intent.putExtra("City", city);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 接受消息处理：
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String newcity = data.getStringExtra("selectCity");
                    // Only a different city clears the list and reloads page 1; picking the same
                    // city keeps the current rows.
                    if (!city.equals(newcity)) {
                        city = newcity;
                        tvCity.setText(newcity);
                        commlists.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        mypageNum = 1;
                        initData(mypageNum, cname, newcity);
                    }
                }
                break;
        }
    }

    // 显示列表：
    private void showlist(ArrayList<ScommlistModel3> lists) {
        llCom.setVisibility(View.VISIBLE);
        llNoCom.setVisibility(View.GONE);

        // An empty commlists means a fresh query, so the incoming list becomes the adapter's data;
        // its boolean flag is true only when opened from HomeFragment.
        if (commlists.size() == 0) {
            if (!MyHelper.isEmptyStr(Fpage) && Fpage.equals("HomeFragment")) {
                for (int i = 0; i < lists.size(); i++) {
                    String eCmid = lists.get(i).cmid;
                    if (!MyHelper.isEmptyStr(eCmid) && !MyHelper.isEmptyStr(SE_cmid) && eCmid.equals(SE_cmid)) {
                        // 匹配到当前已选社区，暂不处理
                    }
                }
                commlists = lists;
                adapter = new HomeSearchCommunityAdapter(HomeSearchComActivity.this, commlists, true);
            } else {
                commlists = lists;
                adapter = new HomeSearchCommunityAdapter(HomeSearchComActivity.this, commlists, false);
                Log.i("BILIBILI","@@now commlist="+ commlists);
            }
            lvResult.setAdapter(adapter);

        } else { // 否则：调用notify刷新页面数据；加载更多从多少位置开始
            // Later pages are appended to the list the adapter already holds, so a notify is
            // enough to show them.
            for (int i = 0; i < lists.size(); i++) {
                commlists.add(lists.get(i));
            }
            adapter.notifyDataSetChanged();

            lvResult.clearFocus();
            lvResult.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls so the first new row sits 60 pixels from the top: with 20 old rows
                    // and 10 new, size is 30 and the selection is row 30 - 10 = 20.
                    lvResult.setSelectionFromTop(commlists.size() - lists.size(), 60);
                }
            });
        }


    }

    private void search(final int pageNum, final String cname, final String city) {
        loadingDialog.show();
        // The network call runs off the main thread; its results reach the UI only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.searchCommunity2(cname, city, pageNum);
                LogHelper.i("searchCommunity", result);
                if (!MyHelper.isEmptyStr(result)) {

                    Type type = new TypeToken<SC3Model>() {
                    }.getRawType();
                    SC3Model sc0Model = gson.fromJson(result, type);

                    // Code 14 carries a page of rows, 15 is a failure and 9 means the login is no
                    // longer valid; an empty reply is sent as 0.
                    int resultCode = sc0Model.data.result_code;
                    if (resultCode == 14) {
                        ArrayList<ScommlistModel3> resultLists = new ArrayList<ScommlistModel3>();
                        resultLists = sc0Model.data.result_data;

                        Message msg = new Message();
                        msg.what = 14;
                        msg.obj = resultLists;
                        handler.sendMessage(msg);
                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 9) { // 登陆过时或修改
                        handler.sendEmptyMessage(9);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * The handler runs on the main thread, so view and list changes here stay on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An empty reply and code 15 are handled alike: close the dialog and show a
                // failure toast.
                case 0:
                case 15:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(HomeSearchComActivity.this, getString(R.string.operate_fail));
                    break;
                case 9:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(HomeSearchComActivity.this, getString(R.string.token_relogin));
                    // Code 9 shows a re-login toast and calls loginOut after closing the dialog.
                    loginOut();
                    break;
                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    ArrayList<ScommlistModel3> newLists = (ArrayList<ScommlistModel3>) msg.obj;

                    if (newLists == null || commlists == null) {
                        break;
                    }

                    // No rows on a fresh query switches to the empty view; no rows after earlier
                    // pages only shows "no more".
                    if (newLists.size() == 0) {
                        // 数据为空或者加载完啦
                        if (commlists.size() == 0) {
                            llCom.setVisibility(View.GONE);
                            llNoCom.setVisibility(View.VISIBLE);
                        } else { // 用户没有更多数据提示数据啦
                            MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.list_no_more));
                        }
                    } else { // 否则：显示或追加列表数据
                        // A page with rows lets the next pull ask for the page after it.
                        pageSize = mypageNum + 1;
                        showlist(newLists);
                    }
                    break;
            }
        }
    };
}
