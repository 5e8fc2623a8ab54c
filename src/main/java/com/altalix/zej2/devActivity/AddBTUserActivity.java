/*
 * Lets the user authorize a phone number for the lock whose eid is stored in preferences, either
 * typed in or picked from the contacts screen. The add button checks the network and the number,
 * then addUser calls the server on a worker thread. It turns the reply's result_code into a
 * message for the handler. The handler dismisses the loading dialog and shows the outcome on the
 * UI thread. Success returns result 2 to the caller and closes the screen; code 9 logs the user
 * out.
 */
package com.altalix.zej2.devActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MatchHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 门锁授权用户（手机号）
 */
public class AddBTUserActivity extends BaseActivity implements OnClickListener {
	private EditText etPhone;
	private Button btnDir,btnAdd;
	private String eid;
	private String uPhone;
	private ImageView ivBack;
	private TextView tvTitle;
	
	/**
	 * Created as a field while the activity is built on the main thread, so messages sent from the
	 * worker thread are handled there. msg.what carries the server's result_code, and 0 stands for
	 * an empty reply or any code not listed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 操作失败
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(AddBTUserActivity.this,getString(R.string.operate_fail));
				break;
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(AddBTUserActivity.this,getString(R.string.add_btuser_ok));
					// 返回结果并关闭界面
					setResult(2);
					finish();
				break;
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(AddBTUserActivity.this,getString(R.string.btuser_exist));
				break;
				
			// Code 22 shows the same toast as 15.
			case 22:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(AddBTUserActivity.this,getString(R.string.btuser_exist));
				break;
				
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(AddBTUserActivity.this,getString(R.string.token_relogin));
				loginOut();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_btuser);
		CurrentBaseActivity = this;
		addActivityList(this);
		// 获取锁id
		eid = SPHelper.getString(AddBTUserActivity.this, Constants.EID, null);
		initView();
		initEvent();
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnDir.setOnClickListener(this);
	}

	private void initView() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.add_user);
		ivBack=(ImageView) findViewById(R.id.ivBack);
		etPhone = (EditText) findViewById(R.id.etPhone);
		btnDir = (Button) findViewById(R.id.btnDir);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		// Must run after etPhone is looked up, since the delayed runnable opens the keyboard on
		// that field.
		showkeyboard();
	}

	/** 显示键盘 */
	private void showkeyboard() {
		handler.postDelayed(new Runnable() {
			public void run() {
				openkeyboard(etPhone);
			}
		}, Constants.SHOWKERBOARDTIME);
	}

	/** 隐藏键盘后关闭界面 */
	private void toBack() {
		closekeyboard(etPhone);
		// finish runs only after HIDEKERBOARDTIME, once closekeyboard has been called; both ivBack
		// and the hardware back key take this path.
		handler.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, Constants.HIDEKERBOARDTIME);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled, and returning true skips the default
		// immediate finish, so the delayed close in toBack is used instead.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {//物理返回键
			toBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			toBack();
			break;
		case R.id.btnAdd:// 保存手机号
			closekeyboard(etPhone);
			if(!NetworkStatusHelper.IsNetworkAvailable(AddBTUserActivity.this))         
			{
				MyHelper.ShowToast(AddBTUserActivity.this, getString(R.string.check_network));
				break;
			}
			String etphone = MyHelper.getEdString(etPhone);
			// Spaces are removed before validation, so a number typed in spaced groups passes if
			// the digits alone are valid. For empty input, uPhone keeps its old value, but the
			// check below stops before it is used.
			if (!MyHelper.isEmptyStr(etphone)) {
			uPhone = etphone.replace(" ", "");
			}
			if (MyHelper.isEmptyStr(etphone)) {
				MyHelper.ShowToast(AddBTUserActivity.this, getString(R.string.user_phone_null));
				break;
			}
			if (!MatchHelper.isMobileNO(uPhone)) {
				MyHelper.ShowToast(AddBTUserActivity.this, getString(R.string.phone_error));
				break;
			}
			addUser(uPhone);
			break;
		case R.id.btnDir:// 通讯录
			closekeyboard(etPhone);
			intent.setClass(AddBTUserActivity.this, ContactsActivity.class);
			intent.putExtra("myPageTag", "myBtPage");
			// Request code 1 is matched in onActivityResult, which fills the field only when
			// ContactsActivity returns result 2.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	// 添加门锁用户
	private void addUser(final String phone) {
		loadingDialog.show();
		new Thread() {
			public void run() {
				// A blocking server call, so it runs on this thread rather than the UI thread; an
				// empty result is treated as failure (message 0).
				String result = getServerData.addBTUser(ucode,eid, phone);
				LogHelper.i("addBTUser", result);
				if (!MyHelper.isEmptyStr(result)) {
					// getRawType gives SimpleModel's class, which gson uses as the target type.
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);
						int resultCode = simpleModel.data.result_code;
						if (resultCode == 14) {// 操作成功
							handler.sendEmptyMessage(14);
						} else if (resultCode == 15) {
							handler.sendEmptyMessage(15);
						} else if (resultCode == 9) {// Token失效
							handler.sendEmptyMessage(9);
						}else if (resultCode == 22) {// 用户已存在
							handler.sendEmptyMessage(22);
						} else {
							handler.sendEmptyMessage(0);
						}
				} else {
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
			// Any other result code, or a null Intent, leaves the phone field unchanged.
			if (resultCode == 2) {
				if (data != null) {
					String contactPhone = data.getStringExtra("contactPhone");
					etPhone.setText(contactPhone);
				}
			}
			break;
		default:
			break;
		}
	}

}
