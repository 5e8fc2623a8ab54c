package com.altalix.zej2.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.ClockAdapter;
import com.altalix.zej2.adapter.SpinnerAdaptertest;
import com.altalix.zej2.devActivity.HOpendoorActivity;
import com.altalix.zej2.fragment.HomeFragment;
import com.altalix.zej2.fragment.MeFragment;
import com.altalix.zej2.fragment.SmartFragment;
import com.altalix.zej2.fragment.SquareFragment;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.models.RedPointNumberModel;
import com.altalix.zej2.models.ScommlistModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.WindowsManagerHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True only between onResume and onPause.
     */
    public static boolean isForeground = false;
    /**
     * Click handlers call these actions only when they are non-null. A null action makes its click
     * do nothing.
     */
    public static MyAction comAction;
    public static MyAction postAction;
    public static MyAction openAction;
    public static MyAction squareAction;
    public static MyAction addDevAction;

    private int FragmentTag;
    private RadioGroup radioGroup;
    private RadioButton rbHome, rbMe, rbSmart, rbSquare, rbOpen;
    private HomeFragment homeFragment;
    private SmartFragment smartFragment;
    private SquareFragment squareFragment;
    private MeFragment meFragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;

    private RelativeLayout rlMainHead;
    private TextView tvCenter, tvLeft, tvCenter4;
    private ImageView ivAdd, ivBT;
    private FrameLayout flMsg;
    private LinearLayout llCom, llOpen2, tv_square;
    private TextView tvCom, tv_square_text, tv_square_nabla;
    private ImageView ivRed, ivMsgIcon, ivOpenfh;

    /**
     * Reloaded from the DB in onResume and on each red-point broadcast. It may be null when the DB
     * has no entry.
     */
    public static RedPointNumberModel redPointNumberModel;
    private AnimationDrawable mAnimation;


    private Spinner spinner;
    public SpinnerAdaptertest adapter;
    ArrayList<ScommlistModel> list = new ArrayList<ScommlistModel>();
    private ClockAdapter clockAdapter;
    private ArrayList<GetDevListModel> clock_list = new ArrayList<GetDevListModel>();
    private View headLine;
    private TimeThread timeThread;

    /**
     * pos is the current tab: 1 Home, 2 Smart, 3 Square, 4 Me.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CurrentBaseActivity = this;
        // FragmentTag picks the starting tab: 1 Home, 2 Smart, 3 Square, 4 Me, 5 Home with rbOpen
        // checked. A missing extra gives 0, which falls to the default Home tab.
        FragmentTag = getIntent().getIntExtra("FragmentTag", 0);
        addActivityList(this);
        // initEvent runs after initView, so the setChecked calls in initView's switch reach no
        // listener. Each case therefore sets pos, the header and the fragment itself.
        initView();
        initEvent();
        registerBoradcastReceiver();
        timeThread = new TimeThread();
        timeThread.start();
        clockAdapter = new ClockAdapter(this, clock_list);
    }

    /**
     * 每100毫秒轮询一次 OPEN_WAY2，为2时通知主线程切换到智能页
     */
    class TimeThread extends Thread {
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(100);
                    // checklock touches views, so the poll only posts message 1 to mHandler on the
                    // main thread. OPEN_WAY2 is reset to 1 only when that message is handled.
                    // Polls in between still see 2 and can queue more messages, each running
                    // checklock again.
                    if (Constants.OPEN_WAY2 == 2) {
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            } while (true);
        }
    }

    ;


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    checklock();
                    // Resetting OPEN_WAY2 to 1 after checklock stops the poll from triggering
                    // again until something sets it back to 2.
                    Constants.OPEN_WAY2 = 1;
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        clockAdapter.unregBroadcast();
        timeThread.interrupt();
        mHandler.removeCallbacksAndMessages(null);
        if (mAnimation != null) {
            mAnimation.stop();
            mAnimation = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        redPointSate();
        // This flag is not cleared here, so while it stays true every resume jumps back to the
        // Smart tab.
        if (Constants.ISREFRESHDEVFORBINDRESULT) {
            // If Smart is not yet checked, this setChecked also runs the listener's Smart branch.
            // The explicit calls that follow then repeat the switch, which covers the case where
            // Smart was already checked.
            rbSmart.setChecked(true);
            pos = 2;
            setHead_Smart();
            hideAllFragments();
            setSmartFragment();
        }
    }

    /**
     * The red dot is hidden only when all three counters are zero. If the DB returns no model, the
     * dot keeps its current visibility.
     */
    private void redPointSate() {
        redPointNumberModel = dbDao.getRedPointNumberModel(ucode);
        if (redPointNumberModel != null) {
            //不显示小红点
            if (redPointNumberModel.sysMsgNumber == 0 && redPointNumberModel.bbsComtNumber == 0 && redPointNumberModel.bbsUpNumber == 0) {
                ivRed.setVisibility(View.GONE);
            } else {
                ivRed.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initEvent() {
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

        tvLeft.setOnClickListener(this);
        llCom.setOnClickListener(this);
        flMsg.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivOpenfh.setOnClickListener(this);
        llOpen2.setOnClickListener(this);
        tv_square.setOnClickListener(this);

    }

    private void initView() {
        //悬浮按钮
        llOpen2 = (LinearLayout) findViewById(R.id.llOpen2);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rbHome = (RadioButton) findViewById(R.id.rbHome);
        rbSmart = (RadioButton) findViewById(R.id.rbSmart);
        rbSquare = (RadioButton) findViewById(R.id.rbSquare);
        rbMe = (RadioButton) findViewById(R.id.rbMe);
        rbOpen = (RadioButton) findViewById(R.id.rbOpen);
        homeFragment = new HomeFragment();
        smartFragment = new SmartFragment();
        squareFragment = new SquareFragment();
        meFragment = new MeFragment();
        fragmentManager = getSupportFragmentManager();
        //开门控件
        ivOpenfh = (ImageView) findViewById(R.id.ivOpenfh);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvCenter = (TextView) findViewById(R.id.tvCenter);
        flMsg = (FrameLayout) findViewById(R.id.flMsg);
        ivRed = (ImageView) findViewById(R.id.ivRed);
        llCom = (LinearLayout) findViewById(R.id.llCom);
        tvCom = (TextView) findViewById(R.id.tvCom);
        tvCenter4 = (TextView) findViewById(R.id.tvCenter4);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivBT = (ImageView) findViewById(R.id.ivBT);
        headLine = (View) findViewById(R.id.headLine);
        rlMainHead = (RelativeLayout) findViewById(R.id.rlMainHead);
        ivMsgIcon = (ImageView) findViewById(R.id.ivMsgIcon);

        spinner = (Spinner) findViewById(R.id.spinner);
        tv_square = (LinearLayout) findViewById(R.id.tv_square);
        tv_square_text = (TextView) findViewById(R.id.tv_square_text);
        tv_square_nabla = (TextView) findViewById(R.id.tv_square_nabla);

        switch (FragmentTag) {
            case 1:
                rbHome.setChecked(true);
                pos = 1;
                setHead_Home();
                hideAllFragments();
                setHomeFragment();
                break;
            case 2:
                rbSmart.setChecked(true);
                pos = 2;
                setHead_Smart();
                hideAllFragments();
                setSmartFragment();
                break;
            case 3:

                rbSquare.setChecked(true);
                pos = 3;
                setHead_Square();
                hideAllFragments();
                setSquareFragment();
                break;
            case 5:
                rbOpen.setChecked(true);
                pos = 1;
                setHead_Home();
                hideAllFragments();
                setHomeFragment();
                break;
            case 4:
                rbMe.setChecked(true);
                pos = 4;
                setHead_Me();
                hideAllFragments();
                setMeFragment();
                break;
            default:

                rbHome.setChecked(true);
                pos = 1;
                setHead_Home();
                hideAllFragments();
                setHomeFragment();

                break;
        }
    }


    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId) {

                case R.id.rbHome:
                    pos = 1;
                    setHead_Home();
                    hideAllFragments();
                    setHomeFragment();
                    break;

                case R.id.rbSmart:
                    pos = 2;
                    setHead_Smart();
                    hideAllFragments();
                    setSmartFragment();
                    // In prefs "is", "isfer" defaults to true, which means the guide has never
                    // been shown. It is set to false with a synchronous commit before the guide is
                    // posted, so it is shown only once.
                    SharedPreferences shared = MainActivity.this.getSharedPreferences("is", MODE_PRIVATE);
                    boolean isfer = shared.getBoolean("isfer", true);
                    SharedPreferences.Editor editor = shared.edit();
                    if (isfer) {
                        // 第一次
                        editor.putBoolean("isfer", false);
                        editor.commit();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                LogHelper.i("TAG", "首次启动11111");
                                showGuide(R.layout.layout_guide_dev);
                            }
                        }, 200);
                    }

                    break;
                case R.id.rbSquare:
                    pos = 3;
                    setHead_Square();
                    hideAllFragments();
                    setSquareFragment();
                    break;

                case R.id.rbMe:
                    pos = 4;
                    setHead_Me();
                    hideAllFragments();
                    setMeFragment();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCom:
                if (comAction != null) {
                    comAction.OnAction();
                }
                break;
            case R.id.ivAdd:
                if (addDevAction != null) {
                    addDevAction.OnAction();
                }
                break;
            case R.id.ivOpenfh:
                // This clears the single-lock selection that cItemBleClick sets, so the door
                // screen does not reuse a lock picked earlier.
                Constants.DOOPENLOCK_ONLYCLOCK = false;
                Constants.DOOPENLOCK_ONLYCLOCKQR = "";
                MyHelper.showActivity(HOpendoorActivity.class, true);
                break;
            case R.id.flMsg:
                intent.setClass(MainActivity.this, AlertMsgNoticeActivity.class); // 表头消息通知
                Bundle bundle = new Bundle();
                bundle.putSerializable("RedPointNumberModel", redPointNumberModel);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tvLeft:
                // tvLeft is visible only in the Square header, and its click reaches postAction
                // only while pos is 3.
                if (pos == 3) {
                    if (postAction != null) {
                        postAction.OnAction();
                    }
                }
                break;
            case R.id.llOpen2:
                // With OPEN_WAY 1, the floating button opens the default door kept in prefs
                // "position". A "status" of 1 means a default is set, and "position" is handed to
                // openAction. Any other OPEN_WAY opens the door screen with no preselected lock.
                if (Constants.OPEN_WAY == 1) {
                    SharedPreferences sp1 = getSharedPreferences("position", MODE_PRIVATE);
                    int position1 = sp1.getInt("position", 0);
                    int stauts = sp1.getInt("status", 0);
                    Log.i("TAG", "stauts" + stauts);
                    if (stauts == 1) {
                        if (openAction != null) {
                            openAction.OnAction(position1);
                        }
                    } else {
                        MyHelper.ShowToast(MainActivity.this, "您还没有设置默认门禁");
                    }
                } else {
                    Constants.DOOPENLOCK_ONLYCLOCK = false;
                    Constants.DOOPENLOCK_ONLYCLOCKQR = "";
                    MyHelper.showActivity(HOpendoorActivity.class, true);
                }
                break;
            case R.id.tv_square:
                if (squareAction != null) {
                    squareAction.OnAction();
                }
                break;
        }
    }

    public void checklock() {
        // rbSmart.setChecked(true) fires onCheckedChangeListener only when Smart was not already
        // checked. That listener sets pos to 2, shows the Smart fragment and runs the same
        // first-time guide check. Since it clears "isfer" first, the check below finds false and
        // the guide appears once.
        rbSmart.setChecked(true);
        setHead_Smart();
        hideAllFragments();
        setSmartFragment();
        SharedPreferences shared = MainActivity.this.getSharedPreferences("is", MODE_PRIVATE);
        boolean isfer = shared.getBoolean("isfer", true);
        SharedPreferences.Editor editor = shared.edit();
        if (isfer) {
            // 第一次
            editor.putBoolean("isfer", false);
            editor.commit();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LogHelper.i("TAG", "首次启动222222");
                    showGuide(R.layout.layout_guide_dev);
                }
            }, 200);

        }
    }

    public void setComText(String comText) {
        tvCom.setText(comText);

    }

    public void setSquareText(String squareText) {
        tv_square_text.setText(squareText);

    }

    private void setHead_Square() {
        rlMainHead.setBackgroundColor(getResources().getColor(R.color.white));
        headLine.setVisibility(View.VISIBLE);
        ivRed.setImageResource(R.drawable.round_red_point);//小红点
        ivMsgIcon.setImageResource(R.drawable.headmsg_icon_black);
        llCom.setVisibility(View.GONE);
        tvLeft.setVisibility(View.VISIBLE);
        tvCenter.setVisibility(View.GONE);
        ivAdd.setVisibility(View.GONE);
        ivBT.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);

        tv_square.setVisibility(View.VISIBLE);
        tv_square_nabla.setVisibility(View.VISIBLE);
    }

    private void setHead_Smart() {
        rlMainHead.setBackgroundColor(getResources().getColor(R.color.white));
        headLine.setVisibility(View.VISIBLE);
        tvCenter.setTextColor(getResources().getColor(R.color.black)); //文字改为黑色
        ivRed.setImageResource(R.drawable.round_red_point);
        ivMsgIcon.setImageResource(R.drawable.headmsg_icon_black);
        ivAdd.setVisibility(View.GONE);
        ivBT.setVisibility(View.VISIBLE);
        llCom.setVisibility(View.GONE);
        tvLeft.setVisibility(View.GONE);
        tvCenter.setVisibility(View.VISIBLE);
        tvCenter.setText(R.string.foot_2);
        tv_square.setVisibility(View.GONE);
        tv_square_nabla.setVisibility(View.GONE);
        //蓝牙图标
        ivBT.setVisibility(View.VISIBLE);
        if (bluetoothUtil.isBluetoothEnabled()) {//开启
            //开启时，设置闪烁动画
            ivBT.setVisibility(View.VISIBLE);
            setBTAnim();
            ivBT.setImageDrawable(mAnimation);
            if (mAnimation != null && !mAnimation.isRunning()) {
                mAnimation.start();
            }
        } else {
            ivBT.setVisibility(View.GONE);
        }
    }


    private void setHead_Home() {
        rlMainHead.setBackgroundColor(getResources().getColor(R.color.elvtougreen));
        headLine.setVisibility(View.GONE);
        tvCenter.setTextColor(getResources().getColor(R.color.white)); //文字改为白色
        ivRed.setImageResource(R.drawable.round_white_point);
        ivMsgIcon.setImageResource(R.drawable.headmsg_icon);
        llCom.setVisibility(View.VISIBLE);
        tvLeft.setVisibility(View.GONE);
        tvCenter.setVisibility(View.GONE);
        ivAdd.setVisibility(View.GONE);
        ivBT.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        tv_square.setVisibility(View.GONE);
        tv_square_nabla.setVisibility(View.GONE);
    }

    private void setHead_Me() {
        rlMainHead.setBackground(getResources().getDrawable(R.drawable.mfme_head_bg));
        headLine.setVisibility(View.GONE);
        tvCenter.setTextColor(getResources().getColor(R.color.white)); //文字改为白色
        ivRed.setImageResource(R.drawable.round_white_point);
        ivMsgIcon.setImageResource(R.drawable.headmsg_icon);
        llCom.setVisibility(View.GONE);
        tvLeft.setVisibility(View.GONE);
        tvCenter.setVisibility(View.VISIBLE);
        tvCenter.setText(R.string.foot_4);
        ivAdd.setVisibility(View.GONE);
        ivBT.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        tv_square.setVisibility(View.GONE);
        tv_square_nabla.setVisibility(View.GONE);
    }

    //引导页动画
    private void showGuide(int res) {
        WindowsManagerHelper dw = new WindowsManagerHelper(this);
        dw.display(res);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, the receiver stays active while the
     * activity is paused.
     */
    public void registerBoradcastReceiver() {
        // 注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        myIntentFilter.addAction("com.altalix.zej2.JPUSH_MAKEREDPOINT_SHOW");
        myIntentFilter.addAction("com.altalix.elvt.bleutil.userconfirmed");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields ERROR, which matches no case in checkBTState, so nothing
                // changes.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                checkBTState(state);
            }
            // A user-confirmed broadcast switches to the Smart tab the same way the OPEN_WAY2 poll
            // does.
            if (action.equals("com.altalix.elvt.bleutil.userconfirmed")) {
                checklock();
            } else {
                // A push only ever shows the dot, never hides it. It reloads redPointNumberModel
                // so flMsg passes the new counts on.
                if (action.equals("com.altalix.zej2.JPUSH_MAKEREDPOINT_SHOW")) {
                    redPointNumberModel = dbDao.getRedPointNumberModel(ucode);
                    if (ivRed.getVisibility() == View.GONE) {
                        ivRed.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


    };

    /**
     * Only STATE_OFF and STATE_ON are handled. The turning-on and turning-off states fall through
     * with no change.
     */
    private void checkBTState(int state) {

        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                LogHelper.i("BT-STATE_OFF", "STATE_OFF 手机蓝牙关闭");
                // 停止服务
                stopServer();
                ivBT.setVisibility(View.GONE);
                break;
            case BluetoothAdapter.STATE_ON:
                LogHelper.i("BT-STATE_ON", "STATE_ON 手机蓝牙开启");
                //开启时，设置闪烁动画
                ivBT.setVisibility(View.VISIBLE);
                setBTAnim();
                ivBT.setImageDrawable(mAnimation);
                if (mAnimation != null && !mAnimation.isRunning()) {
                    mAnimation.start();
                }
                break;
        }
    }


    /**
     * Two 500 ms frames on a loop make the icon blink once per second. Each call replaces
     * mAnimation, so callers must set it on ivBT and start it afterwards, and onDestroy stops only
     * the latest one.
     */
    private void setBTAnim() {
        mAnimation = new AnimationDrawable();
        mAnimation.addFrame(getResources().getDrawable(R.drawable.bt_off), 500);
        mAnimation.addFrame(getResources().getDrawable(R.drawable.bt_on), 500);
        mAnimation.setOneShot(false);
    }

    private static Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * A second Back press within 2000 ms of the first exits the app. The Timer clears isExit after
     * that window, so a later press starts the count again.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            // All tracked activities are closed first, then System.exit(0) ends the process.
            application.removeAllActivity();
            System.exit(0);
        }
    }

    /**
     * Each fragment is hidden in its own committed transaction. Afterwards fragmentTransaction
     * refers to the last of these, already committed, or is unchanged if there were no fragments.
     */
    private void hideAllFragments() {
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.hide(fragment);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * The tag lookup makes sure homeFragment is added to R.id.linearlayout at most once; later
     * switches only show it. The tag here must match the tag passed to add. The same rule holds in
     * the other set*Fragment methods.
     */
    protected void setHomeFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag("homeFragment") != null) {
            fragmentTransaction.show(homeFragment);
        } else {
            fragmentTransaction.add(R.id.linearlayout, homeFragment, "homeFragment");
        }
        fragmentTransaction.commit();
    }

    protected void setSmartFragment() {

        fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag("smartFragment") != null) {
            fragmentTransaction.show(smartFragment);

        } else {
            fragmentTransaction.add(R.id.linearlayout, smartFragment, "smartFragment");

        }
        fragmentTransaction.commit();
    }

    protected void setSquareFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag("squareFragment") != null) {
            fragmentTransaction.show(squareFragment);
        } else {
            fragmentTransaction.add(R.id.linearlayout, squareFragment, "squareFragment");
        }
        fragmentTransaction.commit();
    }

    protected void setMeFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag("meFragment") != null) {
            fragmentTransaction.show(meFragment);
        } else {
            fragmentTransaction.add(R.id.linearlayout, meFragment, "meFragment");
        }
        fragmentTransaction.commit();
    }

    /**
     * position must be a valid index into clock_list. This sets ONLYCLOCK with that entry's qrcode
     * and ceid before opening the door screen, so the screen targets that one lock.
     */
    private void cItemBleClick(int position) {
        Constants.DOOPENLOCK_ONLYCLOCK = true;
        Constants.DOOPENLOCK_ONLYCLOCKQR = clock_list.get(position).qrcode;
        Constants.DOOPENLOCK_CEID = clock_list.get(position).ceid;
        MyHelper.showActivity(HOpendoorActivity.class, true);
    }

    /**
     * 发送指定 action 的广播
     *
     * @param ctx
     * @param msg 广播的 action
     */
    public void SendBroadcast(Context ctx, String msg) {
        // The broadcast carries only the action, with no extras.
        Intent intent = null;
        intent = new Intent();
        intent.setAction(msg);
        ctx.sendBroadcast(intent);

    }

}
