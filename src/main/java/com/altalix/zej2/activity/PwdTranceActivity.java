/*
 * Runs the password change and reset screen in three modes, chosen by the "Fpage" intent extra
 * (SetActivity, LoginActivity or CheckAdminActivity). In SetActivity mode one submit checks the
 * phone, SMS code and both passwords together. In the other two modes llView1 verifies the code
 * first, and then llView2 takes the new password. Clicks validate input on the main thread, then
 * start worker threads that call getServerData and post a message code to handler, which updates
 * views, shows toasts or finishes. A Timer posts message 1 each second to run the resend countdown
 * on btnTime, and onDestroy cancels it.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MatchHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改/重置密码页面
 */
public class PwdTranceActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle, tvPwdHint;
    private EditText etPhone, etCode, etNewpwd1, etNewpwd2;
    private Button btnTime, btnSubmit, btnNext;
    /**
     * onClick and the validators copy uPhone, viKey, pwd1 and pwd2 from the fields before starting
     * a worker thread, which then reads them. Fpage is the mode read from the intent and is
     * compared in onClick, toForgetTrance and handler. eid is loaded only in CheckAdminActivity
     * mode, for modifyAdminPwd.
     */
    private String uPhone, pwd1, pwd2, viKey, Fpage, eid;
    private ImageView ivBack;
    private CheckBox cbPwdEye1, cbPwdEye2;
    /**
     * In the two-step modes initView shows llView1 and hides llView2, and handler message 99 swaps
     * them.
     */
    private LinearLayout llView1, llView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_trance);
        // handler finishes this activity through CurrentBaseActivity after a successful admin
        // password change.
        CurrentBaseActivity = this;
        addActivityList(this);
        initView();
        initEvent();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.trance_pwd);
        ivBack = findViewById(R.id.ivBack);
        tvPwdHint = findViewById(R.id.tvPwdHint);
        btnTime = findViewById(R.id.btnTime);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnNext = findViewById(R.id.btnNext);
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        etNewpwd1 = findViewById(R.id.etNewpwd1);
        etNewpwd2 = findViewById(R.id.etNewpwd2);
        cbPwdEye1 = findViewById(R.id.cbPwdEye1);
        cbPwdEye2 = findViewById(R.id.cbPwdEye2);
        llView1 = findViewById(R.id.llView1);
        llView2 = findViewById(R.id.llView2);
        // A missing or empty Fpage skips all mode setup and leaves the layout's default
        // visibility.
        Fpage = getIntent().getStringExtra("Fpage");
        if (!MyHelper.isEmptyStr(Fpage)) {
            if (Fpage.equals("SetActivity")) {//修改密码
                // A stored phone is shown and locked, so the code goes to the saved number. If
                // none is stored, the field stays editable.
                uPhone = SPHelper.getString(this, Constants.UPHONE, null);
                if (!MyHelper.isEmptyStr(uPhone)) {
                    etPhone.setText(uPhone);
                    etPhone.setEnabled(false);
                }
            } else if (Fpage.equals("LoginActivity")) {//重置密码
                // Reset starts on the verification panel, and the password panel stays hidden
                // until checkMsgCode leads to message 99.
                llView1.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                llView2.setVisibility(View.GONE);
            }else if (Fpage.equals("CheckAdminActivity")) {//重置管理员密码
                // eid is read only in this mode and is passed to forgetAdminPwd2.
                eid = SPHelper.getString(this, Constants.EID, null);
                uPhone = SPHelper.getString(this, Constants.UPHONE, null);
                if (!MyHelper.isEmptyStr(uPhone)) {
                    etPhone.setText(uPhone);
                    etPhone.setEnabled(false);
                }
                llView1.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                llView2.setVisibility(View.GONE);
            }
        }
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        btnTime.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        cbPwdEye1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbPwdEye1.setBackgroundResource(R.drawable.pwd_eye_open);
                    //显示密码
                    HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
                    etNewpwd1.setTransformationMethod(method);
                } else {
                    cbPwdEye1.setBackgroundResource(R.drawable.pwd_eye_close);
                    //隐藏密码
                    TransformationMethod method = PasswordTransformationMethod.getInstance();
                    etNewpwd1.setTransformationMethod(method);
                }
                // Puts the cursor back at the end of the text after the transformation is
                // switched.
                etNewpwd1.setSelection(etNewpwd1.getText().length());
            }
        });

        cbPwdEye2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbPwdEye2.setBackgroundResource(R.drawable.pwd_eye_open);
                    //显示密码
                    HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
                    etNewpwd2.setTransformationMethod(method);
                } else {
                    cbPwdEye2.setBackgroundResource(R.drawable.pwd_eye_close);
                    //隐藏密码
                    TransformationMethod method = PasswordTransformationMethod.getInstance();
                    etNewpwd2.setTransformationMethod(method);
                }
                etNewpwd2.setSelection(etNewpwd2.getText().length());
            }
        });
        etNewpwd1.setTextIsSelectable(false);
        etNewpwd2.setTextIsSelectable(false);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard on every click, including back.
        closekeyboard();
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnTime:
                // Requesting a code needs network access, a non-empty phone and a number accepted
                // by MatchHelper.isMobileNO. These are checked in that order, and the first
                // failure shows a toast and returns.
                if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
                    MyHelper.ShowToast(this, getString(R.string.check_network));
                    return;
                }
                uPhone = MyHelper.getEdString(etPhone);
                if (MyHelper.isEmptyStr(uPhone)) {
                    MyHelper.ShowToast(this, getString(R.string.username_hint));
                    return;
                }
                if (!MatchHelper.isMobileNO(uPhone)) {
                    MyHelper.ShowToast(this, getString(R.string.phone_error));
                    return;
                }
                closekeyboard();
                // Change and admin modes start the countdown and request the code right away.
                // Reset mode first calls checkPhoneReg, and only its message 200 starts the
                // countdown and getCode.
                if (Fpage.equals("SetActivity")) {
                    initTimer();
                    // Shows the full count before the first tick: 60000 / 1000 + "秒" gives "60秒".
                    // Disabling the button stops further taps from creating another Timer while it
                    // counts.
                    btnTime.setText(time / 1000 + textafter);
                    btnTime.setEnabled(false);
                    // With a delay of 0 and a period of 1000 ms, the first message 1 is posted at
                    // once and then one follows each second.
                    t.schedule(tt, 0, 1000);
                    getCode(uPhone);
                } else if (Fpage.equals("LoginActivity")) {
                    checkPhoneReg(uPhone);
                }else if (Fpage.equals("LoginActivity")) {

                    checkPhoneReg(uPhone);

                }else if (Fpage.equals("CheckAdminActivity")) {
                    initTimer();
                    btnTime.setText(time / 1000 + textafter);
                    btnTime.setEnabled(false);
                    t.schedule(tt, 0, 1000);
                    getCode(uPhone);
                }
                break;
            case R.id.btnNext:
                // The code must be non-empty and exactly 6 characters. checkMsgCode then sends it
                // with the uPhone field, which initView set from prefs or the last btnTime tap
                // filled in.
                viKey = MyHelper.getEdString(etCode);
                if (TextUtils.isEmpty(viKey)) {
                    MyHelper.ShowToast(this, getString(R.string.input_code));
                    return;
                } else if (viKey.length() != 6) {
                    MyHelper.ShowToast(this, getString(R.string.code_error));
                    return;
                }
                checkMsgCode();
                break;
            case R.id.btnSubmit:
                // SetActivity validates everything in toTrance. The two-step modes have already
                // checked the code, so toForgetTrance checks only the passwords.
                if (Fpage.equals("SetActivity")) {
                    toTrance();
                } else if (Fpage.equals("LoginActivity") || Fpage.equals("CheckAdminActivity")) {
                    toForgetTrance();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks network, that both fields are filled, that they are equal, and a length of 6 to 11
     * inclusive, in that order. For example "abc123" passes, "abc12" gets pwd_short and a
     * 12-character password gets pwd_long. Only the first failed check shows a toast.
     */
    private void toForgetTrance() {
        pwd1 = MyHelper.getEdString(etNewpwd1);
        pwd2 = MyHelper.getEdString(etNewpwd2);
        if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
            MyHelper.ShowToast(this, getString(R.string.check_network));
        } else if (MyHelper.isEmptyStr(pwd1)) {
            MyHelper.ShowToast(this, getString(R.string.new_pwd1_hint));
        } else if (MyHelper.isEmptyStr(pwd2)) {
            MyHelper.ShowToast(this, getString(R.string.new_pwd2_hint));
        } else if (!pwd1.equals(pwd2)) {
            MyHelper.ShowToast(this, getString(R.string.new_pwd_dif));
        } else if (pwd1.length() < 6) {
            MyHelper.ShowToast(this, getString(R.string.pwd_short));
        } else if (pwd1.length() > 11) {
            MyHelper.ShowToast(this, getString(R.string.pwd_long));
        } else {
            // Reset mode sends uPhone, pwd1 and the verified viKey through doForget. Admin mode
            // goes to modifyAdminPwd, which also passes eid.
            if(Fpage.equals("LoginActivity")){
                doForget();
            }else if(Fpage.equals("CheckAdminActivity")){
                modifyAdminPwd();
            }

        }
    }

    /**
     * Rereads the phone and code because this mode submits them together with the password. The
     * code is only length-checked here and goes to the server in doForget.
     */
    private void toTrance() {
        uPhone = MyHelper.getEdString(etPhone);
        viKey = MyHelper.getEdString(etCode);
        pwd1 = MyHelper.getEdString(etNewpwd1);
        pwd2 = MyHelper.getEdString(etNewpwd2);
        if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
            MyHelper.ShowToast(this, getString(R.string.check_network));
        } else if (MyHelper.isEmptyStr(uPhone)) {
            MyHelper.ShowToast(this, getString(R.string.phonenumber_hint));
        } else if (!MatchHelper.isMobileNO(uPhone)) {
            MyHelper.ShowToast(this, getString(R.string.phone_error));
        } else if (MyHelper.isEmptyStr(viKey)) {
            MyHelper.ShowToast(this, getString(R.string.input_code));
        } else if (viKey.length() != 6) {
            MyHelper.ShowToast(this, getString(R.string.code_error));
        } else if (MyHelper.isEmptyStr(pwd1)) {
            MyHelper.ShowToast(this, getString(R.string.new_pwd1_hint));
        } else if (MyHelper.isEmptyStr(pwd2)) {
            MyHelper.ShowToast(this, getString(R.string.new_pwd2_hint));
        } else if (!pwd1.equals(pwd2)) {
            MyHelper.ShowToast(this, getString(R.string.new_pwd_dif));
        } else if (pwd1.length() < 6) {
            MyHelper.ShowToast(this, getString(R.string.pwd_short));
        } else if (pwd1.length() > 11) {
            MyHelper.ShowToast(this, getString(R.string.pwd_long));
        } else {
            doForget();
        }
    }

    private void modifyAdminPwd() {
        // Shows the loading dialog, then sends ucode, eid, the new password, the phone and the
        // code on a worker thread. Result codes 14, 15, 9 and 10 are posted to handler unchanged,
        // an empty response posts 0, and any other code posts nothing.
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.forgetAdminPwd2(ucode,eid, pwd1, uPhone, viKey);
                LogHelper.i("modifyAdminPwd", result);
                if (!MyHelper.isEmptyStr(result)) {
                    // getRawType gives Gson the SimpleModel class, and the result_code in its data
                    // picks the message.
                    Type type = new TypeToken<SimpleModel>() {}.getRawType();
                    SimpleModel simpleModel = gson.fromJson(result, type);
                    int resultCode = simpleModel.data.result_code;
                    if (resultCode == 14) {//成功
                        handler.sendEmptyMessage(14);
                    }  else if (resultCode == 15) {//失败
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 9) {
                        handler.sendEmptyMessage(9);
                    } else if (resultCode == 10) {//验证码错误
                        handler.sendEmptyMessage(10);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    private void doForget() {
        // Used by both change and reset modes. It posts 14, 21, 15 or 10 unchanged, 0 for an empty
        // response and nothing for other codes.
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.forgetPwd(uPhone, pwd1, viKey);
                LogHelper.i("forgetPwd", result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type typeReset = new TypeToken<SimpleModel>() {}.getRawType();
                    SimpleModel simpleModel = gson.fromJson(result, typeReset);
                    int resultCode = simpleModel.data.result_code;
                    if (resultCode == 14) {//成功
                        handler.sendEmptyMessage(14);
                    } else if (resultCode == 21) {//新密码与原密码相同
                        handler.sendEmptyMessage(21);
                    }  else if (resultCode == 15) {//失败
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 10) {//验证码错误
                        handler.sendEmptyMessage(10);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    // 发送验证码
    private void getCode(final String phone) {
        // Shows no loading dialog, and only result code 25 posts a message, which shows the "code
        // sent" toast. Other codes and an empty response post nothing, and the countdown already
        // started keeps running.
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.sendMsgCode(phone);
                LogHelper.i("codeResult", result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel simpleModel = gson.fromJson(result, type);
                    int resultCode = simpleModel.data.result_code;
                    if (resultCode == 25) {//已发送
                        handler.sendEmptyMessage(25);
                    }
                }
            }
        }.start();
    }

    private void checkMsgCode() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.checkMsgCode(uPhone, viKey);
                LogHelper.i("checkMsgCode", result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel simpleModel = gson.fromJson(result, type);
                    int resultCode = simpleModel.data.result_code;
                    // Only 10 counts as a wrong code; every other result code moves on to the
                    // password step as 99. An empty response posts 0.
                    if (resultCode == 10) {
                        handler.sendEmptyMessage(10);
                    } else {
                        handler.sendEmptyMessage(99);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Reached only in reset mode before a code is sent. Server code 15 becomes message 200, which
     * starts the countdown and calls getCode. Code 14 becomes 201, which shows phone_notreg. Any
     * other code, or an empty response, posts 0.
     */
    private void checkPhoneReg(final String phone) {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.isPhoneReg(phone);
                LogHelper.i("isPhoneReg", result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel simpleModel = gson.fromJson(result, type);
                    int resultCode = simpleModel.data.result_code;
                    if (resultCode == 15) {
                        handler.sendEmptyMessage(200);
                    } else if (resultCode == 14) {
                        handler.sendEmptyMessage(201);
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
     * Built as a field with the no-argument constructor, so it is bound to the looper of the
     * thread that constructs the activity, the main thread. All view changes from the worker
     * threads and the TimerTask pass through it. Cases that end a server call dismiss the loading
     * dialog first.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0 comes from an empty server response, or from an unexpected code in
                // checkPhoneReg. 15 is a failure reported by the server.
                case 0://获取网络服务器失败
                case 15://失败
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(PwdTranceActivity.this, getString(R.string.restet_fail));
                    break;
                case 9://token失效
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(PwdTranceActivity.this, getString(R.string.token_relogin));
                    loginOut();
                    break;
                case 10://验证码错误
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(PwdTranceActivity.this, getString(R.string.code_error));
                    break;
                case 14://成功
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Change mode logs the user out after the toast. Reset mode returns RESULT_OK
                    // with uPhone on the inherited intent. Admin mode finishes
                    // CurrentBaseActivity, which onCreate set to this activity.
                    if (Fpage.equals("SetActivity")) {
                        MyHelper.ShowToast(PwdTranceActivity.this, getString(R.string.restet_ok));
                        loginOut();
                    } else if (Fpage.equals("LoginActivity")) {
                        intent.putExtra("uPhone", uPhone);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else if (Fpage.equals("CheckAdminActivity")) {

                        MyHelper.ShowToast(CurrentBaseActivity,getString(R.string.modify_success));
                        CurrentBaseActivity.finish();

                    }

                    break;
                // Comes from getCode and leaves the countdown alone.
                case 25:
                    MyHelper.ShowToast(PwdTranceActivity.this, getString(R.string.code_havesend));
                    break;
                case 200:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Starts the same countdown as the btnTime branches in onClick, and is reached
                    // only when checkPhoneReg posts 200.
                    initTimer();
                    btnTime.setText(time / 1000 + textafter);
                    btnTime.setEnabled(false);
                    t.schedule(tt, 0, 1000);
                    getCode(uPhone);
                    break;
                case 201:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(PwdTranceActivity.this, getString(R.string.phone_notreg));
                    break;
                case 99://验证验证码成功
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Moves from the verification panel to the password panel. The code stays in
                    // viKey for the later submit.
                    llView1.setVisibility(View.GONE);
                    llView2.setVisibility(View.VISIBLE);
                    if(Fpage.equals("CheckAdminActivity")){
                        tvPwdHint.setText(R.string.adminpwd_hint);
                    }
                    break;

                case 21://新密码与原密码相同
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(PwdTranceActivity.this, getString(R.string.sameas_before));
                    // Both fields are cleared so that a different password is typed on the next
                    // submit.
                    etNewpwd1.setText("");
                    etNewpwd2.setText("");
                    break;
                // Countdown tick from the TimerTask: it shows the current seconds, then subtracts
                // 1000 ms. Starting from 60000 the ticks show 60 down to 0. The 61st tick shows 0
                // and leaves time at -1000, which restores the button and stops the timer about 60
                // seconds after the start.
                case 1:
                    btnTime.setText(time / 1000 + textafter);
                    time -= 1000;
                    if (time < 0) {
                        btnTime.setEnabled(true);
                        btnTime.setText(textbefore);
                        clearTimer();

                    }
                    break;
                default:
                    break;
            }
        }
    };
    // 计时器相关
    private long lenght = 60 * 1000;    // 倒计时长度,这里给了60秒
    /**
     * textafter is the suffix on the seconds while counting, and textbefore is the label restored
     * when the countdown ends.
     */
    private String textafter = "秒";
    private String textbefore = "验证码";
    private Timer t;
    private TimerTask tt;
    /**
     * Remaining countdown in milliseconds. initTimer resets it to lenght, and only handler message
     * 1 lowers it, on the main thread.
     */
    private long time;

    // 初始化计时器
    private void initTimer() {
        // Each call makes a new Timer and TimerTask because a cancelled Timer cannot be scheduled
        // again. The task only posts message 1 and leaves all view work to handler.
        time = lenght;
        t = new Timer();
        tt = new TimerTask() {
            @Override
            public void run() {
                Log.e("yung", "" + time / 1000);//显示每秒倒计时
                handler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Cancels the task and the Timer and clears both references. It does nothing when both are
     * already null, so onDestroy can call it whether or not a countdown ran.
     */
    private void clearTimer() {
        if (tt != null) {
            tt.cancel();
            tt = null;
        }
        if (t != null) {
            t.cancel();
        }
        t = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so it stops posting tick messages once the activity is destroyed.
        clearTimer();
    }
}
