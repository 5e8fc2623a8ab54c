/*
 * Runs the manual door-opening screen. On each resume it loads the bound locks, and if there are
 * any and Bluetooth is on, it sets the shared open-lock flags, starts the server and shows a
 * rotating scan image. A Timer task fires after Constants.dialogDelayTime seconds. If no lock was
 * scanned, it stops the server and posts to the main-thread handler, which offers a rescan that
 * arms the same timeout again. A receiver follows Bluetooth state and closes the screen on the
 * open-lock success broadcast. onDestroy cancels the timer, pending handler work and the receiver,
 * and clears Constants.DOOPENLOCK.
 */
package com.altalix.zej2.devActivity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.application.MyApplication;
import com.altalix.zej2.ble.BluetoothUtil;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 需要手动点击开锁
 * 主页开门界面
 */
public class HOpendoorActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle, tvRefreshDev;
    private ImageView ivBack, ivScan;
    private LinearLayout llScan, viewBindNull;
    private Button btnAdd;
    /**
     * scanDialog is the rescan prompt and btn1BackDialog the turn-on-Bluetooth prompt. Both are
     * rebuilt on each use and kept so they can be checked for showing and dismissed.
     */
    private Btn2BackDialog scanDialog, btn1BackDialog;
    private Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hopendoor);
        // Set before any dialog is built, because every dialog here takes CurrentBaseActivity as
        // its context.
        CurrentBaseActivity = this;
        addActivityList(this);

        initView();
        initEvent();
        // The receiver is registered here and unregistered in onDestroy, so it listens for the
        // whole life of the activity, not only while it is in the foreground.
        registerBro();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.open_door);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvRefreshDev = (TextView) findViewById(R.id.tvRefreshDev);
        ivScan = (ImageView) findViewById(R.id.ivScan);
        llScan = (LinearLayout) findViewById(R.id.llScan);

        viewBindNull = (LinearLayout) findViewById(R.id.viewBindNull);
        btnAdd = (Button) findViewById(R.id.btnAdd);
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnAdd:
                MyHelper.showActivity(Bind2SelectTypeActivity.class, true);
                finish();
                break;
        }
    }

    /**
     * 蓝牙状态变化广播
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two actions are registered, so any action other than the state change is
            // BLUETOOTH_OPENLOCK_SUCCESS.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                checkBTState(blueState);
            } else {
                // 门已打开，本次开门结束
                finish();
            }
        }
    };

    private void registerBro() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothUtil.BLUETOOTH_OPENLOCK_SUCCESS);
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * 检查蓝牙功能是否打开
     */
    private void checkBTState(int blueState) {
        // Only the final OFF and ON states act. TURNING_ON, TURNING_OFF and the ERROR default fall
        // through with no effect.
        switch (blueState) {
            case BluetoothAdapter.STATE_OFF:
                LogHelper.i("YAG", "222");
                // Scanning cannot go on without Bluetooth, so the server is stopped before the
                // user is asked to turn it on.
                stopServer();
                turnBtDialog();
                break;
            case BluetoothAdapter.STATE_ON:
                if (btn1BackDialog != null && btn1BackDialog.isDialogShow())
                    btn1BackDialog.dismiss();
                if (!MyApplication.Instance.isBLEServiceRunning()) {
                    initScan();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not just the first, so each return to the screen restarts the
        // server and replaces the pending timeout task.
        initScan();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The method returns false for every key, so no key is reported as consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (scanDialog != null && scanDialog.isDialogShow())
                scanDialog.dismiss();
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops any pending scan timeout. Clearing the handler removes queued
        // prompt messages and the delayed animation start, so none of them runs after the activity
        // is destroyed.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(broadcastReceiver);
        // DOOPENLOCK is a shared static flag set in initScan. It is reset here so it does not stay
        // true after this screen closes.
        Constants.DOOPENLOCK = false;

        if (animation != null) {
            animation.cancel();
        }
    }

    /**
     * 开始扫描绑定的所有锁
     */
    private void initScan() {
        // A null or empty lock list shows the empty view and starts no server or timeout.
        bluetoothUtil.myLocks = getMyLocks();
        if (bluetoothUtil.myLocks == null) {
            setNoDevView();
        } else {
            if (bluetoothUtil.myLocks.size() > 0) {
                if (!bluetoothUtil.isBluetoothEnabled()) {
                    turnBtDialog();
                } else {
                    Constants.DOOPENLOCK = true;
                    Constants.ISAUTOMATIC = false;
                    startServer();

                    setDevView();

                    // A TimerTask can be scheduled only once, so the earlier task is cancelled and
                    // a fresh one is made. With dialogDelayTime 10, for example, the check runs 10
                    // 000 ms later.
                    if (scanTimeoutTask != null)
                        scanTimeoutTask.cancel();
                    timer.schedule(scanTimeoutTask = new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the Timer thread, so the prompt is requested through
                            // handler message 1 rather than built here. It is skipped when a lock
                            // was scanned or Bluetooth went off, since the state receiver then
                            // shows its own dialog.
                            if (!Constants.DOALONELOCK_SCANED) {
                                stopServer();
                                if (bluetoothUtil.isBluetoothEnabled())
                                    handler.sendEmptyMessage(1);
                            }
                        }
                    }, Constants.dialogDelayTime * 1000);
                }
            } else
                setNoDevView();
        }
    }

    /**
     * One Timer thread serves the first timeout and every rescan timeout. scanTimeoutTask holds
     * the latest task so it can be cancelled before a new one is scheduled.
     */
    Timer timer = new Timer();
    private TimerTask scanTimeoutTask;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Messages 1 and 2 differ only in which timeout sent them; both show the same
                // prompt.
                case 1:// 首次扫描超时
                    rescanDialog();
                    break;
                case 2:// 重新扫描超时
                    rescanDialog();
                    break;
            }
        }
    };

    private void rescanDialog() {
        // A prompt is built only when none exists or the last one is no longer showing, so
        // repeated timeouts do not stack prompts.
        if (scanDialog != null) {
            if (!scanDialog.isDialogShow())
                showRescanDialog();
        } else
            showRescanDialog();
    }

    private void showRescanDialog() {
        scanDialog = new Btn2BackDialog(CurrentBaseActivity);
        scanDialog.setKeyBackInuse();
        scanDialog.setDialogContent(getString(R.string.rescanbt_title), getString(R.string.rescanbt_button), getString(R.string.cancel));
        scanDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDialog.dismiss();
                finish();
            }
        });
        scanDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDialog.dismiss();
                // The left button restarts the server and arms a timeout that reports with message
                // 2, so a failed rescan brings the same prompt back.
                startServer();
                if (scanTimeoutTask != null)
                    scanTimeoutTask.cancel();
                timer.schedule(scanTimeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (!Constants.DOALONELOCK_SCANED) {
                            stopServer();
                            if (bluetoothUtil.isBluetoothEnabled())
                                handler.sendEmptyMessage(2);
                        }
                    }
                }, Constants.dialogDelayTime * 1000);
            }
        });
    }

    private void turnBtDialog() {
        btn1BackDialog = new Btn2BackDialog(CurrentBaseActivity);
        btn1BackDialog.setKeyBackInuse();
        btn1BackDialog.setDialogContent(getString(R.string.turnbt_title), getString(R.string.turnbt_button), getString(R.string.cancel));
        btn1BackDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn1BackDialog.dismiss();
                // Once Bluetooth is turned on in settings, the ON broadcast dismisses this dialog
                // if it is still showing and rescans.
                openSetting();
            }
        });
        btn1BackDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn1BackDialog.dismiss();
                CurrentBaseActivity.finish();
            }
        });
    }

    private void setNoDevView() {
        viewBindNull.setVisibility(View.VISIBLE);
        tvRefreshDev.setVisibility(View.GONE);
        llScan.setVisibility(View.GONE);
    }

    private void setDevView() {
        viewBindNull.setVisibility(View.GONE);
        llScan.setVisibility(View.VISIBLE);
        // The animation is loaded now but started 400 ms later through the handler, so onDestroy
        // drops the start if the screen closes first. The linear interpolator keeps the rotation
        // speed constant.
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                ivScan.startAnimation(animation);
            }
        }, 400);
    }
}
