/*
 * Message center screen: entries for comments and thumb-ups with red dots, plus a paged
 * system-message list. getAlertMsg fetches a page on a worker thread and posts the outcome to
 * handler, which updates curpage, pagecount and the adapter on the main thread. Pull from the top
 * reloads page 1, and pull from the bottom asks for the next page. A broadcast receiver,
 * registered in initEvent and unregistered in onDestroy, reloads page 1 when a system message
 * arrives. Returning from the comment or thumb-up page replaces the red-dot counts and redraws the
 * dots.
 */
package com.altalix.zej2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.AlertMsgAdapter;
import com.altalix.zej2.models.AlertMsgDataModel;
import com.altalix.zej2.models.AlertMsgList;
import com.altalix.zej2.models.AlertMsgModel;
import com.altalix.zej2.models.RedPointNumberModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 消息中心：评论、点赞入口和系统消息列表
 */
public class AlertMsgNoticeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static so it can be read without an instance; set true only between onResume and onPause.
	 */
	public static boolean isForeground = false;

	private TextView tvTitle;
	private ImageView ivBack, ivRedComment, ivRedThumbUp;
	private RelativeLayout rlComment, rlThumbUp;
	private SwipyRefreshLayout swipyrefreshlayout;
	private ListView lvMsg;
	private LinearLayout llNoMsg;

	private AlertMsgAdapter adapter;
	private ArrayList<AlertMsgList> alists = new ArrayList<AlertMsgList>();
	private RedPointNumberModel redPointNumberModel;
	/**
	 * The page the list last showed. The handler updates it only after a successful load, so a
	 * failed load-more leaves it unchanged.
	 */
	private int curpage = 1;
	/**
	 * Total pages from the server; it stays 0 until the first success. A bottom pull before then
	 * shows the no-more toast, since 1 < 0 is false.
	 */
	private int pagecount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_msg_notice);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData(1);
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.msg_center);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		rlComment = (RelativeLayout) findViewById(R.id.rlComment);
		rlThumbUp = (RelativeLayout) findViewById(R.id.rlThumbUp);
		ivRedComment = (ImageView) findViewById(R.id.ivRedComment);
		ivRedThumbUp = (ImageView) findViewById(R.id.ivRedThumbUp);
		swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		lvMsg = (ListView) findViewById(R.id.lvMsg);
		llNoMsg = (LinearLayout) findViewById(R.id.llNoMsg);

		adapter = new AlertMsgAdapter(this, alists);
		lvMsg.setAdapter(adapter);

		// Can be null when the caller passed no model; showRedPoint then leaves both dots as laid
		// out.
		redPointNumberModel = (RedPointNumberModel) getIntent().getSerializableExtra("RedPointNumberModel");
		showRedPoint();
	}

	private void showRedPoint() {
		if (redPointNumberModel != null) {
			// Each dot depends on its own count. For example, bbsComtNumber 3 shows the comment
			// dot, and 0 hides it.
			ivRedComment.setVisibility(redPointNumberModel.bbsComtNumber > 0 ? View.VISIBLE : View.GONE);
			ivRedThumbUp.setVisibility(redPointNumberModel.bbsUpNumber > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private void initData(int page) {
		// When offline, no request is sent and no loading dialog is shown, only a toast.
		if (NetworkStatusHelper.IsNetworkAvailable(this)) {
			getAlertMsg(page);
		} else {
			MyHelper.ShowToast(this, getString(R.string.check_network));
		}
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		rlComment.setOnClickListener(this);
		rlThumbUp.setOnClickListener(this);

		swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					initData(1);
				} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
					// Example: curpage 2 with pagecount 3 loads page 3; curpage 3 with pagecount 3
					// shows the toast.
					if (curpage < pagecount) {
						initData(curpage + 1);
					} else {
						MyHelper.ShowToast(AlertMsgNoticeActivity.this, getString(R.string.list_no_more));
					}
				}
				// The pull spinner stops at once; the loading dialog shown by getAlertMsg covers
				// the actual request.
				swipyrefreshlayout.setRefreshing(false);
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.altalix.zej2.JPUSH_SYSTEMMSG_RECEIVEMSG");
		// Must pair with the unregisterReceiver in onDestroy, so initEvent has to run exactly once
		// per created activity.
		registerReceiver(msgReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.rlComment:
		case R.id.rlThumbUp:
			// Reuses the inherited intent. Fpage tells the next page which entry was tapped, and
			// request code 2 selects the red-dot branch of onActivityResult.
			intent.setClass(this, AlertMsgPostActivity.class);
			intent.putExtra("Fpage", v.getId() == R.id.rlComment ? "rlComment" : "rlThumbUp");
			Bundle bundle = new Bundle();
			bundle.putSerializable("RedPointNumberModel", redPointNumberModel);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1: 工单详情返回2时刷新；2: 评论/点赞页返回已清零的红点
		if (requestCode == 1 && resultCode == 2) {
			initData(1);
		} else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			// The current counts are replaced only when a model actually came back.
			RedPointNumberModel model = (RedPointNumberModel) data.getSerializableExtra("RedPointNumberModel");
			if (model != null) {
				redPointNumberModel = model;
				showRedPoint();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in initEvent.
		unregisterReceiver(msgReceiver);
	}

	// 前台时收到新的系统消息
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Always page 1, so the list is rebuilt starting from the newest messages.
			initData(1);
		}
	};

	private void getAlertMsg(final int page) {
		// Shown on the main thread before the worker starts; the handler dismisses it for every
		// message it receives.
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				// Blocking server call, kept off the main thread.
				String result = getServerData.getAlertMsg(ucode, page);
				LogHelper.i("getAlertMsg", result);
				if (!MyHelper.isEmptyStr(result)) {
					// getRawType yields the AlertMsgModel class that gson needs for parsing.
					Type type = new TypeToken<AlertMsgModel>() {
					}.getRawType();
					AlertMsgModel model = gson.fromJson(result, type);
					int resultCode = model.data.result_code;
					// The handler treats 14 as data, 15 as a failure toast and 9 as a re-login.
					if (resultCode == 14) {
						// 系统消息已读
						if (page == 1 && redPointNumberModel != null) {
							// The count is cleared only on page 1, and is saved through dbDao
							// while still on the worker thread.
							redPointNumberModel.sysMsgNumber = 0;
							dbDao.updRedpointNumberModel(redPointNumberModel);
						}
						Message msg = new Message();
						msg.what = 14;
						// The page goes in arg1 so the handler can set curpage only when that page
						// has arrived.
						msg.arg1 = page;
						msg.obj = model.data;
						handler.sendMessage(msg);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread, so handleMessage may touch the list and views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 14:
				AlertMsgDataModel data = (AlertMsgDataModel) msg.obj;
				curpage = msg.arg1;
				pagecount = data.pagecount;
				// Page 1 replaces the list and later pages append. For example, 10 items from page
				// 1 plus 10 from page 2 gives 20.
				if (curpage == 1) {
					alists.clear();
				}
				if (data.elist != null) {
					alists.addAll(data.elist);
				}
				adapter.notifyDataSetChanged();
				// An empty result swaps the refresh layout for the no-message view.
				if (alists.size() == 0) {
					llNoMsg.setVisibility(View.VISIBLE);
					swipyrefreshlayout.setVisibility(View.GONE);
				} else {
					llNoMsg.setVisibility(View.GONE);
					swipyrefreshlayout.setVisibility(View.VISIBLE);
				}
				break;
			case 15:
			// An empty response and code 15 share the same failure toast.
			case 0:
				MyHelper.ShowToast(AlertMsgNoticeActivity.this, getString(R.string.operate_fail));
				break;
			case 9:
				MyHelper.ShowToast(AlertMsgNoticeActivity.this, getString(R.string.token_relogin));
				loginOut();
				break;
			}
		}
	};
}
