/*
 * Shows a paged list of notices for the cmid passed as "SE_cmid". getNotice fetches a page on a
 * worker thread, parses it into NoticesModel, and posts result_data to the main-thread handler
 * with code 14, or an error code. pTag tells the handler whether a page replaces the list (0) or
 * is appended to it. A pull from the top clears alists, resets currentPage to 1 and reloads. An
 * empty first page swaps the list for the llnoNotice view, and tapping a row opens
 * NoticeInfoActivity with that row's model as a Serializable extra.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.NoticesAdapter;
import com.altalix.zej2.models.NoticesModel;
import com.altalix.zej2.models.NoticeslistModel;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 公告
 */

public class HNoticeActivity extends BaseActivity {
    private ImageView ivBack;//返回
    private TextView tvTitle;//标题
    private LinearLayout llnoNotice;//无公告视图
    private LinearLayout llNotices; //公告视图
    private ListView lvNotices;//公告列表
    /**
     * Starts as an empty list so the size checks in handleMessage work before any page arrives. A
     * nonempty first page replaces it with the received list itself.
     */
    private ArrayList<NoticeslistModel> alists = new ArrayList<NoticeslistModel>();//声明一个公告请求实体泛型集合
    /**
     * The page last received; null when the response had no result_data.
     */
    private ArrayList<NoticeslistModel> elist;//响应实体列表
    /**
     * 1-based page number sent to the server; initData and a top refresh set it to 1.
     */
    private int currentPage;//当前页数

    private NoticesAdapter adapter;//公告适配器
    /**
     * Replaced in onCreate by the "SE_cmid" extra, which is null if the intent lacks it.
     */
    private String SE_cmid="";
    private SwipyRefreshLayout swipyrefreshlayout;
    /**
     * 0 means the response is a first page and replaces the list; any other value appends.
     */
    private int pTag;//翻页请求标记//0:首页
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://0:请求失败
                case 15://15：失败

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(HNoticeActivity.this, getString(R.string.operate_fail));
                    break;
                case 9://9-token失效
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(HNoticeActivity.this, getString(R.string.token_relogin));
                    loginOut();
                    break;
                case 14://14:成功

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // msg.obj carries result_data from getNotice; only code 14 sets it.
                    elist = (ArrayList<NoticeslistModel>) msg.obj;
                    if (elist != null) {//返回了列表
                        // First page: an empty result shows the no-notice view, and a nonempty one
                        // becomes alists with a fresh adapter.
                        if (pTag == 0) {
                            if (elist.size() == 0) {
                                llnoNotice.setVisibility(View.VISIBLE);
                                llNotices.setVisibility(View.GONE);
                            } else if (elist.size() > 0) {
                                llnoNotice.setVisibility(View.GONE);
                                llNotices.setVisibility(View.VISIBLE);
                                alists = elist;
                                adapter = new NoticesAdapter(HNoticeActivity.this, alists);
                                lvNotices.setAdapter(adapter);
                            }

                        } else {
                            // Later page: an empty result only toasts "no more" when rows exist.
                            // Otherwise it appends, rebuilds the adapter, and scrolls so the first
                            // new row sits 60 pixels below the top. With 10 old and 10 new rows,
                            // index 10 is selected.
                            if (elist.size() == 0) {
                                if (alists.size() > 0) {
                                    MyHelper.ShowToast(HNoticeActivity.this, getString(R.string.list_no_more));
                                }
                            } else if (elist.size() > 0) {
                                alists.addAll(elist);
                                adapter = new NoticesAdapter(HNoticeActivity.this, alists);
                                lvNotices.setAdapter(adapter);
                                lvNotices.setSelectionFromTop(alists.size() - elist.size(), 60);

                            }
                        }


                    } else {//未返回列表
                        // A null list is handled like an empty page: a toast when rows are
                        // showing, the no-notice view when none are.
                        if (alists.size()>0){
                            MyHelper.ShowToast(HNoticeActivity.this,getString(R.string.list_no_more));
                        }else{
                            llnoNotice.setVisibility(View.VISIBLE);
                            llNotices.setVisibility(View.GONE);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hnotice);
        CurrentBaseActivity = this;
        addActivityList(this);
        // Read before initData, because the first request sends this value.
        SE_cmid=getIntent().getStringExtra("SE_cmid");
        // initView fills the views that initData's handler path and initEvent's listeners use, so
        // it comes first.
        initView();
        initData();
        initEvent();

    }

    private void initData() {
        currentPage = 1;
        getNotice(currentPage, SE_cmid);
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvNotices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's model is passed as a Serializable extra, so NoticeslistModel must
                // implement Serializable or this cast throws.
                intent.setClass(HNoticeActivity.this, NoticeInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("noticeModel", (Serializable) alists.get(position));
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads. The list is cleared and the adapter notified
                // right away so old rows vanish before the new page arrives.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    pTag = 0;
                    if (alists!=null){
                        alists.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    currentPage=1;
                    getNotice(currentPage,SE_cmid);
                }

                // The refresh spinner is stopped at once for any direction; while a request runs,
                // progress is shown by loadingDialog.
                swipyrefreshlayout.setRefreshing(false);
            }
        });
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.notice);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llnoNotice = (LinearLayout) findViewById(R.id.llnoNotice);
        llNotices = (LinearLayout) findViewById(R.id.llNotices);
        lvNotices = (ListView) findViewById(R.id.lvNotices);
        swipyrefreshlayout=(SwipyRefreshLayout)findViewById(R.id.swipyrefreshlayout);
    }

    /**
     * 公告
     *
     * @param currentPage-当前页数
     * @param cmid-cmid
     */
    private void getNotice(final int currentPage, final String cmid) {
        // Each call shows the dialog. The posted codes 0, 9, 14 and 15 dismiss it in
        // handleMessage.
        loadingDialog.show();
        new Thread() {
            public void run() {
                String result = getServerData.getNoteices(ucode, currentPage, cmid, Constants.AppVersion2);
                LogHelper.i("notices", result);
                if (!MyHelper.isEmptyStr(result)) {
                    // For a non-generic class getRawType yields NoticesModel.class.
                    Type type=new TypeToken<NoticesModel>(){}.getRawType();
                    NoticesModel noticesModel;
                    int resultCode;
                    // Covers parsing and the read of data.result_code, so malformed JSON or a
                    // missing data object is reported as code 0 instead of killing the thread.
                    try {
                        noticesModel = gson.fromJson(result, type);
                        resultCode = noticesModel.data.result_code;
                    } catch (Exception e) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    // Result codes other than 14, 15 and 9 post no message.
                    if (resultCode == 14) {//14:请求成功
                        Message msg = new Message();
                        msg.what=14;
                        msg.obj=noticesModel.data.result_data;//响应实体列表传递
                        handler.sendMessage(msg);
                    } else if (resultCode == 15) {//15:失败
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 9) {//9：token失效
                        handler.sendEmptyMessage(9);
                    }
                } else {//请求失败
                    handler.sendEmptyMessage(0);
                }
            }

            ;
        }.start();
    }
}
