/*
 * Changes the user's nickname on the server and in the local user record. The title depends on
 * whether Fpage ends in Uname or Uphone, but confirm always checks the text as a nickname and
 * sends it through setUname. The request runs on a worker thread and hands its result code to
 * handler. On success the handler saves the name through dbDao and returns it to the caller under
 * the Uname extra.
 */
package com.altalix.zej2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.LoginDataModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 
 * 类的描述：用户昵称、手机号编辑
 */
public class SetUerInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle, tvRight;
	private ImageView ivBack;
	/**
	 * uname is set on confirm and read again by the handler on success, after the request thread
	 * finishes.
	 */
	private String Fpage, uname, uphone, uviCode;
	private EditText etView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_uer_info);
		CurrentBaseActivity = SetUerInfoActivity.this;
		addActivityList(SetUerInfoActivity.this);
		Fpage = getIntent().getStringExtra("Fpage");
		initView();
		initEvent();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvRight = (TextView) findViewById(R.id.tvRight);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(R.string.confirm);
		etView = (EditText) findViewById(R.id.etView);
		etContentFilter();// ET输入内容过滤

		// endsWith checks only the suffix, so any Fpage ending in Uname gets the nickname title;
		// other values keep the layout's title.
		if (!MyHelper.isEmptyStr(Fpage)) {
			if (Fpage.endsWith("Uname")) {// 昵称修改
				tvTitle.setText(R.string.upd_unickname);
			} else if (Fpage.endsWith("Uphone")) {// 手机号修改
				tvTitle.setText(R.string.upd_uphone);
			}

		}

	}

	/**
	 * ET输入内容过滤
	 */
	private void etContentFilter() {
		// Keeps every filter the EditText already has and appends two more, emojiFilter then
		// emojiFilter1, in the last two slots.
		InputFilter filter[] = etView.getFilters();
		// 根据原有的filter集合创建新的集合
		InputFilter newFilter[] = new InputFilter[filter.length + 2];
		for (int j = 0; j < filter.length; j++) {
			// 将原有过滤器放进新的集合里
			newFilter[j] = filter[j];
		}
		// 加入表情过滤器
		newFilter[newFilter.length - 1] = emojiFilter1;
		newFilter[newFilter.length - 2] = emojiFilter;
		// 将过滤器设置给输入框
		etView.setFilters(newFilter);

	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		tvRight.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvRight:
			uname = MyHelper.getEdString(etView);
			if (MyHelper.isEmptyStr(uname)) {
				MyHelper.ShowToast(SetUerInfoActivity.this,
						getString(R.string.nickname_hint));
			} else if (uname.length() > 15) {
				MyHelper.ShowToast(SetUerInfoActivity.this,
						getString(R.string.name_longer));
			} else {
				setUname(uname);
			}
			break;
		}

	}

	/**
	 * Codes 14, 15 and 9 are passed to handler as they are; any other code or an empty response
	 * becomes 0, the generic failure.
	 */
	private void setUname(final String uname) {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = getServerData.updUname(ucode, uname);
				LogHelper.i("updUname", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel resultModel = gson
							.fromJson(result, type);
					int resultJ = resultModel.data.result_code;
					if (resultJ == 14) {
						handler.sendEmptyMessage(14);
					} else if (resultJ == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultJ == 9) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Runs on the thread that created the activity, so it can dismiss the dialog, show toasts and
	 * finish the screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(SetUerInfoActivity.this,
						getString(R.string.operate_fail));
				break;

			case 10:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(SetUerInfoActivity.this,
						getString(R.string.code_error));
				break;
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Reads the stored user by ucode, changes only username and writes it back, so the
				// local record matches the server before the result is returned.
				LoginDataModel ldModel = dbDao.getUser(ucode);
				ldModel.username = uname;
				dbDao.updUser(ldModel, ucode);
				// intent is the inherited field; the caller reads the new name from its Uname
				// extra.
				intent.putExtra("Uname", uname);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;

			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(SetUerInfoActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;

			}
		}
	};

}
