/*
 * Splash screen that waits one second, then opens the tutorial on first run. Otherwise it opens
 * the main page when a ucode is present, or the login page when not, and then closes itself.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;

import com.altalix.zej2.R;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.FirstRunHelper;
import com.altalix.zej2.util.MyHelper;

/**
 * 欢迎页面
 * */
public class WelcomeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcom);
		addActivityList(this);
		showMainPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void showMainPage() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (FirstRunHelper.getIsFirstRun(WelcomeActivity.this,
						Constants.AppName)) {
					// 进入引导页
					MyHelper.showActivity(TutorialActivity.class, true);
				} else {
					// Login state rests only on ucode being non-empty; the token is not checked
					// with the server here.
					if (isLogin(ucode)) {
						// 进入导航页
						MyHelper.showActivity(MainActivity.class, true);
					} else {
						// 进入登录页
						MyHelper.showActivity(LoginActivity.class, true);
					}
				}
				// Finishing after the new page starts keeps this screen out of the back stack.
				WelcomeActivity.this.finish();
			}
		}, 1000);
	}

	/**
	 * 判断当前登录状态
	 * */
	public static boolean isLogin(String ucode) {
		boolean isLogin = false;
		if (!MyHelper.isEmptyStr(ucode)) {
			isLogin = true;
		}
		return isLogin;
	}

}
