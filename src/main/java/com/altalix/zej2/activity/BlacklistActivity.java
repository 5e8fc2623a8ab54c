/*
 * Shows the user's blacklist. On creation it checks connectivity and fetches the list on a worker
 * thread, and the main-thread handler either fills the list view or shows the empty-state layout.
 * Each network outcome becomes a message code (14, 15, 9 or 0) that the handler maps to a UI
 * update. A removal from the adapter starts a second request whose success posts 203, which reruns
 * initData so the whole list is fetched again.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.BlacklistAdapter;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.BlackModel;
import com.altalix.zej2.models.BlacklistModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 黑名单
 * 
 */
public class BlacklistActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView ivBack;
	private ListView lvBlacklist;
	private RelativeLayout rlNoData;

	private BlacklistAdapter adapter;

	/**
	 * Replaced on every successful fetch; the removal callback indexes it by adapter position, and
	 * the adapter is built from this same list.
	 */
	private ArrayList<BlacklistModel> elist; // 黑名单列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		// Registration and CurrentBaseActivity are set before loading, because the handler later
		// uses CurrentBaseActivity as the context for the adapter and toasts.
		addActivityList(this);
		CurrentBaseActivity = this;
		initView();
		initData();
		initEvent();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.blacklist);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lvBlacklist = (ListView) findViewById(R.id.lvBlacklist);
		rlNoData = (RelativeLayout) findViewById(R.id.rlNoData);
	}

	/**
	 * Without a connection no request runs and no loading dialog appears, so the views keep their
	 * layout defaults.
	 */
	private void initData() {
		// 检测网络是否连接
		if (NetworkStatusHelper.IsNetworkAvailable(this)) {
			getBlacklist();
		} else {
			MyHelper.ShowToast(this, getString(R.string.check_network));
		}
	}

	/**
	 * 事件初始化
	 */
	private void initEvent() {
		// 返回
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Created on the main thread as an instance field, so messages sent from worker threads are
	 * handled on the UI thread, where views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:// 接口请求成功
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				// 初始化数据
				elist = (ArrayList<BlacklistModel>) msg.obj;
				// A null list and an empty list both lead to the empty state; e.g. result_data of
				// [] shows rlNoData and hides the list.
				if (elist != null && elist.size() > 0) {
					rlNoData.setVisibility(View.GONE);
					lvBlacklist.setVisibility(View.VISIBLE);
					// A new adapter is built on each success, so adapterEvent must attach the
					// removal listener again every time.
					adapter = new BlacklistAdapter(CurrentBaseActivity, elist);
					lvBlacklist.setAdapter(adapter);
					adapterEvent();// 适配器的事件监听
				} else {
					rlNoData.setVisibility(View.VISIBLE);
					lvBlacklist.setVisibility(View.GONE);
				}
				break;

			case 15:// 接口请求失败
			case 0:// 网络异常
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				MyHelper.ShowToast(CurrentBaseActivity,
						getString(R.string.operate_fail));
				break;

			case 9:// Token=过期，重新登录
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CurrentBaseActivity,
						getString(R.string.token_relogin));
				loginOut();
				break;
			// Posted only after a successful removal; instead of editing elist locally, initData
			// repeats the fetch so the list matches the server.
			case 203:// 把黑名单移除
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				initData();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 适配器的事件监听
	 */
	private void adapterEvent() {
		// 黑名单移除监听
		adapter.removeAction = new MyAction() {
			@Override
			public void OnAction(Object param) {
				super.OnAction(param);
				// The adapter passes the row position, parsed from its string form; e.g. a param
				// of 2 removes the user at elist.get(2).
				int pos = Integer.parseInt(param.toString());
				removeBlackuser(elist.get(pos).blackUid);
			}
		};
	}

	/**
	 * 获取黑名单信息
	 */
	private void getBlacklist() {
		loadingDialog.show();

		new Thread() {
			@Override
			public void run() {
				String result = getServerData.getBlacklist(ucode);
				LogHelper.i("getBlacklist", result);

				if (!MyHelper.isEmptyStr(result)) {
					// getRawType gives the plain BlackModel class for Gson to build from the
					// response.
					Type type = new TypeToken<BlackModel>() {
					}.getRawType();
					BlackModel model = (BlackModel) gson.fromJson(result, type);

					// Only codes 14, 15 and 9 produce a handler message.
					int resultCode = model.data.result_code;
					if (resultCode == 14) {
						Message msg = new Message();
						msg.what = 14;
						msg.obj = model.data.result_data;
						handler.sendMessage(msg);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					// A null or empty response string is posted as 0, which the handler treats
					// like a failed request.
					handler.sendEmptyMessage(0);
				}
			}

		}.start();
	}

	/**
	 * 将黑名单用户移除
	 */
	private void removeBlackuser(final int blackuid) {
		loadingDialog.show();

		new Thread() {
			@Override
			public void run() {
				// 1 表示取消拉黑
				String result = getServerData.setBlacklist(ucode, blackuid, 1);
				LogHelper.i("setBlacklist ++", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel model = (SimpleModel) gson
							.fromJson(result, type);

					int resultCode = model.data.result_code;
					if (resultCode == 14) {
						// Success is posted as 203 so the handler can tell it apart from a list
						// result, which also uses 14.
						handler.sendEmptyMessage(203);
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

}
