/*
 * Shows the unlock screen for a connected lock, named in the hint when a lock name is set. A tap
 * on the icon broadcasts the user's confirmation and starts a waiting animation. The open-lock
 * success and fail broadcasts then pick the result image and animation and close the page two
 * seconds later. Closing by button or back key, or letting the 10-second timeout run out before
 * confirming, broadcasts a disconnect request with state 6. The open-lock fields in Constants are
 * read on success and reset when the page is destroyed.
 */
package com.altalix.zej2.devActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.umeng.analytics.MobclickAgent;

public class OpenActivity extends BaseActivity implements View.OnClickListener {

	private Animation anim;
	private ImageView ivDelete, ivIcon;

	private TextView tvConHint;

	/**
	 * Milliseconds before the unconfirmed page closes itself: 10000 ms = 10 s.
	 */
	private int delayTime = 10000;

	/**
	 * isUserConfirm is set by tapping the icon and isDelete by the close button or back key; the
	 * timeout runnable checks both, so it does nothing once either is set.
	 */
	private boolean isUserConfirm, isDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open);
		Constants.ISSHOWOPENPAGE = false;
		initView();
		// Registration here is paired with unregisterReceiver in onDestroy, so the two must stay
		// together.
		registerBoradcastReceiver();
		initEvent();

	}

	private void initEvent() {
		ivIcon.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
	}

	private void initView() {
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		tvConHint = (TextView) findViewById(R.id.tvConHint);
		ivIcon = (ImageView) findViewById(R.id.ivIcon);

		// Only when a lock name is known is the {lockName} placeholder filled in; otherwise the
		// layout's own hint text stays.
		if (!MyHelper.isEmptyStr(Constants.CONNECTLOCKNAME)) {
			String tips = getString(R.string.open_connect_lockname);
			tips = tips.replace("{lockName}", Constants.CONNECTLOCKNAME);
			tvConHint.setText(tips);
		}

		ivIcon.setClickable(true);

		// Timeout path: it closes the page and asks for a disconnect only if the user neither
		// confirmed nor closed the page within delayTime.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isUserConfirm && !isDelete) {
					LogHelper.i("isUserConfirm11", isUserConfirm + "");
					finish();
					overridePendingTransition(0, R.anim.top2b);
					broadcastCmd("com.altalix.elvt.todisconnect", 6);
				}
			}
		}, delayTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivDelete:
			isDelete = true;
			// After confirmation an open is under way, so closing leaves the connection alone and
			// only an unconfirmed close requests a disconnect.
			if (!isUserConfirm) {
				LogHelper.i("isUserConfirm22", isUserConfirm + "");
				broadcastCmd("com.altalix.elvt.todisconnect", 6);
			}
			finish();
			overridePendingTransition(0, R.anim.top2b);
			break;
		case R.id.ivIcon:
			isUserConfirm = true;
			SendBroadcast(OpenActivity.this, "com.altalix.elvt.bleutil.userconfirmed");
			// Making the icon unclickable means the confirmation broadcast goes out once per page.
			ivIcon.setClickable(false);
			ivIcon.setImageResource(R.drawable.open_lock_wait);
			anim = AnimationUtils.loadAnimation(OpenActivity.this, R.anim.open_wait);
			ivIcon.startAnimation(anim);
			break;
		}
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.altalix.elvt.open_lock_success");
		intentFilter.addAction("com.altalix.elvt.open_lock_fail");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.altalix.elvt.open_lock_success")) {
				// The open record goes to the server only in lock-only mode or for data type 1;
				// either way the success animation and delayed close follow.
				if (Constants.DOOPENLOCK_ONLYCLOCK || Constants.DOOPENLOCK_DATATYPE == 1) {
					LogHelper.e("ceid", Constants.DOOPENLOCK_CEID + "");
					int ceid = Constants.DOOPENLOCK_CEID;
					updToserver(ceid);
				}
				openOK();
			} else if (intent.getAction().equals("com.altalix.elvt.open_lock_fail")) {
				openFail();
			}
		}
	};

	private void updToserver(final int ceid) {
		// The timestamp is taken when the success broadcast is handled, before the thread starts,
		// and the network call runs off the main thread with its result only logged.
		final long timestamp = System.currentTimeMillis();

		new Thread() {
			public void run() {
				String result = getServerData.updClockOpenToserver(ucode, ceid, timestamp); // 更新操作记录到服务器

				LogHelper.e("updClockOpenToserver", result);
			};
		}.start();
	}

	/**
	 * Sends an intent carrying only the action, unlike broadcastCmd, which adds the "state" extra.
	 */
	public void SendBroadcast(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

	public void broadcastCmd(String aAction, int state) {
		Intent intent = new Intent(aAction);
		intent.putExtra("state", state);
		sendBroadcast(intent);
	}

	private void openOK() {
		ivIcon.setImageResource(R.drawable.open_lock_ok);
		ivIcon.setClickable(false);
		anim = AnimationUtils.loadAnimation(OpenActivity.this, R.anim.open_rotate);
		ivIcon.startAnimation(anim);
		closePage();
	}

	private void openFail() {
		ivIcon.setImageResource(R.drawable.open_lock_fail);
		ivIcon.setClickable(false);
		anim = AnimationUtils.loadAnimation(OpenActivity.this, R.anim.open_shake_x);
		ivIcon.startAnimation(anim);
		closePage();
	}

	private void closePage() {
		// The 2000 ms delay lets the success or fail animation play before the page finishes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				overridePendingTransition(0, R.anim.top2b);
			}
		}, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held back key acts only once; the handling mirrors the close
		// button.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			isDelete = true;
			LogHelper.i("isUserConfirm33", isUserConfirm + "");
			if (!isUserConfirm) {
				broadcastCmd("com.altalix.elvt.todisconnect", 6);
			}
			finish();
			overridePendingTransition(0, R.anim.top2b);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static open-lock fields are reset so the next unlock page starts without this page's
		// CEID or mode.
		Constants.DOOPENLOCK_ONLYCLOCK = false;
		Constants.DOOPENLOCK_ONLYCLOCKQR = "";
		Constants.DOOPENLOCK_CEID = 0;
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		// Analytics page timing starts in onResume and ends in onPause under the same page name.
		MobclickAgent.onPageStart(getString(R.string.page_manual_unlock));
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getString(R.string.page_manual_unlock));
		super.onPause();
	}
}
