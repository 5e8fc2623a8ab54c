/*
 * Checks the admin password that binding a lock requires, then moves on to the binding wait
 * screen. The button checks the network first, and toCheckPwd rejects an empty password before
 * checkPwd shows the loading dialog and calls the server on a new thread. The JSON reply is parsed
 * into BindLockCheckModel and its result_code goes back to the main thread as a Handler message,
 * which clears the loading dialog. On success the returned token, with the QR code and lock type
 * taken from the launch intent, is passed to Bind2LockWaitActivity.
 */
package com.altalix.zej2.devActivity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.models.BindLockCheckModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BLCheckAdminActivity extends BaseActivity implements OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private EditText etPwd;
	private Button btnCheck;
	private CheckBox cbPwdEye;

	/**
	 * qrcode and locktype come from the launch intent, pwd from the field, and token only from a
	 * successful check.
	 */
	private String qrcode, pwd, token;
	private int locktype;

	/**
	 * Message codes follow the server result_code: 14 carries the token in obj, 15 means a wrong
	 * password, 9 means the token is gone and forces logout, and 0 means an empty response or any
	 * other result_code.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(BLCheckAdminActivity.this, getString(R.string.operate_fail));
				break;
			}
			case 9: {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(BLCheckAdminActivity.this, getString(R.string.token_relogin));
				loginOut();
				break;
			}
			case 14: {// 管理员密码验证成功
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				token = (String) msg.obj;
				toBindLock();
				break;
			}
			case 15: {// 管理员密码错误
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(BLCheckAdminActivity.this, getString(R.string.adminpwd_error));
				break;
			}

			case 500: {
				int resultCode = msg.arg1;
				MyHelper.ShowToast(BLCheckAdminActivity.this, "resultCode:" + resultCode);
				break;
			}
			case 501: {
				String result = (String) msg.obj;
				MyHelper.ShowToast(BLCheckAdminActivity.this, "result:" + result);
				break;
			}

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blcheck_admin);
		CurrentBaseActivity = this;
		addActivityList(this);

		qrcode = getIntent().getStringExtra(Constants.QRCODE);
		// locktype is 0 when the launch intent has no "locktype" extra; it is passed on unchanged
		// as "bindLocktype".
		locktype = getIntent().getIntExtra("locktype", 0);

		initView();
		initEvent();
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		btnCheck.setOnClickListener(this);
		cbPwdEye.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbPwdEye.setBackgroundResource(R.drawable.pwd_eye_open);
					HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
					etPwd.setTransformationMethod(method);
				} else {
					cbPwdEye.setBackgroundResource(R.drawable.pwd_eye_close);
					TransformationMethod method = PasswordTransformationMethod.getInstance();
					etPwd.setTransformationMethod(method);
				}
				// Changing the transformation method can move the cursor, so it is put back at the
				// end of the text.
				etPwd.setSelection(etPwd.getText().length());
			}
		});
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.input_admin_pwd);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etPwd.setTypeface(Typeface.SANS_SERIF);
		btnCheck = (Button) findViewById(R.id.btnCheck);
		cbPwdEye = (CheckBox) findViewById(R.id.cbPwdEye);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnCheck:
			// With no network the request is never sent and no loading dialog is shown.
			if (!NetworkStatusHelper.IsNetworkAvailable(BLCheckAdminActivity.this)) {
				MyHelper.ShowToast(BLCheckAdminActivity.this, getString(R.string.check_network));
			} else {
				toCheckPwd();
			}
			break;
		}
	}

	private void toCheckPwd() {
		pwd = MyHelper.getEdString(etPwd);
		if (MyHelper.isEmptyStr(pwd)) {
			MyHelper.ShowToast(BLCheckAdminActivity.this, getString(R.string.password_hint));
		} else {
			checkPwd(pwd);
		}
	}

	private void checkPwd(final String pwd) {
		loadingDialog.show();
		// The server call runs on a background thread because Android forbids network calls on the
		// main thread; every result goes through the handler, since only the main thread may touch
		// the views.
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.bindLockCheckAdminPwd(ucode, qrcode, pwd);
				LogHelper.i("bindLockCheckAdminPwd", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<BindLockCheckModel>() {
					}.getRawType();
					// For example, a reply with result_code 15 becomes message 15, which clears
					// the loading dialog and shows the wrong-password toast.
					BindLockCheckModel checkModel = gson.fromJson(result, type);
					int resultCode = checkModel.data.result_code;

					// Result codes other than 14, 15 and 9 are reported as a failed operation.
					if (resultCode == 14) {// 正确
						Message msg = new Message();
						msg.what = 14;
						msg.obj = checkModel.data.tokey;
						handler.sendMessage(msg);
					} else if (resultCode == 15) {// 错误
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {// token不存在
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void toBindLock() {
		// Reuses the intent field from BaseActivity, adds the page tag, lock type, QR code and
		// token, then finishes so that back does not return to the password screen.
		intent.setClass(BLCheckAdminActivity.this, Bind2LockWaitActivity.class);
		intent.putExtra("myPageTag", "myBindLockCheckPage");
		intent.putExtra("bindLocktype", locktype);
		intent.putExtra(Constants.QRCODE, qrcode);
		intent.putExtra(Constants.TOKEN, token);
		startActivity(intent);
		finish();
	}

}
