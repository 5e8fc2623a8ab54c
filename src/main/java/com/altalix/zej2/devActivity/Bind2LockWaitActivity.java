/*
 * Collects an admin password for a lock identified by a scanned QR code, sends a bind request,
 * then checks the bind state and opens a result screen. onCreate runs initView, initData and
 * initEvent in that order, and initData reads the QR code, lock type and token from the intent.
 * toSetAdminPwd validates the password, switches to the wait layout and calls toBindLock. Network
 * calls run on new threads that report only by posting message codes to handler, which updates the
 * UI on the main thread. The bind response stores bindLockResultCode, which bindLockStateCheck
 * later sends to the server.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.BindLockModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 绑定门锁，成功、失败提示
 *
 */
public class Bind2LockWaitActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView ivBack;
	private TextView tvTitle;
	
	private LinearLayout llWait,llSetPwd;
	private Button btnNextLock,btnSetAdminPwd;
	private TextView tvLockWait;
	
	private EditText etAdminPwd;
	private CheckBox cbPwdEye;
	
	/**
	 * Read from the "myPageTag" extra; it decides which intent extra keys supply the QR code and
	 * lock type.
	 */
	private String pageTage;
	/**
	 * The token is filled only on the "myBindLockCheckPage" path; otherwise it stays null and is
	 * still passed to bindLock.
	 */
	private String lockQrCode,token;
	/**
	 * Holds result_data from a bind response whose result_code is 14 or 17; it stays 0 until such
	 * a response arrives and is sent by every state check.
	 */
	private int lockType,bindLockResultCode;
	
    /**
     * Created during field initialisation, so it belongs to the main thread and handleMessage can
     * touch views; every case that reports a result dismisses the loading dialog first.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://网络异常
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2LockWaitActivity.this, getString(R.string.operate_fail));
				// Only toBindLock's failure paths set arg1 to 1, so a failed bind request returns
				// the user to the password form, while a failed state check leaves the wait layout
				// showing.
				if (msg.arg1 == 1) {
					showSetPwd();
				}
				break;
			case 9://token过期，重新登录
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2LockWaitActivity.this, getString(R.string.token_relogin));
				loginOut();
				break;
			case 127://绑定失败
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Reuses the inherited intent, tells the result screen whether binding failed or
				// succeeded, and finishes so that back does not return to the wait screen.
				intent.setClass(Bind2LockWaitActivity.this, Bind2LockResultActivity.class);
				intent.putExtra("myPageTag", Constants.BINDRESULT_FAIL);
				startActivity(intent);
				finish();
				break;
			case 126://正在绑定
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2LockWaitActivity.this, getString(R.string.binding_wait));
				break; 
			case 128://绑定成功				
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				intent.setClass(Bind2LockWaitActivity.this, Bind2LockResultActivity.class);
				intent.putExtra("myPageTag", Constants.BINDRESULT_OK);
				startActivity(intent);
				finish();
				break;
			// Code 125 means the bind request was accepted, so the state check starts at once with
			// the stored bindLockResultCode.
			case 125://往返回绑定绑定门锁成功
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				bindLockStateCheck();
				break;			
			case 133://门锁已经绑定过
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2LockWaitActivity.this, getString(R.string.lock_still_binded));
				break;

			default:
				break;
			}
		}    		
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind2_lock_wait);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}
	
	private void initData() {		
		// The password form is shown first whatever the page tag is, and the keyboard opens after
		// a delay.
		showSetPwd();
		etAdminPwd.requestFocus();
		showkeyboard();		
		
		pageTage = getIntent().getStringExtra("myPageTag");
		// With an empty or unknown tag, lockQrCode stays null and lockType stays 0, and both are
		// still sent when binding.
		if (!MyHelper.isEmptyStr(pageTage)) {
			//若来自扫描页，扫描二唯码识别门锁直接绑定
			if (pageTage.equals("myBindLockDirect")) {				
				// The two source pages use different extra keys for the same values.
				lockQrCode = getIntent().getStringExtra("result");
				lockType = getIntent().getIntExtra("locktype", 0);
			}else if(pageTage.equals("myBindLockCheckPage")) {
				lockType = getIntent().getIntExtra("bindLocktype",0);
				lockQrCode = getIntent().getStringExtra(Constants.QRCODE);	
				token = getIntent().getStringExtra(Constants.TOKEN);
			}
		}		
	}

	private void showkeyboard() {
		// Posted through handler so that the keyboard opens on the main thread once
		// Constants.SHOWKERBOARDTIME has passed.
		handler.postDelayed(new Runnable() {
			public void run() {
				openkeyboard(etAdminPwd);
			}
		}, Constants.SHOWKERBOARDTIME);
		
	}

	private void initView() {		
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		llWait = (LinearLayout) findViewById(R.id.llWait);
		llSetPwd = (LinearLayout) findViewById(R.id.llSetPwd);
		
		tvLockWait = (TextView) findViewById(R.id.tvLockWait);
		// The string resource goes through Html.fromHtml so that its markup is shown as styled
		// text.
		tvLockWait.setText(Html.fromHtml(getString(R.string.add_device_txt4)));
		
		btnNextLock  = (Button) findViewById(R.id.btnNextLock);
		
		etAdminPwd = (EditText) findViewById(R.id.etAdminPwd);
		etAdminPwd.setText("");
		cbPwdEye = (CheckBox) findViewById(R.id.cbPwdEye);
		
		btnSetAdminPwd = (Button) findViewById(R.id.btnSetAdminPwd);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		btnNextLock.setOnClickListener(this);
		btnSetAdminPwd.setOnClickListener(this);
		
		cbPwdEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbPwdEye.setBackgroundResource(R.drawable.pwd_eye_open);
					TransformationMethod method = HideReturnsTransformationMethod.getInstance();
					etAdminPwd.setTransformationMethod(method);
				}else {
					cbPwdEye.setBackgroundResource(R.drawable.pwd_eye_close);
					TransformationMethod method = PasswordTransformationMethod.getInstance();
					etAdminPwd.setTransformationMethod(method);
				}
				// Moves the cursor to the end after the transformation changes, so typing
				// continues after the existing characters.
				etAdminPwd.setSelection(etAdminPwd.getText().length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNextLock:
			// Lets the user run the state check again, for example after a "binding in progress"
			// reply (126), using the stored bindLockResultCode.
			bindLockStateCheck();
			break;
		case R.id.btnSetAdminPwd:
			closekeyboard(etAdminPwd);
			toSetAdminPwd();
			break;
		case R.id.ivBack:
			closekeyboard(etAdminPwd);
			// Asks before leaving: the left ("wait") button only closes the dialog, and the right
			// button goes back to MainActivity.
			showBackDialog(getString(R.string.back_content), getString(R.string.wait), getString(R.string.back));	
			break;

		default:
			break;
		}
	}
	private void toSetAdminPwd() {
		String adminPwd = MyHelper.getEdString(etAdminPwd);
		// Accepts 6 to 11 characters inclusive; for example, 5 characters gives the too-short
		// toast and 12 gives the too-long toast.
		if (MyHelper.isEmptyStr(adminPwd)) {
			MyHelper.ShowToast(this, getString(R.string.input_admin_pwd));
		}else if (adminPwd.length()<6) {
			MyHelper.ShowToast(this, getString(R.string.pwd_short));
		}else if (adminPwd.length()>11) {
			MyHelper.ShowToast(this, getString(R.string.pwd_long));
		}else {
			// Shows the wait layout and hides the back icon before the request starts.
			showBindWait();
			// The box id comes from shared preferences and is null if it was never stored.
			String boxEid = SPHelper.getString(this, Constants.BOXEID, null);
			toBindLock(lockQrCode,adminPwd,lockType,boxEid);
		}
		
	}

	private void showBackDialog(String content, String leftBtn, String rightBtn) {
		final Btn2BackDialog myDialog = new Btn2BackDialog(this);
		myDialog.setDialogContent(content, leftBtn, rightBtn);
		myDialog.leftBtnOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();				
			}
		});
		myDialog.rightBtnOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				MyHelper.showActivity(MainActivity.class,true);
			}
		});
	}

	private void showSetPwd() {
		llSetPwd.setVisibility(View.VISIBLE);
		llWait.setVisibility(View.GONE);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.set_admin_pwd);
	}
	
	private void showBindWait() {
		llWait.setVisibility(View.VISIBLE);
		llSetPwd.setVisibility(View.GONE);
		ivBack.setVisibility(View.GONE);
		tvTitle.setText(R.string.bind_result);
	}

	/**
	 * Sends ucode, the QR code and the stored bindLockResultCode on a new thread and maps
	 * result_code to messages: 14→128 success, 17→126 in progress, 15→127 failure, 206→133 already
	 * bound, 9→9 re-login, and anything else or an empty reply→0 with arg1 0.
	 */
	private void bindLockStateCheck() {
		loadingDialog.show();
		LogHelper.i("bindLockResultCode", ""+bindLockResultCode);
		new Thread(){
			@Override
			public void run() {
				String result = getServerData.bindLockCheckSate(ucode,lockQrCode,bindLockResultCode);
				LogHelper.i("bindLockCheckSate", result);				
				if (!MyHelper.isEmptyStr(result)) {
					// getRawType yields the SimpleModel class for Gson to parse into.
					Type type = new TypeToken<SimpleModel>() {}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);
					int resultCode = simpleModel.data.result_code;
					if (resultCode == 14) {//绑定成功
						handler.sendEmptyMessage(128);
					}else if (resultCode == 17) {//正在绑定
						handler.sendEmptyMessage(126);
					}else if (resultCode == 15) {//绑定失败
						handler.sendEmptyMessage(127);
					}else if (resultCode == 206) {//门锁已经绑定过
						handler.sendEmptyMessage(133);
					}else if (resultCode == 9) {//token过期，重新登录
						handler.sendEmptyMessage(9);
					}else {
						handler.sendEmptyMessage(0);
					}							
				}else {//exception
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	/**
	 * Maps result_code much like the state check, but 14 posts 125 to start polling, and unknown
	 * or empty replies post 0 with arg1 1 so the password form comes back.
	 */
	private void toBindLock(final String qrCode,final String adminPwd,final int lockType,final String boxEid) {
		loadingDialog.show();
		new Thread(){
			@Override
			public void run() {
				String lockResult = getServerData.bindLock(2,ucode, boxEid, qrCode, adminPwd, lockType, token);
				LogHelper.i("bindLock22", lockResult);				
				if (!MyHelper.isEmptyStr(lockResult)) {
					Type type = new TypeToken<BindLockModel>() {}.getRawType();
					BindLockModel bindLockModel = gson.fromJson(lockResult, type);
					int resultCode = bindLockModel.data.result_code;
					if (resultCode==14){//绑定中
						// Saved before the message is posted, so the state check started by 125
						// sends this value.
						bindLockResultCode = bindLockModel.data.result_data;
						handler.sendEmptyMessage(125);
					}else if (resultCode == 17) {//正在绑定
						bindLockResultCode = bindLockModel.data.result_data;
						handler.sendEmptyMessage(126);
					}else if (resultCode == 206) {//门锁已经绑定过
						handler.sendEmptyMessage(133);
					}else if (resultCode == 15) {//绑定失败
						handler.sendEmptyMessage(127);
					}else if (resultCode == 9) {//token过期，重新登录
						handler.sendEmptyMessage(9);
					}else {
						handler.sendMessage(handler.obtainMessage(0, 1, 0));
					}							
				}else {//exception						
					handler.sendMessage(handler.obtainMessage(0, 1, 0));
				}		
			}
		}.start();
	}
}
