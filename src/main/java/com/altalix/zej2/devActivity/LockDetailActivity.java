/*
 * Shows one lock's detail screen and leads the user to its key, command, authorization, history
 * and admin-password screens, with rename, unbind and a convenient-unlock toggle. onCreate reads
 * the lock id and user id from shared preferences, reads role, owner, online state and toggle
 * state from the launching intent, and loads the cached device record. onResume lays out the views
 * by role and, for admins when a global flag is set, fetches fresh details. The fetch, rename and
 * unbind each run on a worker thread, parse the server reply with Gson and post an integer code to
 * the handler. The handler then updates views or the local database, or finishes the screen, on
 * the main thread. isNeddOnResult records that the caller should be told of a change and becomes
 * RESULT_OK on back.
 */
package com.altalix.zej2.devActivity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.dialog.EditTextDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.ConvenientLockModel;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.models.LockDetailEqModel;
import com.altalix.zej2.models.LockDetailModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.NameHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class LockDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set true between onResume and onPause so other code can check whether this screen is
     * visible; being static, it is shared by every instance.
     */
    public static boolean isForeground = false;

    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivMore;
    private LinearLayout llRename;
    private TextView tvControlName;
    private ImageView ivBattery;
    private TextView tvBattery;
    /**
     * Default text colors of tvBattery, captured in initView so mathBatteryTxtColor can restore
     * them after showing the low-battery red.
     */
    private ColorStateList batteryTxtColors;
    private TextView tvLockName;
    private TextView tvNewBt;
    private TextView tvNewCmd;
    private TextView tvNewRight;
    private LinearLayout llHis;
    private ImageView ivEditImg;
    private ImageView ivIcon;

    private LinearLayout llBt;
    private LinearLayout llCmd;
    private LinearLayout llRight;
    private LinearLayout llUnbind;
    private LinearLayout llCode;

    /**
     * Cached device record for eid, replaced in onCreate and re-read from dbDao before each badge
     * or toggle change; resumeData guards against it being null.
     */
    private GetDevListModel devListModel = new GetDevListModel();
    private LinearLayout llBox;
    private LinearLayout llBattery;

    private ImageView ivConvenient;

    private Btn2BackDialog convenientDialog;
    private Btn2BackDialog unbindDialog;


    private EditTextDialog renameDialog;
    /**
     * Compared with Constants.isAdmin and Constants.isNotAdmin; null, empty or any other value
     * leaves the role-specific layout untouched.
     */
    private String isAdmin;
    private String eid, uid;
    private String lockName;
    private String owner;
    /**
     * Online state from the intent, later overwritten by a server fetch: 0 lets the key, command,
     * authorization and more-menu actions proceed, 1 shows an offline toast, and any other value
     * does nothing. Defaults to 1 when the extra is absent.
     */
    private int eonline;
    /**
     * Convenient-unlock state, compared only with Constants.CONVENIENT_AUTO and
     * CONVENIENT_NOTAUTO; a missing extra gives NOTAUTO.
     */
    private int manualopenlock;
    /**
     * Becomes true after a rename succeeds or when clearing a badge leaves the other two badge
     * flags at -1; both back paths then return RESULT_OK.
     */
    private boolean isNeddOnResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_detail);

        // Registers this screen with the inherited activity tracking before any view work.
        CurrentBaseActivity = LockDetailActivity.this;
        addActivityList(LockDetailActivity.this);

        // Both ids come from shared preferences, not the intent; the EID entry is overwritten
        // again in onDestroy.
        uid = SPHelper.getString(this, Constants.UID, null);
        eid = SPHelper.getString(this, Constants.EID, null);
        isAdmin = getIntent().getStringExtra(Constants.ISADMIN);
        owner = getIntent().getStringExtra(Constants.OWNER);
        eonline = getIntent().getIntExtra(Constants.ISONLINE, 1);
        manualopenlock = getIntent().getIntExtra(Constants.ISMANUALOPENLOCK, Constants.CONVENIENT_NOTAUTO);

        // dbDao is inherited; the record it returns drives the badge dots drawn in resumeData.
        devListModel = dbDao.getDev(eid);

        // initView must run before initEvent and before the resumeData call in onResume, since
        // both use the view fields it assigns.
        initView();
        initEvent();

    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getString(R.string.page_lock_detail));
        super.onResume();
        isForeground = true;

        // Runs on every resume, so the toggle icon, badges and role layout are redrawn from the
        // current field values.
        resumeData();
        if (!MyHelper.isEmptyStr(isAdmin) && isAdmin.equals(Constants.isAdmin) && Constants.ISLOCKDETAILRESUME) {
            // The global flag is cleared before the network check, so only the first resume after
            // other code sets it can trigger a request; with no network the flag is still cleared
            // and no later resume retries.
            Constants.ISLOCKDETAILRESUME = false;
            if (!NetworkStatusHelper.IsNetworkAvailable(LockDetailActivity.this)) {
                MyHelper.ShowToast(LockDetailActivity.this, getString(R.string.check_network));
            } else {
                initData();
            }
        }
    }


    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getString(R.string.page_lock_detail));
        super.onPause();
        isForeground = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Replaces the lock id stored under Constants.EID, which onCreate read, with an empty
        // string once this screen is destroyed.
        SPHelper.putString(this, Constants.EID, "");
    }

    /**
     * Draws the toggle icon from manualopenlock, then applies the role layout. Admins get badge
     * dots from devListModel, where 1 shows a dot and any other value hides it. When owner equals
     * uid they also get the history, key, command and authorization entries; other admins lose the
     * authorization entry. Non-admins see only the unbind entry plus the reduced layout. An empty
     * owner skips the entry layout.
     */
    private void resumeData() {

        //判断当前锁定框中数据

        if (manualopenlock == Constants.CONVENIENT_AUTO) {
            ivConvenient.setImageResource(R.drawable.entrust_open);
        } else if (manualopenlock == Constants.CONVENIENT_NOTAUTO) {
            ivConvenient.setImageResource(R.drawable.entrust_close);
        }


        if (!MyHelper.isEmptyStr(isAdmin)) {
            if (isAdmin.equals(Constants.isAdmin)) {
                tvTitle.setText(R.string.lock_detail);

                if (devListModel != null) {
                    // 设置锁定框数据角标
                    int new_btkey = devListModel.new_btkey;
                    if (new_btkey == 1) {
                        tvNewBt.setVisibility(View.VISIBLE);
                    } else {
                        tvNewBt.setVisibility(View.GONE);
                    }
                    int new_cmdkey = devListModel.new_cmdkey;
                    if (new_cmdkey == 1) {
                        tvNewCmd.setVisibility(View.VISIBLE);
                    } else {
                        tvNewCmd.setVisibility(View.GONE);
                    }
                    int new_empower = devListModel.new_empower;
                    if (new_empower == 1) {
                        tvNewRight.setVisibility(View.VISIBLE);
                    } else {
                        tvNewRight.setVisibility(View.GONE);
                    }
                }

                if (!MyHelper.isEmptyStr(owner)) {
                    if (owner.equals(uid)) {
                        setBtnShow(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
                    } else {
                        setBtnShow(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);

                        // The authorization entry is hidden for non-owners, so its pending badge
                        // flag is set to -1 and saved here instead of on click.
                        if (devListModel != null && devListModel.new_empower == 1) {
                            devListModel.new_empower = -1;
                            dbDao.updDevModel(devListModel);
                        }
                    }
                }
            } else if (isAdmin.equals(Constants.isNotAdmin)) {
                tvTitle.setText(R.string.lock_bt);
                setBtnShow(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                setOnlyBtUserView();
            }
        }
    }

    /**
     * Strips admin controls for a key-only user: no more menu, no rename, no box or battery rows,
     * and the lock image gets a 20 px top and 40 px bottom margin with a different drawable.
     */
    private void setOnlyBtUserView() {
        ivMore.setVisibility(View.GONE);
        llRename.setEnabled(false);
        ivEditImg.setVisibility(View.GONE);
        llBox.setVisibility(View.GONE);
        llBattery.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 40);
        ivIcon.setLayoutParams(lp);
        ivIcon.setImageResource(R.drawable.lock_detail2);
    }

    /**
     * Binds every view field; ivMore is made visible here and hidden again only by
     * setOnlyBtUserView.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivMore = (ImageView) findViewById(R.id.ivMore);
        ivMore.setVisibility(View.VISIBLE);
        llRename = (LinearLayout) findViewById(R.id.llRename);
        tvControlName = (TextView) findViewById(R.id.tvControlName);
        ivBattery = (ImageView) findViewById(R.id.ivBattery);
        tvBattery = (TextView) findViewById(R.id.tvBattery);
        batteryTxtColors = tvBattery.getTextColors();
        tvLockName = (TextView) findViewById(R.id.tvLockName);
        tvNewBt = (TextView) findViewById(R.id.tvNewBt);
        tvNewCmd = (TextView) findViewById(R.id.tvNewCmd);
        tvNewRight = (TextView) findViewById(R.id.tvNewRight);
        llHis = (LinearLayout) findViewById(R.id.llHis);
        ivEditImg = (ImageView) findViewById(R.id.ivEditImg);
        llBt = (LinearLayout) findViewById(R.id.llBt);
        llCmd = (LinearLayout) findViewById(R.id.llCmd);
        llRight = (LinearLayout) findViewById(R.id.llRight);
        llUnbind = (LinearLayout) findViewById(R.id.llUnbind);
        llCode = (LinearLayout) findViewById(R.id.llCode);
        ivConvenient = (ImageView) findViewById(R.id.ivConvenient);
        llBox = (LinearLayout) findViewById(R.id.llBox);
        llBattery = (LinearLayout) findViewById(R.id.llBattery);

        ivIcon = (ImageView) findViewById(R.id.ivIcon);
    }

    /**
     * Set by showPopView; the llModifyPwd and llUnBindPop click cases read popupWindow, which is
     * set because those rows only exist inside the popup view.
     */
    PopupWindow popupWindow;
    View popview;
    LinearLayout llModifyPwd;
    LinearLayout llUnBindPop;

    /**
     * Inflates the more menu and anchors it below ivMore. A new PopupWindow is built on each call,
     * so the isShowing check finds it hidden and shows it. The touch interceptor dismisses on
     * ACTION_OUTSIDE and consumes that event. Both menu rows send clicks to this activity's
     * onClick.
     */
    private void showPopView() {
        popview = LayoutInflater.from(this).inflate(R.layout.layout_pop_lockdetail, null);
        popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow可点击
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        //设置popupWindow外部可点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(ivMore);
        }

        // 点击外部时关闭popupWindow
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        llUnBindPop = (LinearLayout) popview.findViewById(R.id.llUnBindPop);
        llUnBindPop.setOnClickListener(this);
        llModifyPwd = (LinearLayout) popview.findViewById(R.id.llModifyPwd);
        llModifyPwd.setOnClickListener(this);
    }

    /**
     * Every clickable view funnels into onClick, which switches on the view id.
     */
    private void initEvent() {
        ivMore.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llRename.setOnClickListener(this);
        llHis.setOnClickListener(this);
        llBt.setOnClickListener(this);
        llCmd.setOnClickListener(this);
        llRight.setOnClickListener(this);
        llUnbind.setOnClickListener(this);
        llCode.setOnClickListener(this);
        ivConvenient.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. The key, command and authorization cases need eonline 0. Each
     * re-reads the device record, and if its own badge flag is 1 it sets the flag to -1 and saves
     * it. It then checks the other two flags and opens the target screen with a myPageTag extra on
     * the inherited intent.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivBack:
                // The same RESULT_OK rule is applied in onKeyDown for the hardware back key.
                if (isNeddOnResult) {
                    setResult(RESULT_OK);
                }
                LockDetailActivity.this.finish();
                break;

            case R.id.ivConvenient:
                // 设置状态并保存
                if (manualopenlock == Constants.CONVENIENT_AUTO) {
                    ivConvenient.setImageResource(R.drawable.entrust_close);
                    manualopenlock = Constants.CONVENIENT_NOTAUTO;
                    setConvenient(manualopenlock);
                } else if (manualopenlock == Constants.CONVENIENT_NOTAUTO) {
                    ivConvenient.setImageResource(R.drawable.entrust_open);
                    manualopenlock = Constants.CONVENIENT_AUTO;
                    setConvenient(manualopenlock);


                    // The reminder preference is per lock (eid plus a fixed suffix) and is set
                    // true only by the reminder dialog's left button. Until that happens for this
                    // lock, every switch to auto builds the dialog again.
                    boolean isNotRemain = SPHelper.getBoolean(LockDetailActivity.this, eid + "convenientNotRemain", false);
                    if (!isNotRemain) {
                        showConvenientDialog();
                    }
                }
                break;


            case R.id.ivMore:

                if (eonline == 0) {
                    showPopView();
                } else if (eonline == 1) {
                    MyHelper.ShowToast(LockDetailActivity.this, getString(R.string.lock_offline));
                }
                break;
            case R.id.llBt:
                if (eonline == 0) {
                    intent.setClass(LockDetailActivity.this, BTKeyActivity.class);

                    devListModel = dbDao.getDev(eid);
                    // 点击条目数据角标消失
                    int new_btkey = devListModel.new_btkey;
                    if (new_btkey == 1) {
                        devListModel.new_btkey = -1;
                        dbDao.updDevModel(devListModel);
                        // Example: flags bt 1, cmd -1, empower -1 give bt -1, so all three are -1
                        // and isNeddOnResult becomes true. With cmd still 1 the flag keeps its
                        // previous value.
                        if (devListModel.new_cmdkey == -1 && devListModel.new_empower == -1) {
                            isNeddOnResult = true;
                        }
                    }

                    intent.putExtra("myPageTag", "myBtPage");
                    startActivity(intent);
                    tvNewBt.setVisibility(View.GONE);

                } else if (eonline == 1) {
                    MyHelper.ShowToast(LockDetailActivity.this, getString(R.string.lock_offline));
                }

                break;
            case R.id.llCmd:
                if (eonline == 0) {
                    intent.setClass(LockDetailActivity.this, CMDKeyActivity.class);

                    devListModel = dbDao.getDev(eid);
                    // 点击条目数据角标消失
                    int new_cmdkey = devListModel.new_cmdkey;
                    if (new_cmdkey == 1) {
                        devListModel.new_cmdkey = -1;
                        dbDao.updDevModel(devListModel);
                        if (devListModel.new_btkey == -1 && devListModel.new_empower == -1) {
                            isNeddOnResult = true;
                        }
                    }

                    intent.putExtra("myPageTag", "myCmdPage");
                    startActivity(intent);
                    tvNewCmd.setVisibility(View.GONE);
                } else if (eonline == 1) {
                    MyHelper.ShowToast(LockDetailActivity.this, getString(R.string.lock_offline));
                }

                break;

            case R.id.llHis:
                // 查看开锁记录
                intent.setClass(LockDetailActivity.this, LockHisActivity.class);
                intent.putExtra(Constants.ENAME, lockName);
                startActivity(intent);
                break;

            //修改管理密码
            case R.id.llModifyPwd:
                // The popup is closed before leaving so it is not left open over this screen on
                // return.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                intent.setClass(LockDetailActivity.this, CheckAdminActivity.class);
                intent.putExtra("myPageTag", "adminmodify");
                startActivity(intent);
                break;

            case R.id.llRename:
                // 修改锁名称
                showRenameDialog();
                break;


            case R.id.llRight:
                if (eonline == 0) {
                    intent.setClass(LockDetailActivity.this, EmpowerMangerActivity.class);

                    devListModel = dbDao.getDev(eid);
                    // 点击条目数据角标消失
                    int new_empower = devListModel.new_empower;
                    if (new_empower == 1) {
                        devListModel.new_empower = -1;
                        dbDao.updDevModel(devListModel);
                        if (devListModel.new_cmdkey == -1 && devListModel.new_btkey == -1) {
                            isNeddOnResult = true;
                        }
                    }
                    tvNewRight.setVisibility(View.GONE);
                    intent.putExtra("myPageTag", "myEmpowerPage");
                    startActivity(intent);
                } else if (eonline == 1) {
                    MyHelper.ShowToast(LockDetailActivity.this, getString(R.string.lock_offline));
                }

                break;
            case R.id.llUnBindPop:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // isInputAdminpwd on the stored record decides whether the admin password must be
                // checked first. Request code 1 ties the password screen's result back to
                // onActivityResult.
                boolean isInput = dbDao.getDev(eid).isInputAdminpwd;
                if (isInput) {
                    intent.setClass(LockDetailActivity.this, CheckAdminActivity.class);
                    intent.putExtra("myPageTag", "unBindLock");
                    startActivityForResult(intent, 1);
                } else {
                    showUnbindDialog();
                }
                break;

            // 删除锁定框
            case R.id.llUnbind:
                // The plain unbind entry, shown only to non-admins, skips the password check and
                // goes straight to confirmation.
                showUnbindDialog();
                break;


        }
    }


    /**
     * Only request code 1 with RESULT_OK, meaning the password screen started from the popup
     * unbind row, leads on to the unbind confirmation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {

            showUnbindDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled like ivBack; repeat events from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isNeddOnResult) {
                setResult(RESULT_OK);
            }
            LockDetailActivity.this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    // 从服务器获取锁详情
    private void initData() {
        // The inherited loading dialog is shown on the main thread, and the server call runs on a
        // worker thread. Every outcome posts a code whose handler case closes the dialog.
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String lockRsult = getServerData.getLockDetail(ucode, eid);

                LogHelper.i("getLockDetail", lockRsult);
                if (!MyHelper.isEmptyStr(lockRsult)) {
                    // getRawType yields the plain LockDetailModel class, which is all Gson needs
                    // for a non-generic model.
                    Type typeLock = new TypeToken<LockDetailModel>() {
                    }.getRawType();
                    LockDetailModel lockDetailModel = gson.fromJson(lockRsult, typeLock);

                    // Result codes map to messages: 14 carries the equipment model in msg.obj,
                    // while 15, 9 and 20 pass through unchanged. Any other code becomes 0, and so
                    // does an empty reply.
                    int resultCode = lockDetailModel.data.result_code;
                    if (resultCode == 14) {

                        Message msg = new Message();
                        msg.what = 14;
                        msg.obj = lockDetailModel.data.equipment;
                        handler.sendMessage(msg);

                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 9) {
                        handler.sendEmptyMessage(9);
                    } else if (resultCode == 20) {
                        handler.sendEmptyMessage(20);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views. initData posts 14, 15, 9, 20 and 0; rename posts 120, 122,
     * 15, 9 and 0; unbindLock posts 121, 15, 9 and 0.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 14:
                    LockDetailEqModel eqModel = (LockDetailEqModel) msg.obj;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    tvControlName.setText(eqModel.myboxename);
                    lockName = eqModel.ename;
                    tvLockName.setText(lockName);

                    //锁状态
                    eonline = eqModel.eonline;

                    // Example: electricity 75 gives the battery_80 icon and, being above 5, the
                    // default text color; 5 or less turns the text red.
                    int batteryVaul = eqModel.electricity;
                    mathBatteryImg(batteryVaul);
                    mathBatteryTxtColor(batteryVaul, 5);

                    break;

                case 20:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(LockDetailActivity.this, getString(R.string.dev_been_deleted));
                    // The lock is reported gone, so the screen closes with RESULT_OK, as it does
                    // after an unbind.
                    setResult(RESULT_OK);
                    LockDetailActivity.this.finish();
                    break;

                case 0:
                case 15:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(LockDetailActivity.this, getString(R.string.operate_fail));
                    break;
                case 9:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(LockDetailActivity.this, getString(R.string.token_relogin));
                    // loginOut is inherited and runs after the re-login toast.
                    loginOut();
                    break;


                case 120:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // lockName was set from the dialog text before the request, so the label now
                    // shows the name that was sent.
                    tvLockName.setText(lockName);
                    isNeddOnResult = true;
                    break;
                case 121:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // After a successful unbind, the device record is removed here. unbindLock
                    // already removed the convenience record on the worker thread, and the screen
                    // then finishes with RESULT_OK.
                    dbDao.deleteDevModel(eid);
                    setResult(RESULT_OK);
                    LockDetailActivity.this.finish();
                    break;


                // Rename returned a code other than 14, 15 or 9: only the loading dialog closes,
                // with no toast, and the label keeps its old text.
                case 122:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;


            }
        }
    };


    // 修改锁名称
    private void rename(final String ename) {
        // On code 14, message 120 is posted before the stored record's ename is updated, and that
        // update also runs on this worker thread.
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.renameLock(eid, ucode, ename);
                LogHelper.i("renameLock", result);

                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel simpleModel = gson.fromJson(result, type);
                    int resultCode = simpleModel.data.result_code;
                    if (resultCode == 14) {
                        handler.sendEmptyMessage(120);
                        GetDevListModel devListModel = dbDao.getDev(eid);
                        devListModel.ename = ename;
                        dbDao.updDevModel(devListModel);
                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 9) {
                        handler.sendEmptyMessage(9);
                    } else {
                        handler.sendEmptyMessage(122);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }

            }
        }.start();
    }


    // 解绑锁定
    private void unbindLock() {
        // Runs without showing the loading dialog. On code 14 the convenience record for eid is
        // deleted before 121 is posted, and the handler for 121 then deletes the device record.
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.unbindLock(42, ucode, eid, Constants.AppVersion2);
                LogHelper.i("unbindLock", result);

                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel simpleModel = gson.fromJson(result, type);

                    int resultCode = simpleModel.data.result_code;
                    if (resultCode == 14) {

                        dbDao.deleteConvenientModel(eid);
                        handler.sendEmptyMessage(121);


                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 9) {
                        handler.sendEmptyMessage(9);
                    }

                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    // 保存到本地数据库
    private void setConvenient(int isAuto) {

        // Writes the toggle to two stores: the device record's manualopenlock, and a convenience
        // record keyed by eid and ucode. An existing convenience record with an empty eid is left
        // unchanged, and a missing one is created with uid set to ucode.
        devListModel = dbDao.getDev(eid);
        devListModel.manualopenlock = isAuto;
        dbDao.updDevModel(devListModel);

        ConvenientLockModel convenientLockModel = dbDao.getConvenientLockModel(eid, ucode);

        if (convenientLockModel != null) {
            if (!MyHelper.isEmptyStr(convenientLockModel.eid)) {
                convenientLockModel.manualopenlock = isAuto;
                dbDao.updConvenientLock(convenientLockModel);
            }
        } else {
            ConvenientLockModel newConvenientLockModel = new ConvenientLockModel();
            newConvenientLockModel.eid = eid;
            newConvenientLockModel.uid = ucode;
            newConvenientLockModel.manualopenlock = isAuto;
            dbDao.saveConvenientLock(newConvenientLockModel);
        }
    }


    private void showConvenientDialog() {
        // setDialogContent takes the message, then the left button text, then the right button
        // text, so the left button here is the do-not-remind option.
        convenientDialog = new Btn2BackDialog(this);
        convenientDialog.setDialogContent(getString(R.string.convenient_content),
                getString(R.string.donot_remain), getString(R.string.confirm));
        convenientDialog.showTitle(getString(R.string.convenient_title));
        convenientDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                convenientDialog.dismiss();
                // Stores the per-lock flag that onClick checks before building this dialog again.
                SPHelper.putBoolean(LockDetailActivity.this, eid + "convenientNotRemain", true);
            }
        });
        convenientDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                convenientDialog.dismiss();
            }
        });
    }

    private void showUnbindDialog() {
        // Left button cancels and only dismisses; right button confirms and starts unbindLock on a
        // worker thread.
        unbindDialog = new Btn2BackDialog(this);
        unbindDialog.setDialogContent(getString(R.string.unbind_lock_dialogcontent),
                getString(R.string.cancel), getString(R.string.confirm));
        unbindDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unbindDialog.dismiss();
                unbindLock();
            }
        });
        unbindDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unbindDialog.dismiss();
            }
        });
    }

    private void showRenameDialog() {
        renameDialog = new EditTextDialog(this, 15);
        // Button order is the reverse of the unbind dialog: the left button saves and the right
        // button cancels.
        renameDialog.setDialogContent(getString(R.string.rename),
                getString(R.string.save), getString(R.string.cancel));
        renameDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameDialog.dismiss();
            }
        });
        renameDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkStatusHelper.IsNetworkAvailable(LockDetailActivity.this)) {
                    MyHelper.ShowToast(LockDetailActivity.this, getString(R.string.check_network));
                } else {
                    // lockName is assigned before validation, so it holds the typed text even if
                    // the name is then rejected or the rename fails.
                    lockName = renameDialog.getText();
                    if (!TextUtils.isEmpty(lockName)) {
                        String lockName_hex = NameHelper.name2Hex(lockName);
                        // 名称转为十六进制后最长30位
                        if (lockName_hex.length() > 30) {
                            MyHelper.ShowToast(LockDetailActivity.this, getString(R.string.name_longer));
                        } else {
                            renameDialog.dismiss();
                            rename(lockName);
                        }
                    } else {
                        MyHelper.ShowToast(LockDetailActivity.this, getString(R.string.input_null));
                    }
                }
            }
        });
    }


    /**
     * Each argument is a View visibility constant, applied in order to the unbind, history, key,
     * command and authorization entries.
     */
    private void setBtnShow(int viewUnbind, int viewHis, int viewBt, int viewCmd, int viewRight) {
        llUnbind.setVisibility(viewUnbind);
        llHis.setVisibility(viewHis);
        llBt.setVisibility(viewBt);
        llCmd.setVisibility(viewCmd);
        llRight.setVisibility(viewRight);
    }


    /**
     * Maps a percentage to one of five icons in 20-point bands with inclusive upper bounds:
     * 81–100, 61–80, 41–60, 21–40 and 0–20. Out-of-range values such as 120 or -1 fall through to
     * the full icon.
     */
    private void mathBatteryImg(int batteryVaul) {
        if (batteryVaul > 80 && batteryVaul <= 100) {
            ivBattery.setImageResource(R.drawable.battery_100);
        } else if (batteryVaul > 60 && batteryVaul <= 80) {
            ivBattery.setImageResource(R.drawable.battery_80);
        } else if (batteryVaul > 40 && batteryVaul <= 60) {
            ivBattery.setImageResource(R.drawable.battery_60);
        } else if (batteryVaul > 20 && batteryVaul <= 40) {
            ivBattery.setImageResource(R.drawable.battery_40);
        } else if (batteryVaul >= 0 && batteryVaul <= 20) {
            ivBattery.setImageResource(R.drawable.battery_20);
        } else {
            ivBattery.setImageResource(R.drawable.battery_100);
        }
    }

    /**
     * Shows the value with a percent sign and turns it red at or below lowerVaul. Called with 5,
     * so 5% is red and 6% uses the colors saved in initView.
     */
    private void mathBatteryTxtColor(int batteryVaul, int lowerVaul) {
        String batteryStr = batteryVaul + "%";
        tvBattery.setText(batteryStr);
        if (batteryVaul <= lowerVaul) {
            tvBattery.setTextColor(getResources().getColor(R.color.red));
        } else {
            tvBattery.setTextColor(batteryTxtColors);
        }
    }
}
