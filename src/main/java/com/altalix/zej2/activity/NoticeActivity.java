/*
 * Shows three push-notification switches: a master switch and two sub-switches, each mirrored in a
 * stored boolean. A tap reads the stored state of that switch, and toSetNotice asks the server, in
 * a background thread, to flip it. The handler then writes the new state back to storage and swaps
 * the open/closed icons. The switch kind and direction travel with the request as message
 * arguments, because typeTag and statusTag are overwritten by every tap. The master follows its
 * children: it goes off when both are off, and switching it sets all three alike.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 功能：消息通知开关条
 */
public class NoticeActivity extends BaseActivity implements OnClickListener {

	private TextView tvTitle;
	private ImageView ivBack;
	private ImageView ivNotice1;
	private ImageView ivNotice2;
	private ImageView ivNotice3;
	/**
	 * Row shown only while the master switch is on; initData, setNotice1View and the handler hide
	 * it whenever the master is stored as off.
	 */
	private LinearLayout llView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		addActivityList(this);
		initView();
		// initData and initEvent both use the views found by initView, so initView must run first.
		initData();
		initEvent();
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		ivNotice1.setOnClickListener(this);
		ivNotice2.setOnClickListener(this);
		ivNotice3.setOnClickListener(this);
	}

	/**
	 * Paints each icon from its stored boolean, with false for any key never saved. When the
	 * master is on, llView keeps the visibility set in the layout.
	 */
	private void initData() {
		boolean pushNotice = SPHelper.getBoolean(NoticeActivity.this,
				"pushNotice", false);
		if (pushNotice) {
			ivNotice1.setImageResource(R.drawable.entrust_open);
		} else {
			ivNotice1.setImageResource(R.drawable.entrust_close);
			llView.setVisibility(View.GONE);
		}
		boolean alertNotice = SPHelper.getBoolean(NoticeActivity.this,
				"alertNotice", false);
		if (alertNotice) {
			ivNotice2.setImageResource(R.drawable.entrust_open);
		} else {
			ivNotice2.setImageResource(R.drawable.entrust_close);
		}
		boolean openNotice = SPHelper.getBoolean(NoticeActivity.this,
				"openNotice", false);
		if (openNotice) {
			ivNotice3.setImageResource(R.drawable.entrust_open);
		} else {
			ivNotice3.setImageResource(R.drawable.entrust_close);
		}

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("推送设置");
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivNotice1 = (ImageView) findViewById(R.id.ivNotice1);
		ivNotice2 = (ImageView) findViewById(R.id.ivNotice2);
		ivNotice3 = (ImageView) findViewById(R.id.ivNotice3);
		llView = (LinearLayout) findViewById(R.id.llView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivNotice1:
			// Nothing in storage or on screen changes here; the stored value is written only when
			// the server reply reaches the handler. A stored true means this request closes the
			// switch, recorded as statusTag 1.
			typeTag = 1;
			boolean pushNotice = SPHelper.getBoolean(NoticeActivity.this,
					"pushNotice", false);
			if (pushNotice) {
				statusTag = 1;
				toSetNotice(Constants.NOTICE_STATUS_CLOSE, Constants.TYPE_ALL);
			} else {
				statusTag = 0;
				toSetNotice(Constants.NOTICE_STATUS_OPEN, Constants.TYPE_ALL);
			}
			break;
		case R.id.ivNotice2:
			typeTag = 2;
			boolean alertNotice = SPHelper.getBoolean(NoticeActivity.this,
					"alertNotice", false);
			if (alertNotice) {
				statusTag = 1;
				toSetNotice(Constants.NOTICE_STATUS_CLOSE, Constants.TYPE_ALERT);
			} else {
				statusTag = 0;
				toSetNotice(Constants.NOTICE_STATUS_OPEN, Constants.TYPE_ALERT);
			}
			break;
		case R.id.ivNotice3:
			typeTag = 3;
			boolean openNotice = SPHelper.getBoolean(NoticeActivity.this,
					"openNotice", false);
			if (openNotice) {
				statusTag = 1;
				toSetNotice(Constants.NOTICE_STATUS_CLOSE, Constants.TYPE_OPEN);
			} else {
				statusTag = 0;
				toSetNotice(Constants.NOTICE_STATUS_OPEN, Constants.TYPE_OPEN);
			}
			break;
		}
	}

	/**
	 * Recomputes the master after a sub-switch changed. With alertNotice true and openNotice
	 * false, the master stays on and llView stays visible; only both false turns it off and hides
	 * llView.
	 */
	private void setNotice1View() {
		boolean alertNotice = SPHelper.getBoolean(NoticeActivity.this,
				"alertNotice", false);
		boolean openNotice = SPHelper.getBoolean(NoticeActivity.this,
				"openNotice", false);
		if (!alertNotice && !openNotice) {
			SPHelper.putBoolean(NoticeActivity.this, "pushNotice", false);
			ivNotice1.setImageResource(R.drawable.entrust_close);
			llView.setVisibility(View.GONE);
		} else {
			SPHelper.putBoolean(NoticeActivity.this, "pushNotice", true);
			ivNotice1.setImageResource(R.drawable.entrust_open);
			llView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Kind of the last tapped switch: 1 master, 2 alert, 3 open; setNotice copies it into the
	 * request.
	 */
	private int typeTag;
	private int statusTag;// 1:tagClose 0:OPen

	/**
	 * Checks connectivity before any request; offline, it only shows a toast and the stored state
	 * is left as it was.
	 */
	private void toSetNotice(final int status, String TYPE_ALL) {
		if (NetworkStatusHelper.IsNetworkAvailable(this)) {
			setNotice(status, TYPE_ALL);
		} else {
			MyHelper.ShowToast(NoticeActivity.this,
					getString(R.string.check_network));
		}
	}

	private void setNotice(final int status, final String Type) {
		// Copies the tags before the thread starts, so the reply carries the values of this tap
		// even if another tap changes the fields meanwhile.
		final int reqType = typeTag;
		final int reqStatus = statusTag;
		new Thread() {
			public void run() {
				String result = getServerData.setNotice(ucode, Type, status);
				LogHelper.i("setNotice", result);
				// An empty reply, a JSON parse error or a body without data all lead to message 0.
				// Result codes other than 14, 15 and 9 post no message at all.
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel data = null;
					try {
						data = gson.fromJson(result, type);
					} catch (JsonParseException e) {
						LogHelper.i("setNotice", "" + e.getMessage());
					}
					if (data == null || data.data == null) {
						handler.sendEmptyMessage(0);
						return;
					}
					int resultCode = data.data.result_code;
					if (resultCode == 14) {// 获取数据成功
						// arg1 carries the switch kind and arg2 the direction; case 14 reads them
						// back into the fields.
						handler.sendMessage(handler.obtainMessage(14, reqType,
								reqStatus));
					} else if (resultCode == 15) {// 获取数据失败
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {// token过期
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Created with no looper argument while the activity is built, so handleMessage runs on the
	 * main thread and may touch views and storage.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 网络请求失败
			case 15:// 获取数据失败
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(NoticeActivity.this,
						getString(R.string.operate_fail));
				break;
			case 9:// token过期
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(NoticeActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;
			case 14:
				typeTag = msg.arg1;
				statusTag = msg.arg2;
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Example: tapping ivNotice2 while alertNotice is true sends a close request with
				// typeTag 2 and statusTag 1. On code 14, alertNotice becomes false, and
				// setNotice1View turns the master off if openNotice is also false.
				if (typeTag == 1) {
					if (statusTag == 1) {
						SPHelper.putBoolean(NoticeActivity.this, "pushNotice",
								false);
						SPHelper.putBoolean(NoticeActivity.this, "alertNotice",
								false);
						SPHelper.putBoolean(NoticeActivity.this, "openNotice",
								false);
						ivNotice1.setImageResource(R.drawable.entrust_close);
						ivNotice2.setImageResource(R.drawable.entrust_close);
						ivNotice3.setImageResource(R.drawable.entrust_close);
						llView.setVisibility(View.GONE);
					} else if (statusTag == 0) {
						SPHelper.putBoolean(NoticeActivity.this, "pushNotice",
								true);
						SPHelper.putBoolean(NoticeActivity.this, "alertNotice",
								true);
						SPHelper.putBoolean(NoticeActivity.this, "openNotice",
								true);
						ivNotice1.setImageResource(R.drawable.entrust_open);
						ivNotice2.setImageResource(R.drawable.entrust_open);
						ivNotice3.setImageResource(R.drawable.entrust_open);
						llView.setVisibility(View.VISIBLE);
					}
				} else if (typeTag == 2) {
					if (statusTag == 1) {
						SPHelper.putBoolean(NoticeActivity.this, "alertNotice",
								false);
						ivNotice2.setImageResource(R.drawable.entrust_close);
					} else if (statusTag == 0) {
						SPHelper.putBoolean(NoticeActivity.this, "alertNotice",
								true);
						ivNotice2.setImageResource(R.drawable.entrust_open);
					}
					setNotice1View();
				} else if (typeTag == 3) {
					if (statusTag == 1) {
						SPHelper.putBoolean(NoticeActivity.this, "openNotice",
								false);
						ivNotice3.setImageResource(R.drawable.entrust_close);
					} else if (statusTag == 0) {
						SPHelper.putBoolean(NoticeActivity.this, "openNotice",
								true);
						ivNotice3.setImageResource(R.drawable.entrust_open);
					}
					setNotice1View();
				}
				break;
			default:
				break;
			}
		};
	};

}
