/*
 * Lets the user send a command key to a phone number as an SMS. The number can come from the
 * extras, be typed, or be picked from the contacts screen. After the screen opens, the keyboard
 * appears with a short delay through `handler`. On back, the keyboard is closed before the screen
 * finishes. The send path checks the number and opens the messaging app with the key put into a
 * template. A server share call in `sendMsg` reports its result codes to the same handler.
 */
package com.altalix.zej2.devActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MatchHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CMDShareActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private EditText etPerson;
	private Button btnContacts, btnShare;
	private String sendPhone;
	private String eid;
	private String epid;
	private int standalone;	
	
	private String cmdKey;
	private String cmdKeyAES;
	private String phone;
	/**
	 * Comes from the extras and defaults to 1. It only decides which toast shows after a share
	 * succeeds.
	 */
	private int status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmdshare);
		CurrentBaseActivity = this;
		addActivityList(this);
		// `initView` must run first, because `initData` writes into `etPerson`.
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		// Defaults to 1 when nothing is stored.
		standalone = SPHelper.getInt(this, Constants.STANDALONE, 1);
		eid = getIntent().getStringExtra(Constants.EID);
		epid = getIntent().getStringExtra(Constants.EPID);
		status = getIntent().getIntExtra(Constants.USTATUS, 1);
		cmdKey = getIntent().getStringExtra("KEY");
		sendPhone = getIntent().getStringExtra(Constants.UPHONE);
		if (!MyHelper.isEmptyStr(sendPhone)) {
			etPerson.setText(sendPhone);
		}
	}

	/**
	 * Besides the result codes, it is also used to delay the keyboard and the finish call by 100
	 * ms.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // no response
				if (loadingDialog.isShowing()) {loadingDialog.dismiss();}
				MyHelper.ShowToast(CMDShareActivity.this, "set Data error");
				break;
			case 9:
				if (loadingDialog.isShowing()) {loadingDialog.dismiss();}
				MyHelper.ShowToast(CMDShareActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;

			case 14:
				if (loadingDialog.isShowing()) {loadingDialog.dismiss();}
				// With status 1 the hint toast shows, and with 0 the success toast. Any other
				// value shows no toast, but the screen still finishes.
				if (status == 1) {
					MyHelper.ShowToast(CMDShareActivity.this, getString(R.string.cmd_share_hint));
				} else if (status == 0) {
					MyHelper.ShowToast(CMDShareActivity.this, getString(R.string.cmd_share_ok));
				}
				finish();
				break;

			case 15:
				if (loadingDialog.isShowing()) {loadingDialog.dismiss();}
				MyHelper.ShowToast(CMDShareActivity.this, getString(R.string.cmd_share_fail));
				break;
			}
		}
	};

	private void initEvent() {
		ivBack.setOnClickListener(this);
		btnContacts.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.cmd_share);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		etPerson = (EditText) findViewById(R.id.etPerson);
		btnContacts = (Button) findViewById(R.id.btnContacts);
		btnShare = (Button) findViewById(R.id.btnShare);
		// The keyboard is opened 100 ms after layout rather than right away.
		showkeyboard();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnContacts:
			closekeyboard(etPerson);
			intent.setClass(this, ContactsActivity.class);
			intent.putExtra("myPageTag", "myCmdPage");
			startActivityForResult(intent, 1);
			break;

		case R.id.btnShare:
			closekeyboard(etPerson);
			tosend();
			break;
		case R.id.ivBack:
			toBack();
			break;
		default:
			break;
		}
	}

	private void showkeyboard() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				openkeyboard(etPerson);
			}
		}, 100);
	}

	private void toBack() {
		closekeyboard(etPerson);
		// The keyboard is closed first, and the screen finishes 100 ms later.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is consumed and goes through the same delayed close as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			toBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void tosend() {
		String etphone = MyHelper.getEdString(etPerson);
		if (!MyHelper.isEmptyStr(etphone)) {
			// Spaces are stripped before validation, so "123 4567" becomes "1234567".
			phone = etphone.replace(" ", "");
		}
		// The check uses the raw text, so an empty field stops here before `phone` is ever used.
		if (MyHelper.isEmptyStr(etphone)) {
			MyHelper.ShowToast(this, getString(R.string.phone_null));
		} else if (!MatchHelper.isMobileNO(phone)) {
			MyHelper.ShowToast(this, getString(R.string.phone_error));
		} else if (!MyHelper.isEmptyStr(cmdKey)) {
			String tips = getString(R.string.sms_content);
			// Every "{key}" placeholder in the template is replaced with the key.
			tips = tips.replace("{key}", cmdKey);
			sendSMS(phone, tips);
		}
	}

	private void sendSMS(String phone, String smsBody) {
		// `ACTION_SENDTO` with an `smsto:` URI opens the messaging app with the number and body
		// filled in. The user still sends the message there. A new local intent is used, not the
		// shared one.
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(
				android.content.Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		startActivity(intent);
	}
	
	private void sendMsg(final String phone) {
		loadingDialog.show();
		new Thread() {

			@Override
			public void run() {
				// Runs on a worker thread. Codes 14, 15 and 9 are passed on, and an empty reply is
				// reported as 0.
				String msgResult = getServerData.shareCmdKey(ucode, eid, epid,
						phone);
				LogHelper.i("shareCmdKey", msgResult);
				if (!MyHelper.isEmptyStr(msgResult)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(msgResult, type);
					int resultCode = simpleModel.data.result_code;
					if (resultCode == 14) {
						handler.sendEmptyMessage(14);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					// no response
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// The contacts screen returns 2 with the picked number. If `data` is null, the field
			// is left as it was.
			if (resultCode == 2) {
				if (data != null) {
					String phone = data.getStringExtra("contactPhone");
					etPerson.setText(phone);
				}
			}
			break;
		default:
			break;
		}
	}

}
