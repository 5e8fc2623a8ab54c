/*
 * Asks the server to bind a box whose QR code arrives in the launching intent's "result" extra,
 * then reports the outcome. Pressing btnNextBox shows loadingDialog and calls toBindBox, whose
 * worker thread calls getServerData.bindBox, parses the reply into a SimpleModel and maps its
 * result_code to a message number sent to handler. For every message toBindBox sends, the handler
 * dismisses the dialog if it is showing. It then shows a toast, logs out, or opens
 * Bind2BoxResultActivity with an OK or FAIL tag and finishes. initView runs before initEvent
 * because the listeners are set on the views initView finds.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Bind2BoxWatitActivity extends BaseActivity implements
		View.OnClickListener {
	
	private String boxQrCode;

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvBoxWait;
	private Button btnNextBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind2_box_watit);
		CurrentBaseActivity = this;
		addActivityList(this);

		initView();
		initData();
		initEvent();

	}

	private void initData() {
		// The QR code is read here, and a missing "result" extra leaves it null; toBindBox passes
		// it to bindBox as is.
		this.boxQrCode = this.getIntent().getStringExtra("result");
	}

	private void initView() {

		this.ivBack = (ImageView) this.findViewById(R.id.ivBack);
		this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		this.tvTitle.setText(R.string.bind_result);
		this.ivBack.setVisibility(View.GONE);
		this.tvBoxWait = (TextView) this.findViewById(R.id.tvBoxWait);
		this.tvBoxWait.setText(Html.fromHtml(getString(R.string.add_device_txt3)));
		this.btnNextBox = (Button) this.findViewById(R.id.btnNextBox);

	}

	private void initEvent() {
		this.ivBack.setOnClickListener(this);
		this.btnNextBox.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnNextBox:
			toBindBox(this.boxQrCode);
			break;
		default:
			break;
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity.
	 * handleMessage therefore runs on the UI thread, where it may touch the dialog and start
	 * activities, which the worker thread in toBindBox must not do.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 服务器错误
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2BoxWatitActivity.this, getString(R.string.operate_fail));
				break;
			case 9:// TOKEN失效
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2BoxWatitActivity.this, getString(R.string.token_relogin));
				loginOut();
				break;

			// Messages 122 and 124 end the flow: they open Bind2BoxResultActivity with
			// BINDRESULT_OK or BINDRESULT_FAIL under "myPageTag" and finish this screen. The other
			// messages keep the screen open, so the user can press btnNextBox again.
			case 122:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				intent.setClass(Bind2BoxWatitActivity.this, Bind2BoxResultActivity.class);
				intent.putExtra("myPageTag", Constants.BINDRESULT_OK);
				startActivity(intent);
				finish();
				break;
			case 123:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2BoxWatitActivity.this, getString(R.string.binding_wait));
				break;
			case 124:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				intent.setClass(Bind2BoxWatitActivity.this, Bind2BoxResultActivity.class);
				intent.putExtra("myPageTag", Constants.BINDRESULT_FAIL);
				startActivity(intent);
				finish();
				break;
			case 129:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2BoxWatitActivity.this, getString(R.string.qr_invail_box));
				break;
			case 130:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2BoxWatitActivity.this, getString(R.string.boxbind_repeat_byother));
				break;
			// Messages 131 and 132 also reread boxQrCode from the launching intent after the
			// toast.
			case 131:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2BoxWatitActivity.this, getString(R.string.box_not_lock));
				initData();
				break;
			case 132:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2BoxWatitActivity.this, getString(R.string.boxbind_repeat));
				initData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each press starts a new thread. The dialog shown first is dismissed only by the handler, so
	 * every path in run ends in exactly one sendEmptyMessage. A reply that isEmptyStr reports as
	 * empty sends 0, which shows the operate_fail toast.
	 */
	private void toBindBox(final String qrCode) {
		loadingDialog.show();// 启动加载窗口
		Thread restGetFmSpiThread = new Thread() {
			@Override
			public void run() {
				String boxResult = getServerData.bindBox(ucode, qrCode);
				LogHelper.i("bindBox", boxResult);
				if (!MyHelper.isEmptyStr(boxResult)) {
					// getRawType on the anonymous TypeToken yields SimpleModel's class, so gson
					// parses the whole reply into a SimpleModel whose data.result_code drives the
					// mapping below.
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(boxResult, type);
					int resultCode = simpleModel.data.result_code;

					// 服务器结果码转换为界面消息
					if (resultCode == 14) {
						handler.sendEmptyMessage(122);
					} else if (resultCode == 17) {
						handler.sendEmptyMessage(123);
					} else if (resultCode == 4) {
						handler.sendEmptyMessage(129);
					} else if (resultCode == 2) {
						handler.sendEmptyMessage(130);
					} else if (resultCode == 18) {
						handler.sendEmptyMessage(131);
					} else if (resultCode == 203) {
						handler.sendEmptyMessage(132);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(124);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(0);
					}

				} else {

					handler.sendEmptyMessage(0);
				}

			}
		};
		restGetFmSpiThread.start();// 启动绑定线程
	}

}
