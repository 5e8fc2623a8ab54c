/*
 * Sets the admin password when the user accepts a lock, then reports the outcome to the calling
 * activity through the result code. onCreate loads eid from shared preferences before building the
 * views. toSetAdminPwd validates the password and calls receiveLock, which contacts the server on
 * a new thread. That thread posts codes to handler, which runs on the main thread and either shows
 * a toast or finishes the activity. A successful reply writes eid back to preferences and finishes
 * with result 2; a failure finishes with result 0.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.RecLockModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 接收门锁，设置管理员密码
 *
 */
public class Bind2ReceiveLockSetAdminActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView ivBack;
	private TextView tvTitle;
	private EditText etAdminPwd;
	private CheckBox cbPwdEye;
	private Button btnSetAdminPwd;
	
	/**
	 * Loaded under Constants.EID in onCreate and may be null; receiveLock sends it and, on
	 * success, stores it under the same key.
	 */
	private String eid;
		
    /**
     * Created on the main thread, so its cases can show toasts and finish the activity; each case
     * dismisses the loading dialog first.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://网络异常
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2ReceiveLockSetAdminActivity.this, getString(R.string.operate_fail));
				// A network failure only shows a toast and keeps the page open, so the user can
				// try again.
				break;		
			case 9://token过期，重新登录
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2ReceiveLockSetAdminActivity.this, getString(R.string.token_relogin));
				loginOut();
				break;	
			case 135://接收门锁失败
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2ReceiveLockSetAdminActivity.this, getString(R.string.operate_fail));				
				// Result 0 matches Activity.RESULT_CANCELED; the caller tells failure from success
				// (2) by this code.
				setResult(0);
				finish();
				break;
			case 134://接收门锁成功
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				setResult(2);
				finish();
				break;

			default:
				break;
			}
		}    		
    };  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind2_receive_lock_set_admin);
		CurrentBaseActivity = this;
		addActivityList(this);
		eid = SPHelper.getString(this, Constants.EID, null);
		initView();
		initEvent();
	}
	private void initEvent() {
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
				etAdminPwd.setSelection(etAdminPwd.getText().length());
			}
		});
	}
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.set_admin_pwd);
		// The back icon is hidden and gets no listener, so the page is left only through the
		// set-password flow or the system back key.
		ivBack.setVisibility(View.GONE);
		
		etAdminPwd = (EditText) findViewById(R.id.etAdminPwd);
		etAdminPwd.setText("");
		cbPwdEye = (CheckBox) findViewById(R.id.cbPwdEye);
		
		btnSetAdminPwd = (Button) findViewById(R.id.btnSetAdminPwd);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSetAdminPwd:
			toSetAdminPwd();
			break;
		default:
			break;
		}
	}
	private void toSetAdminPwd() {
		String adminPwd = MyHelper.getEdString(etAdminPwd);
		if (MyHelper.isEmptyStr(adminPwd)) {
			MyHelper.ShowToast(this, getString(R.string.input_admin_pwd));
		}else if (adminPwd.length()<6) {
			MyHelper.ShowToast(this, getString(R.string.pwd_short));
		}else if (adminPwd.length()>11) {
			MyHelper.ShowToast(this, getString(R.string.pwd_long));
		}else {
			// Sends status 1 together with the saved eid.
			receiveLock(eid,1,adminPwd);			
		}		
	}
	
	public void receiveLock(final String eid,final int status,final String pwd){
		loadingDialog.show();
		new Thread(){
			@Override
			public void run() {
				String result = getServerData.receiveLock(ucode, eid, status, pwd);
				LogHelper.i("receiveLock", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<RecLockModel>() {}.getRawType();
					RecLockModel recLockModel = gson.fromJson(result, type);
					int resultCode = recLockModel.data.result_code;
					if (resultCode==14) {//接收门锁成功
						// eid is written before 134 is posted, so it is stored by the time the
						// caller receives result 2.
						SPHelper.putString(Bind2ReceiveLockSetAdminActivity.this, Constants.EID, eid);
						handler.sendEmptyMessage(134);
					}else if (resultCode == 15) {//接收门锁失败
						handler.sendEmptyMessage(135);
					}else if (resultCode == 9) {//token过期，重新登录
						handler.sendEmptyMessage(9);
					}
				}else {//exception
					// An empty reply is treated as a network failure and posts code 0.
					handler.sendEmptyMessage(0);
				}				
	}
		}.start();		
	}	
}
