/*
 * A screen that checks the admin password for the device whose eid is read from shared
 * preferences, then opens or returns to the page named by the "myPageTag" extra. On creation it
 * asks the server in a background thread whether the password check is frozen, and the Check
 * button sends the entered password the same way. Each worker thread turns the server's
 * result_code into a Message for the one Handler, which runs on the main thread and does all UI
 * work. The loading dialog is shown before each thread starts and is dismissed by whichever
 * handler branch receives the reply.
 */
package com.altalix.zej2.devActivity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.activity.PwdTranceActivity;
import com.altalix.zej2.dialog.AlertTitleDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.CheckFreezeModel;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 验证Admin密码
 */
public class CheckAdminActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvForget;
    private EditText etAdminPwd;
    private Button btnCheckPwd;
    private CheckBox cbPwdEye;
    private TextView tvErrorNum;

    /**
     * Device id read from preferences in onCreate and sent with both server calls; it is also the
     * key for the local device record updated on success.
     */
    private String eid;
    /**
     * Set on the main thread in onClick before checkAdminPwd starts its thread, which then reads
     * it.
     */
    private String adminPwd;
    /**
     * Decides in toPage where a successful check leads.
     */
    private String pageTag;
    AlertTitleDialog freezeDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_admin);

        //当前activity
        CurrentBaseActivity = this;
        addActivityList(CheckAdminActivity.this);

        // The caller's "myPageTag" extra is kept for toPage.
        pageTag = getIntent().getStringExtra("myPageTag");
        eid = SPHelper.getString(CheckAdminActivity.this, Constants.EID, null);

        initView();
        initData();
        initEvent();
    }

    /**
     * 检查是否冻结
     */
    private void checkIsFreeze() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                // Blocking network call, so it runs off the main thread; an empty reply becomes
                // message 0, the generic failure toast.
                String checkFreezeStr = getServerData.checkIsFreeze(ucode, eid);
                LogHelper.i("checkIsFreeze", checkFreezeStr);
                if (!MyHelper.isEmptyStr(checkFreezeStr)) {
                    // 解析
                    Type type = new TypeToken<CheckFreezeModel>() {
                    }.getRawType();
                    // The token is not generic, so its raw type is just CheckFreezeModel.
                    CheckFreezeModel adminPwdModel = gson.fromJson(checkFreezeStr, type);
                    int resultCode = adminPwdModel.data.result_code;
                    // Result codes map to handler messages: 14 becomes 200 and 10 stays 10, both
                    // of which only dismiss the loading dialog so the user can type. 19 becomes
                    // 201 with lockdate in arg1, 9 stays 9, and any other code becomes 0.
                    if (resultCode == 14) {
                        handler.sendEmptyMessage(200);
                    } else if (resultCode == 19) {//已冻结
                        int lockdate = adminPwdModel.data.result_data.lockdate;
                        Message message = new Message();
                        message.what = 201;
                        message.arg1 = lockdate;
                        handler.sendMessage(message);
                    } else if (resultCode == 9) {//凭证验证失败
                        handler.sendEmptyMessage(9);
                    } else if (resultCode == 10) {
                        handler.sendEmptyMessage(10);
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.check_admin_title);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvForget = (TextView) findViewById(R.id.tvForget);
        etAdminPwd = (EditText) findViewById(R.id.etAdminPwd);
        btnCheckPwd = (Button) findViewById(R.id.btnCheckPwd);
        cbPwdEye = (CheckBox) findViewById(R.id.cbPwdEye);
        tvErrorNum = (TextView) findViewById(R.id.tvErrorNum);

        // setFlags replaces every paint flag, so anti-aliasing has to be turned back on after the
        // underline is set.
        tvForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvForget.getPaint().setAntiAlias(true);
    }

    private void initData() {
       checkIsFreeze();

    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        btnCheckPwd.setOnClickListener(this);

        cbPwdEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it, with the eye
                // icon swapped to match.
                if (isChecked) {
                    cbPwdEye.setBackgroundResource(R.drawable.pwd_eye_open);
                    HideReturnsTransformationMethod hideMethod = HideReturnsTransformationMethod
                            .getInstance();
                    etAdminPwd
                            .setTransformationMethod(hideMethod);
                } else {
                    cbPwdEye.setBackgroundResource(R.drawable.pwd_eye_close);
                    TransformationMethod hideMethod = PasswordTransformationMethod
                            .getInstance();
                    etAdminPwd
                            .setTransformationMethod(hideMethod);
                }
                // Moves the cursor back to the end of the text once the display switches.
                etAdminPwd.setSelection(etAdminPwd.getText()
                        .length());
            }
        });
    }

    /**
     * 打开键盘
     */
    private void showkeyboard() {
        // The keyboard opens after a delay of Constants.SHOWKERBOARDTIME; onResume calls this, so
        // it runs each time the screen comes back to the front.
        handler.postDelayed(new Runnable() {
            public void run() {
                openkeyboard(etAdminPwd);
            }
        }, Constants.SHOWKERBOARDTIME);
    }

    /**
     * 收起键盘并返回
     */
    private void toBack() {
        // The keyboard is closed first and finish waits HIDEKERBOARDTIME, so the keyboard is
        // hidden before the screen goes away.
        closekeyboard(etAdminPwd);

        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, Constants.HIDEKERBOARDTIME);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means that holding Back calls toBack once, not once for each repeat
        // event.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            toBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showkeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                toBack();
                break;
            case R.id.tvForget:
                closekeyboard(etAdminPwd);
                // Reuses the shared intent field; "Fpage" names this screen for the target, and
                // this screen finishes instead of staying on the back stack.
                intent.setClass(CheckAdminActivity.this,
                        PwdTranceActivity.class);
                intent.putExtra("Fpage", "CheckAdminActivity");
                startActivity(intent);
                finish();
                break;
            case R.id.btnCheckPwd:
                closekeyboard(etAdminPwd);
                // The password is read here, after the keyboard is closed and before validation.
                adminPwd = MyHelper.getEdString(etAdminPwd);
                toCheckAdminPwd();
                break;
            default:
                break;
        }
    }

    /**
     * 输入管理员命令验证
     */
    private void toCheckAdminPwd() {
        // Checks run in this order: an empty password only shows a toast, a missing network only
        // shows a toast, and only then is the server called.
        if (MyHelper.isEmptyStr(adminPwd)) {
            MyHelper.ShowToast(CheckAdminActivity.this,
                    getString(R.string.input_admin_pwd));
        } else if (NetworkStatusHelper.IsNetworkAvailable(CheckAdminActivity.this)) {
            checkAdminPwd();
        } else {
            MyHelper.ShowToast(CheckAdminActivity.this,
                    getString(R.string.check_network));
        }
    }


    /**
     * 验证失败次数达到限定的次数被冻结提示框
     */
    private void showFreezeDialog(int lockdate) {
        freezeDialog = new AlertTitleDialog(CheckAdminActivity.this);
        String content = getString(R.string.adminpwd_freezetime);
        // Integer division drops the remainder and then one is added; for example 59500 gives 59 +
        // 1 = 60, and 0 gives 1.
        int time = lockdate / 1000 + 1;
        content = content.replace("{FreezeTime}", "" + time);
        freezeDialog.setDialogContent(getString(R.string.warn), content, getString(R.string.confirm));
        freezeDialog.setKeyBackInuse();
        // The single button closes the dialog and the keyboard, then finishes this screen.
        freezeDialog.leftBtnOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                freezeDialog.dismiss();
                //关闭键盘并关闭页面
                closekeyboard(etAdminPwd);
                finish();
            }
        });
    }

    /**
     * 验证Admin密码接口
     */
    private void checkAdminPwd() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread; adminPwd was set in onClick before this thread
                // started.
                String checkPwdStr = getServerData.checkAdminPwd(ucode, eid,
                        adminPwd);

                LogHelper.i("checkAdminPwd", checkPwdStr);

                if (!MyHelper.isEmptyStr(checkPwdStr)) {
                    // 解析
                    Type type = new TypeToken<CheckFreezeModel>() {
                    }.getRawType();
                    CheckFreezeModel adminPwdModel = gson.fromJson(checkPwdStr, type);
                    int resultCode = adminPwdModel.data.result_code;
                    // Code 14 becomes message 14. Code 15 becomes 15 with the server's count in
                    // arg1, and 19 becomes 19 with authtime in arg1, which the handler treats as
                    // the freeze time. Code 9 becomes 9. Unlike checkIsFreeze, code 10 gets no
                    // branch here, so it becomes 0.
                    if (resultCode == 14) {
                        handler.sendEmptyMessage(14);
                    } else if (resultCode == 15) {
                        int count = adminPwdModel.data.result_data.count;
                        Message msg = new Message();
                        msg.what = 15;
                        msg.arg1 = count;
                        handler.sendMessage(msg);
                    } else if (resultCode == 19) {//已冻结
                        int authtime = adminPwdModel.data.result_data.authtime;
                        Message msg = new Message();
                        msg.what = 19;
                        msg.arg1 = authtime;
                        handler.sendMessage(msg);
                    } else if (resultCode == 9) {//凭证验证失败
                        handler.sendEmptyMessage(9);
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
     * 更新错误次数
     */
    private void updErrorNum(int num) {
        // Fills the {errorAdminNum} placeholder of the string resource; for example 2 gives that
        // template with "2" in place.
        String errorNum = getString(R.string.error_adminpwd_num);
        errorNum = errorNum.replace("{errorAdminNum}", "" + num);
        tvErrorNum.setText(errorNum);
    }

    /**
     * 跳转到对应页面
     */
    private void toPage() {
        // The first three tags open another screen with the shared intent. "unBindLock" and
        // "myEntustPage" only report RESULT_OK to the caller, and "adminmodify" or any other tag
        // does neither. Every branch then falls through to finish.
        if (pageTag.equals("myBtPage")) {
            intent.setClass(CheckAdminActivity.this, BTKeyActivity.class);
            startActivity(intent);
        } else if (pageTag.equals("myCmdPage")) {
            intent.setClass(CheckAdminActivity.this, CMDKeyActivity.class);
            startActivity(intent);
        } else if (pageTag.equals("myEmpowerPage")) {
            intent.setClass(CheckAdminActivity.this,
                    EmpowerMangerActivity.class);
            startActivity(intent);
        } else if (pageTag.equals("adminmodify")) {

        } else if (pageTag.equals("unBindLock")) {
            setResult(RESULT_OK);
        } else if (pageTag.equals("myEntustPage")) {
            setResult(RESULT_OK);
        }

        finish();
    }

    /**
     * 处理接口返回结果
     */
    Handler handler = new Handler() {
        // Messages 0, 9, 14, 15 and 19 come from checkAdminPwd. Messages 200, 201 and 10 come only
        // from checkIsFreeze, and 0 and 9 can also come from it.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0://0请求数据失败，请稍后再试。
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CheckAdminActivity.this, getString(R.string.operate_fail));
                    break;
                case 10:
                case  200:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                // Shows the re-login toast, then hands off to loginOut.
                case 9:// 9凭证验证失败。
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CheckAdminActivity.this, getString(R.string.token_relogin));
                    loginOut();
                    break;
                // Clears the device record's isInputAdminpwd flag and saves it before toPage moves
                // on.
                case 14:// 14Admin授权码授权成功
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    GetDevListModel devListModel = dbDao.getDev(eid);
                    devListModel.isInputAdminpwd = false;
                    dbDao.updDevModel(devListModel);

                    toPage();
                    break;
                case 15:// 15Admin授权码验证失败
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CheckAdminActivity.this, getString(R.string.adminpwd_error));
                    int count = msg.arg1;
                    // The remaining-tries label is shown only for counts 1 and 2; for example 2
                    // shows it, while 0 or 3 leave its visibility unchanged. Once shown it is
                    // never hidden again on this screen.
                    if (count > 0 && count < 3) {
                        tvErrorNum.setVisibility(View.VISIBLE);
                        updErrorNum(count);
                    }
                    break;
                // This branch toasts and then builds the same dialog as 201, using authtime from
                // arg1 as the freeze time.
                case 19://19验证次数过多，该锁被冻结
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CheckAdminActivity.this, getString(R.string.adminpwd_freeze));
                    int lockdate = msg.arg1;
                    showFreezeDialog(lockdate);
                    break;
                // The freeze state reported on entry builds the dialog without the extra toast
                // that 19 shows.
                case 201:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    int freezelockdate = msg.arg1;
                    showFreezeDialog(freezelockdate);
                    break;
            }
        }
    };
}
