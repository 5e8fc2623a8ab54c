/*
 * Runs the phone-number sign-up screen: the user enters phone, password, SMS code and nickname,
 * asks for a code, and submits. Every network call runs on a new worker thread and reports back
 * through the handler with an integer message code, so all widget changes happen on the thread
 * that created the handler. Requesting a code first checks whether the phone is already
 * registered; only an unregistered result starts the 60-second countdown and sends the SMS
 * request. The activity ends with RESULT_OK plus phone and password on success, 1 on failures that
 * close the screen, and 2 when the user picks login from the already-registered dialog.
 */
package com.altalix.zej2.activity;

import android.graphics.Typeface;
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
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.RegisterModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MatchHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册账号
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private final int resultCode_OK = 0;
    /**
     * Result code handed to setResult when a request returns nothing or the phone is taken, before
     * the screen closes.
     */
    private final int resultCode_ERROR = 1;
    private Button btnNext1, btnTime;
    private TextView tvTitle, tvProtocol, tvNoCode;
    private EditText etPhone, etPwd1, etCaptcha, etNickname;
    private CheckBox cbPwdEye;
    /**
     * Filled from the inputs when the user clicks; worker threads read these fields, so they hold
     * whatever was entered at the last click.
     */
    private String userPhone, userPwd, captcha, unick;
    private ImageView ivBack, ivCheck;
    /**
     * True while an SMS request is pending; set in getCode and cleared only when the server
     * answers code 25, so a send that fails or returns another code leaves the no-code link
     * blocked.
     */
    private boolean isGetCode;
    /**
     * Agreement tick state; starts true, so registration is allowed until the user unticks
     * ivCheck.
     */
    private boolean isChecked = true;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Stores this screen as the current activity and registers it with the base class's
        // activity list before the views are bound.
        CurrentBaseActivity = this;
        addActivityList(this);
        initView();
        initEvent();
    }

    private void initEvent() {
        btnNext1.setOnClickListener(this);
        btnTime.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tvNoCode.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivCheck.setOnClickListener(this);
        // The listener's isChecked parameter shadows the agreement field of the same name, so this
        // callback never touches the agreement state.
        cbPwdEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    cbPwdEye.setBackgroundResource(R.drawable.pwd_eye_open);
                    HideReturnsTransformationMethod method = HideReturnsTransformationMethod
                            .getInstance();
                    etPwd1.setTransformationMethod(method);
                } else {
                    cbPwdEye.setBackgroundResource(R.drawable.pwd_eye_close);
                    TransformationMethod method = PasswordTransformationMethod
                            .getInstance();
                    etPwd1.setTransformationMethod(method);
                }
                // Swapping the transformation resets the cursor, so it is moved back to the end of
                // the password text.
                etPwd1.setSelection(etPwd1.getText().length());
            }
        });
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.register);
        btnNext1 = (Button) findViewById(R.id.btnNext1);
        btnTime = (Button) findViewById(R.id.btnTime);
        tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        tvNoCode = (TextView) findViewById(R.id.tvNoCode);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPwd1 = (EditText) findViewById(R.id.etPwd1);
        etPwd1.setTypeface(Typeface.SANS_SERIF);
        etCaptcha = (EditText) findViewById(R.id.etCaptcha);
        cbPwdEye = (CheckBox) findViewById(R.id.cbPwdEye);
        etNickname = (EditText) findViewById(R.id.etNickname);
        ivCheck = (ImageView) findViewById(R.id.ivCheck);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext1:
                // The agreement tick is checked before the network, so an unticked box shows its
                // hint even when offline.
                if (isChecked) {
                    if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
                        MyHelper.ShowToast(this, getString(R.string.check_network));
                        return;
                    }
                    toRegister();
                } else {
                    MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.register_txt3));
                }
                break;
            case R.id.btnTime:
                if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
                    MyHelper.ShowToast(this, getString(R.string.check_network));
                    return;
                }
                userPhone = MyHelper.getEdString(etPhone);
                if (MyHelper.isEmptyStr(userPhone)) {
                    MyHelper.ShowToast(this, getString(R.string.username_hint));
                    return;
                }
                if (!MatchHelper.isMobileNO(userPhone)) {
                    MyHelper.ShowToast(this, getString(R.string.phone_error));
                    return;
                }
                closekeyboard();
                // The code is not requested here; checkPhoneReg answers with message 201 only for
                // an unregistered number, and that branch starts the countdown and calls getCode.
                checkPhoneReg(userPhone);// 判断手机号是否已被注册

                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivCheck:
                if (isChecked) {
                    isChecked = false;
                    ivCheck.setImageResource(R.drawable.check_false);
                } else {
                    isChecked = true;
                    ivCheck.setImageResource(R.drawable.check_true);
                }
                break;
            case R.id.tvNoCode:
                if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
                    MyHelper.ShowToast(this, getString(R.string.check_network));
                    return;
                }
                userPhone = MyHelper.getEdString(etPhone);
                if (MyHelper.isEmptyStr(userPhone)) {
                    MyHelper.ShowToast(this, getString(R.string.username_hint));
                    return;
                }
                if (!MatchHelper.isMobileNO(userPhone)) {
                    MyHelper.ShowToast(this, getString(R.string.phone_error));
                    return;
                }
                // Blocks a second request while one is pending; the countdown button has no such
                // check and relies on being disabled during the countdown.
                if (isGetCode) {
                    MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.nocode_tshint));
                } else {
                    closekeyboard();
                    checkPhoneReg(userPhone);
                }
                break;
            case R.id.tvProtocol:
                if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
                    MyHelper.ShowToast(this, getString(R.string.check_network));
                    return;
                }
                // Reuses the shared intent field and tags it with this page name so the web screen
                // knows where it was opened from.
                intent.setClass(CurrentBaseActivity, H5WebActivity.class);
                intent.putExtra("Fpage", "RegisterActivity");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with its own toast. Example:
     * phone valid, password "abc12" has length 5, so the pwd_short toast shows and neither the
     * code nor the nickname is checked.
     */
    private void toRegister() {
        closekeyboard();
        userPhone = MyHelper.getEdString(etPhone);
        userPwd = MyHelper.getEdString(etPwd1);
        captcha = MyHelper.getEdString(etCaptcha);
        unick = MyHelper.getEdString(etNickname);
        if (TextUtils.isEmpty(userPhone)) {
            MyHelper.ShowToast(this, getString(R.string.username_hint));
        } else if (!MatchHelper.isMobileNO(userPhone)) {
            MyHelper.ShowToast(this, getString(R.string.phone_error));
        } else if (TextUtils.isEmpty(userPwd)) {
            MyHelper.ShowToast(this, getString(R.string.password_hint));
        } else if (userPwd.length() < 6) {
            MyHelper.ShowToast(this, getString(R.string.pwd_short));
        } else if (userPwd.length() > 15) {
            MyHelper.ShowToast(this, getString(R.string.pwd_long));
        } else if (TextUtils.isEmpty(captcha)) {
            MyHelper.ShowToast(this, getString(R.string.input_code));
        } else if (captcha.length() != 6) {
            MyHelper.ShowToast(this, getString(R.string.code_error));
        } else if (TextUtils.isEmpty(unick)) {
            MyHelper.ShowToast(this, getString(R.string.reg_nick_hint));
        } else {
            doRegister();
        }
    }

    /**
     * 注册请求
     */
    private void doRegister() {
        // Shown before the thread starts; each handler branch that answers a register request
        // dismisses it.
        loadingDialog.show();
        new Thread() {
            public void run() {

                // Blocking network call, which is why it runs off the main thread; the null
                // argument is passed as is.
                String regResult = getServerData.register(userPhone, userPwd,
                        null, captcha, unick, Constants.AppVersion1);
                LogHelper.i("regResult", regResult);
                // These globals are set before the response is parsed, so they hold the entered
                // phone and password whether or not registration succeeds.
                Constants.UCODE1 = userPhone;
                Constants.UPWD = userPwd;
                if (!MyHelper.isEmptyStr(regResult)) {
                    // getRawType yields the plain RegisterModel class for Gson; the cast on the
                    // next line relies on that.
                    Type typeReg = new TypeToken<RegisterModel>() {
                    }.getRawType();
                    RegisterModel registerModel = (RegisterModel) gson.fromJson(regResult, typeReg);
                    // Dispatches on result_code: 6 stores the returned ucode and phone in
                    // preferences and reports success, 11 and 10 report their own messages, and
                    // any other code maps to message 202.
                    int resultCode = registerModel.data.result_code;
                    if (resultCode == 6) {// 注册成功

                        String ucode = registerModel.data.ucode;
                        SPHelper.putString(RegisterActivity.this, Constants.UCODE, ucode);
                        SPHelper.putString(RegisterActivity.this, Constants.UPHONE, userPhone);//保存用户名
                        Log.e("TAG", "Constants.UPHONE=" + SPHelper.getString(RegisterActivity.this, Constants.UPHONE, null));
                        handler.sendEmptyMessage(6);
                    } else if (resultCode == 11) {// 手机号码占用

                        handler.sendEmptyMessage(11);
                    } else if (resultCode == 10) {// 验证码错误

                        handler.sendEmptyMessage(10);
                    } else {// 验证码错误

                        handler.sendEmptyMessage(202);
                    }
                } else {
                    // An empty response is reported as code 0, which shows register_fail and
                    // closes the screen with the error result.
                    handler.sendEmptyMessage(0);
                }

            }
        }.start();
    }

    /**
     * 获取验证码
     */
    private void getCode(final String phone) {
        // Set before the thread starts so the no-code link is blocked at once.
        isGetCode = true;
        new Thread() {
            public void run() {

                String codeResult = getServerData.sendMsgCode(phone);
                LogHelper.i("codeResult", codeResult);
                if (!MyHelper.isEmptyStr(codeResult)) {
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel simpleModel = (SimpleModel) gson.fromJson(codeResult, type);
                    int resultCode = simpleModel.data.result_code;
                    // Only code 25 produces a message; any other code or an empty response posts
                    // nothing and leaves isGetCode set.
                    if (resultCode == 25) {// 验证码已发送

                        handler.sendEmptyMessage(25);
                    }
                }
            }
        }.start();

    }

    /**
     * 判断手机号是否被注册
     *
     * @param phone
     */
    private void checkPhoneReg(final String phone) {
        // Same loading dialog as registration; messages 200, 201 and 0 all dismiss it.
        loadingDialog.show();
        new Thread() {
            public void run() {

                String result = getServerData.isPhoneReg(phone);
                LogHelper.i("isPhoneReg", result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel simpleModel = (SimpleModel) gson.fromJson(result, type);
                    int resultCode = simpleModel.data.result_code;
                    // Code 15 carries the phone in msg.obj so the dialog can pass it on to the
                    // login screen.
                    if (resultCode == 15) {// 手机号码已注册

                        Message msg = new Message();
                        msg.what = 200;
                        msg.obj = phone;
                        handler.sendMessage(msg);
                    } else if (resultCode == 14) {// 手机号码未注册

                        // Code 14 means free to register; message 201 starts the countdown and
                        // asks for the SMS code.
                        handler.sendEmptyMessage(201);
                    } else {
                        // Any other code falls into message 0, which closes the whole screen with
                        // the error result, not just the check.
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }

            }
        }.start();

    }

    /**
     * Milliseconds left in the countdown; only the handler's case 1 decreases it.
     */
    private long time;
    /**
     * Countdown length in milliseconds: 1000 * 60 = 60000, i.e. 60 seconds.
     */
    private long lenght = 1000 * 60;

    /**
     * Builds a fresh timer and task but does not schedule them; the 201 branch calls schedule
     * after this returns.
     */
    private void initTimer() {
        // Cancels any earlier countdown first so two timers never post ticks at the same time.
        clearTimer();
        time = lenght;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.e("yung", time / 1000 + "");
                // Runs on the timer's own thread, so it only posts message 1; the handler changes
                // the button and the time field.
                handler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * 清除计时器
     */
    private void clearTimer() {
        // Both parts are null-checked, so this can run before any countdown exists and more than
        // once.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so no countdown messages arrive after the activity is gone.
        clearTimer();
    }

    /**
     * Suffix after the remaining seconds and the button label restored when the countdown ends.
     */
    private String textafter = "秒";
    private String textbefore = "验证码";

    /**
     * Created as a field while the activity is built, so it binds to the main looper and runs
     * every case on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 covers both an empty response and unexpected result codes from the phone
                // check.
                case 0:// 请求无返回结果
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(RegisterActivity.this, getString(R.string.register_fail));
                    setResult(resultCode_ERROR);
                    RegisterActivity.this.finish();
                    break;
                case 1:// 倒计时
                    // Shows the value before subtracting. Trace: the first tick shows 60 and
                    // leaves 59000; the tick that shows 0 leaves -1000, so the same message
                    // restores the label, giving 61 ticks over about 60 seconds.
                    btnTime.setText(time / 1000 + textafter);
                    time -= 1000;
                    // Re-enables the button and clears the timer, so a new code request can start
                    // a fresh countdown.
                    if (time < 0) {
                        btnTime.setEnabled(true);
                        btnTime.setText(textbefore);
                        clearTimer();
                    }
                    break;
                case 6:// 注册成功

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(RegisterActivity.this, getString(R.string.register_success));
                    // Returns the entered phone and password to the caller together with
                    // RESULT_OK.
                    intent.putExtra("phone", userPhone);
                    intent.putExtra("pwd", userPwd);
                    setResult(RESULT_OK, intent);
                    RegisterActivity.this.finish();
                    break;
                case 10:// 验证码错误

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(RegisterActivity.this, getString(R.string.code_error));
                    break;
                case 11:// 手机号码占用

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(RegisterActivity.this, getString(R.string.phone_occupy));
                    // A taken phone number ends the screen, unlike a wrong code, which keeps it
                    // open for another try.
                    setResult(resultCode_ERROR);
                    RegisterActivity.this.finish();
                    break;
                case 25:// 验证码已发送

                    // Clearing the flag lets the no-code link request again.
                    isGetCode = false;
                    MyHelper.ShowToast(RegisterActivity.this,
                            getString(R.string.code_havesend));
                    break;
                case 200:// 判断手机号码是否被注册，手机号码已注册

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The phone comes from msg.obj, as set by checkPhoneReg, not from the
                    // userPhone field.
                    String phone = (String) msg.obj;
                    showPhoneRegedDialog(phone);
                    break;
                case 201:// 判断手机号码是否被注册，手机号码未注册

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Resets time to 60000 so the label set on the next line reads 60 before the
                    // first tick.
                    initTimer();
                    btnTime.setText(time / 1000 + textafter);
                    btnTime.setEnabled(false);
                    // Delay 0 makes the first tick fire at once, then one each second.
                    timer.schedule(timerTask, 0, 1000);
                    // Uses userPhone, which the click handler set from the input just before
                    // checkPhoneReg.
                    getCode(userPhone);
                    break;
                case 202:// 验证码错误

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(RegisterActivity.this, getString(R.string.code_error));
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 手机号已注册，显示提示框
     */
    public void showPhoneRegedDialog(final String phone) {
        // Builds a two-button dialog: the left button only dismisses it, the right one leads to
        // login.
        final Btn2BackDialog myDialog = new Btn2BackDialog(this);
        myDialog.setDialogContent(getString(R.string.dialog_phonered_content), getString(R.string.cancel), getString(R.string.login));
        myDialog.leftBtnOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.rightBtnOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts the phone under Constants.UPHONE in the shared intent and closes with
                // result code 2 so the caller can open login with that number.
                myDialog.dismiss();
                intent.setClass(RegisterActivity.this, LoginActivity.class);
                intent.putExtra(Constants.UPHONE, phone);
                setResult(2, intent);
                RegisterActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Page tracking is paired: this start matches the onPageEnd in onPause with the same page
        // name.
        MobclickAgent.onPageStart(getString(R.string.page_register)); // 统计页面

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Ends the page-tracking session begun in onResume before the base pause runs.
        MobclickAgent.onPageEnd(getString(R.string.page_register));

        super.onPause();
    }
}
