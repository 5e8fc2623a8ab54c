/*
 * Settings screen that opens the password, notice, blacklist and privacy pages, logs out, and
 * switches the door-opening mode. The switch mirrors Constants.OPEN_WAY on start and writes 1 when
 * checked or 2 when unchecked. The cache size label is filled once in initView from paramJ. The
 * cache entry only resets that label to "0M" and shows a toast.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.MyHelper;

import java.util.Random;

/**
 * 
 * 类的描述：设置界面
 */

public class SetActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle, tvCacheSize;
	private ImageView ivBack;
	private Button btnLoginout;
	private LinearLayout llTrancePwd, llMsgnotice, llBlacklist, llCacheClean,
			openWayList, llPrivacy;
	private Switch switch_openway;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		CurrentBaseActivity = SetActivity.this;
		addActivityList(SetActivity.this);
		initView();
		initEvent();

		// 根据当前开门方式（门禁或门锁）设置开关状态
		if (Constants.OPEN_WAY == 1) {
			switch_openway.setChecked(true);
		} else {
			switch_openway.setChecked(false);
		}
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.set);
		tvCacheSize = (TextView) findViewById(R.id.tvCacheSize);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		llTrancePwd = (LinearLayout) findViewById(R.id.llTrancePwd);
		llMsgnotice = (LinearLayout) findViewById(R.id.llMsgnotice);
		llBlacklist = (LinearLayout) findViewById(R.id.llBlacklist);
		llCacheClean = (LinearLayout) findViewById(R.id.llCacheClean);
		btnLoginout = (Button) findViewById(R.id.btnLoginout);
		openWayList = (LinearLayout) findViewById(R.id.openWayList);
		switch_openway = (Switch) findViewById(R.id.switch_openway);
		llPrivacy = (LinearLayout) findViewById(R.id.llPrivacy);

		// paramJ runs once per screen; an empty result falls back to "0M".
		String param = paramJ();
		if (MyHelper.isEmptyStr(param)) {
			param = "0M";
		}
		tvCacheSize.setText(param);

	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		llTrancePwd.setOnClickListener(this);
		llMsgnotice.setOnClickListener(this);
		btnLoginout.setOnClickListener(this);
		llBlacklist.setOnClickListener(this);
		llCacheClean.setOnClickListener(this);
		openWayList.setOnClickListener(this);
		llPrivacy.setOnClickListener(this);
		switch_openway
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							Log.i("sex", "当前用户选择麦猴门禁");
							Constants.OPEN_WAY = 1;
						} else {
							Log.i("sex", "当前用户选择麦猴门锁");
							Constants.OPEN_WAY = 2;
						}

					}
				});
	}

	/**
	 * Integer part kept from paramJ's first branch; as an instance field it starts at 0 in each
	 * new screen.
	 */
	private int result1 = 0;

	/**
	 * 生成随机的缓存大小显示文本
	 */
	private String paramJ() {
		int max = 10;
		int min = 0;

		int max2 = 9;
		int min2 = 0;
		Random random = new Random();

		String params = "";
		int result = 0;
		// Only a call made while Constants.RANDOM is 0 keeps the drawn integer part in result1;
		// the flag is set to 1 at the end.
		if (Constants.RANDOM == 0) {
			Log.e("TAG", "Constants.RANDOM=0");
			// nextInt(10) gives 0 to 9 and the % 11 leaves it unchanged; result2 likewise comes
			// out 0 to 8.
			result = random.nextInt(max) % (max - min + 1) + min;

			int result2 = random.nextInt(max2) % (max2 - min2 + 1) + min2;

			params = result + "." + result2 + "M";
			result1 = result;
		} else {
			Log.e("TAG", "Constants.RANDOM=1");

			result = random.nextInt(max) % (max - min + 1) + min;

			int result2 = random.nextInt(max2) % (max2 - min2 + 1) + min2;

			params = result + "." + result2 + "M";
			// Because result1 is 0 in a new instance, this branch always yields an integer part of
			// 0: result 7 with result2 3 gives "0.3M", and result 0 with result2 3 gives "0.3M" as
			// well.
			if (result1 < result) {
				params = (result - result) + "." + result2 + "M";
			}
		}

		Constants.RANDOM = 1;
		return params;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.llTrancePwd:
			// Reuses the inherited intent field and passes Fpage as SetActivity.
			intent.setClass(SetActivity.this, PwdTranceActivity.class);
			intent.putExtra("Fpage", "SetActivity");
			startActivity(intent);
			break;
		case R.id.llMsgnotice:
			MyHelper.showActivity(NoticeActivity.class, true);
			break;
		case R.id.llBlacklist:
			MyHelper.showActivity(BlacklistActivity.class, true);
			break;
		case R.id.btnLoginout:
			loginOut();
			break;
		case R.id.llCacheClean: {
			// Compares the label text rather than a measured size: only the exact text "0M" counts
			// as empty, so a label like "0.0M" still shows the cleaned toast.
			String param = tvCacheSize.getText().toString();

			if (!MyHelper.isEmptyStr(param)) {
				if (param.equals("0M")) {
					MyHelper.ShowToast(SetActivity.this,
							getString(R.string.cache_size0));
				} else {
					MyHelper.ShowToast(SetActivity.this,
							getString(R.string.cache_cleanok));
					tvCacheSize.setText("0M");
				}
			}
			break;
		}
		case R.id.llPrivacy: {
			// A local Intent shadows the inherited field here, with Fpage set to RegisterActivity.
			Intent intent = new Intent();
			intent.setClass(SetActivity.this, H5WebActivity.class);
			intent.putExtra("Fpage", "RegisterActivity");
			startActivity(intent);
			break;
		}
		}
	}

}
