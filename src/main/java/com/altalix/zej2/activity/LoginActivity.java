/*
 * Runs phone-number login. The screen checks the entered phone and password, then runs a chain of
 * background threads in which each step starts the next only when its reply code matches: login,
 * device registration, notice settings, device list, then default-com data. Each step parses its
 * JSON reply with Gson and keeps what it needs in the s_ fields, SharedPreferences or dbDao; a
 * failing step posts a code to handler. The handler closes the loading dialog and shows a toast.
 * Only the final step posts 14, which saves the session values, stores the user and opens
 * MainActivity.
 */
package com.altalix.zej2.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.altalix.zej2.models.ConvenientLockModel;
import com.altalix.zej2.models.DefaultComModel;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.models.GetDevModel;
import com.altalix.zej2.models.LoginDataModel;
import com.altalix.zej2.models.LoginModel;
import com.altalix.zej2.models.NoticeDataModel;
import com.altalix.zej2.models.NoticeModel;
import com.altalix.zej2.models.RedPointNumberModel;
import com.altalix.zej2.models.RegDevModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MatchHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Clicks from the login, register, forget, WeChat and clear views all come to this activity's
 * onClick, which routes them by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button btnLogin, btnRegister;
    private CheckBox cbPwdEye;
    private EditText etName, etPwd;
    private TextView tvTitle, tvForget;
    private ImageView ivBack, ivWechat, ivClear;

    /**
     * uName and uPwd hold the current input. The s_ fields carry the session values from the
     * background steps to handler case 14, which writes them to preferences only once the whole
     * chain has succeeded.
     */
    private String uName, uPwd, s_uid, s_ucode, s_uphone;
    private LoginDataModel s_loginDataModel;
    private String pageTag;
    /**
     * Static, so other classes can read it without a reference to the activity. It is true only
     * between onResume and onPause.
     */
    public static boolean isForeground = false;
    Btn2BackDialog customDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The "Fpage" extra tells the screen which page opened it. A value of
        // "jpushOtherLoginPage" builds the other-login dialog once the views exist.
        pageTag = getIntent().getStringExtra("Fpage");
        // getDefaultCom later uses CurrentBaseActivity as its preferences context, so this has to
        // be set before any login starts.
        CurrentBaseActivity = this;
        addActivityList(this);

        initView();
        initEvent();
        permission();

        // isEmptyStr runs first, so a missing extra never reaches equals.
        if (!MyHelper.isEmptyStr(pageTag) && pageTag.equals("jpushOtherLoginPage")) {
            otherLogin();
        }
    }

    private void otherLogin() {
        showOtherLoginDialog();
    }

    private void initView() {
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.login);
        ivBack = (ImageView) this.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.GONE);

        etName = (EditText) this.findViewById(R.id.etName);
        etPwd = (EditText) this.findViewById(R.id.etPwd);
        // A password input type switches the field to a monospace font by default. Setting
        // sans-serif keeps it matching the name field.
        etPwd.setTypeface(Typeface.SANS_SERIF);
        btnLogin = (Button) this.findViewById(R.id.btnLogin);
        btnRegister = (Button) this.findViewById(R.id.btnRegister);
        tvForget = (TextView) this.findViewById(R.id.tvForget);

        cbPwdEye = (CheckBox) this.findViewById(R.id.cbPwdEye);
        ivWechat = (ImageView) this.findViewById(R.id.ivWechat);
        ivClear = (ImageView) this.findViewById(R.id.ivClear);

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The clear icon shows only while the name field has text. It also tracks setText
            // calls made from code, such as the prefill below.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }
        });

        // Fills in the phone saved by an earlier login or password reset and puts the cursor after
        // it. For example, a stored 11-digit phone puts the cursor at 11.
        String uPhone = SPHelper.getString(this, Constants.UPHONE, "");
        if (!MyHelper.isEmptyStr(uPhone)) {
            etName.setText(uPhone);
            etName.setSelection(uPhone.length());
        }
    }

    private void initEvent() {
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvForget.setOnClickListener(this);

        ivWechat.setOnClickListener(this);
        ivClear.setOnClickListener(this);

        cbPwdEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbPwdEye.setBackgroundResource(R.drawable.pwd_eye_open);
                    HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
                    etPwd.setTransformationMethod(method);
                } else {
                    cbPwdEye.setBackgroundResource(R.drawable.pwd_eye_close);
                    TransformationMethod method = PasswordTransformationMethod.getInstance();
                    etPwd.setTransformationMethod(method);
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the password text.
                etPwd.setSelection(etPwd.getText().length());
            }
        });
    }

    /**
     * Requests the phone state permission if it is not granted yet.
     */
    public void permission() {
        // REQUEST_READ_PHONE_STATE is the request code for this prompt. The permission is asked
        // for each time the screen is created until the user grants it.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE
                    },
                    REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // Network availability is checked here and again in toLogin, so the toast can come
                // from either path.
                if (NetworkStatusHelper.IsNetworkAvailable(this)) {
                    toLogin();
                } else {
                    MyHelper.ShowToast(this, getString(R.string.check_network));
                }
                break;
            case R.id.btnRegister:
                // Request code 1 brings the result back to onActivityResult case 1. That case logs
                // in straight away without the form.
                intent.setClass(this, RegisterActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tvForget:
                // Request code 2 brings the result back to case 2, which fills the name field with
                // the phone that was returned.
                intent.setClass(this, PwdTranceActivity.class);
                intent.putExtra("Fpage", "LoginActivity");
                startActivityForResult(intent, 2);
                break;
            case R.id.ivClear:
                etName.setText(null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    getIntent().getStringExtra("phone");
                    // After a registration returns RESULT_OK, both the stored phone and the login
                    // name come from Constants.UCODE1, and Constants.UPWD is used as the password.
                    // The chain then runs the same way as a manual login.
                    SPHelper.putString(this, Constants.UPHONE, Constants.UCODE1);
                    uName = Constants.UCODE1;
                    Log.e("TAG", "Constants.UPHONE=" + SPHelper.getString(this, Constants.UPHONE, null));
                    doLogin(uName, Constants.UPWD);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The result intent must carry "uPhone". If it is null, the length call on the
                    // next line throws.
                    String uPhone = data.getStringExtra("uPhone");
                    etName.setText(uPhone);
                    etName.setSelection(uPhone.length());
                }
                break;
        }
    }

    /**
     * toLogin reads these two fields, and doLogin later copies uName into s_uphone.
     */
    private void getData() {
        uName = MyHelper.getEdString(etName);
        uPwd = MyHelper.getEdString(etPwd);
    }

    /**
     * Each call writes a fresh red-point row for this ucode, with all three counters at 0 and
     * isMyHomeBind set to false. Handler case 14 calls it after saving the user.
     */
    private void initRedpointNumberTable(String ucode) {
        RedPointNumberModel redPointNumberModel = new RedPointNumberModel();
        redPointNumberModel.ucode = ucode;
        redPointNumberModel.bbsComtNumber = 0;
        redPointNumberModel.bbsUpNumber = 0;
        redPointNumberModel.sysMsgNumber = 0;
        redPointNumberModel.isMyHomeBind = false;
        dbDao.saveRedpointNumberModel(redPointNumberModel);
    }

    /**
     * Input is checked in this order: empty name, then phone format, then empty password. Only the
     * first failing check shows a toast, and doLogin runs only after all three pass and the
     * network is up.
     */
    private void toLogin() {
        getData();
        closekeyboard();

        if (TextUtils.isEmpty(uName)) {
            MyHelper.ShowToast(this, getString(R.string.username_hint));
        } else if (!MatchHelper.isMobileNO(uName)) {
            MyHelper.ShowToast(this, getString(R.string.phone_error));
        } else if (TextUtils.isEmpty(uPwd)) {
            MyHelper.ShowToast(this, getString(R.string.password_hint));
        } else {
            if (NetworkStatusHelper.IsNetworkAvailable(this)) {
                doLogin(uName, uPwd);
            } else {
                MyHelper.ShowToast(this, getString(R.string.check_network));
            }
        }
    }

    /**
     * The loading dialog is shown on the UI thread before the thread starts. Every later failure
     * message closes it again in the handler.
     */
    private void doLogin(final String Name, final String Pwd) {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                getPhoneId();
                // The login request sends the name, the device id from getPhoneId and the
                // password. An empty reply posts message 0.
                String loginResult = getServerData.login(Name, getPhoneId(), Pwd);
                LogHelper.i("loginResult", loginResult);
                if (!MyHelper.isEmptyStr(loginResult)) {
                    // getRawType gives the plain LoginModel class for Gson. The reply must have a
                    // data object, because result_code is read from it without a null check.
                    Type typeLogin = new TypeToken<LoginModel>() {
                    }.getRawType();
                    LoginModel loginModel = gson.fromJson(loginResult, typeLogin);
                    int resultCode = loginModel.data.result_code;

                    // Only code 7 goes on to regDev. Codes 12 and 8 post the messages the handler
                    // turns into the no-user and login-fail toasts.
                    if (resultCode == 7) {
                        String ucode = loginModel.data.ucode;
                        // ucode is the session token, so only its presence is logged
                        Log.e("TAG", "openNetClock=" + (MyHelper.isEmptyStr(ucode) ? "" : "***"));
                        Log.e("TAG", "openNetClock result=" + loginModel.data.uid);
                        Log.e("TAG", "openNetClock result=" + loginModel.data.uopenid);
                        String headUrl = loginModel.data.headurl;
                        if (!MyHelper.isEmptyStr(headUrl)) {
                            loginModel.data.headurl = loginModel.data.headurl;
                        }
                        // These fields are written on this worker thread and read later by handler
                        // case 14. s_uphone comes from uName, not from the reply.
                        s_ucode = ucode;
                        s_uphone = uName;
                        s_loginDataModel = loginModel.data;
                        // regDev gets the ucode as its token, plus uopenid and channel from the
                        // login reply.
                        regDev(uName, ucode, loginModel.data.uopenid, loginModel.data.channel);
                    } else if (resultCode == 12) {
                        handler.sendEmptyMessage(12);
                    } else if (resultCode == 8) {
                        handler.sendEmptyMessage(8);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Registers the device with the phone, token, uopenid and channel. A reply code of 14 goes on
     * to the notice step; any other code, or an empty reply, posts message 0.
     */
    private void regDev(final String phone, final String token, final String uopenid, final String channel) {
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.regDev(phone, token, uopenid, channel);
                LogHelper.i("regDev", result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<RegDevModel>() {
                    }.getRawType();
                    RegDevModel regDevModel = gson.fromJson(result, type);
                    if (regDevModel.data.result_code == 14) {
                        // getNoticeStatus gets s_ucode, the open status and the all-types filter.
                        // s_uid is set on the next line, from the reply's ilock_uid.
                        getNoticeStatus(s_ucode, Constants.NOTICE_STATUS_OPEN, Constants.TYPE_ALL);
                        s_uid = regDevModel.data.result_data.ilock_uid;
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
     * pushNotice is the OR of the two flags. For example, openNotice true and alertNotice false
     * give true; it is false only when both are false.
     */
    private void setNotice1() {
        boolean alertNotice = SPHelper.getBoolean(this, "alertNotice", false);
        boolean openNotice = SPHelper.getBoolean(this, "openNotice", false);
        if (!alertNotice && !openNotice) {//报警通知和开锁通知都没有
            SPHelper.putBoolean(this, "pushNotice", false);
        } else {
            SPHelper.putBoolean(this, "pushNotice", true);
        }
    }

    /**
     * Fetches the notice settings for ucode and auth and copies them into the openNotice and
     * alertNotice preferences. The device list starts before this loop, on its own thread.
     */
    private void getNoticeStatus(final String ucode, final int status, final String auth) {
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.getNotice(ucode, auth, status);
                Log.e("TAG", "getNoticeStatus-----" + result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type typeNotice = new TypeToken<NoticeModel>() {
                    }.getRawType();
                    NoticeModel noticeModel = gson.fromJson(result, typeNotice);
                    // The device list is fetched only when this reply is successful. With any
                    // other error_code the chain stops here and message 0 is sent.
                    if (noticeModel.error_code == 14) {
                        getDeviceList(ucode);
                        ArrayList<NoticeDataModel> noticelist = noticeModel.data;
                        if (noticelist != null) {
                            // setNotice1 runs after each entry, so pushNotice always matches the
                            // flags written so far. A flag whose type is not in the list keeps its
                            // earlier stored value. Each stype must be non-null for equals to
                            // work.
                            for (int i = 0; i < noticelist.size(); i++) {
                                if (noticelist.get(i).stype.equals(Constants.TYPE_OPEN)) {//开锁通知
                                    int stype_status = noticelist.get(i).stype_status;
                                    if (stype_status == Constants.NOTICE_STATUS_OPEN) {
                                        SPHelper.putBoolean(LoginActivity.this, "openNotice", true);
                                    } else if (stype_status == Constants.NOTICE_STATUS_CLOSE) {
                                        SPHelper.putBoolean(LoginActivity.this, "openNotice", false);
                                    }
                                } else if (noticelist.get(i).stype.equals("2")) {//报警通知
                                    int stype_status = noticelist.get(i).stype_status;
                                    if (stype_status == Constants.NOTICE_STATUS_OPEN) {
                                        SPHelper.putBoolean(LoginActivity.this, "alertNotice", true);
                                    } else if (stype_status == Constants.NOTICE_STATUS_CLOSE) {
                                        SPHelper.putBoolean(LoginActivity.this, "alertNotice", false);
                                    }
                                }
                                setNotice1();
                            }
                        } else {
                            // If the reply has no list, both notice kinds are turned on and
                            // pushNotice becomes true.
                            SPHelper.putBoolean(LoginActivity.this, "openNotice", true);
                            SPHelper.putBoolean(LoginActivity.this, "alertNotice", true);
                            setNotice1();
                        }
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
     * Downloads every device for ucode and saves it locally. Code 14 goes on to getDefaultCom even
     * when the list is empty; code 15 posts the getdev-fail toast, and any other code posts
     * message 0.
     */
    private void getDeviceList(final String ucode) {
        new Thread() {
            @Override
            public void run() {
                String deviceResult = getServerData.getAllDeviceList(ucode);
                LogHelper.i("deviceResult", deviceResult);
                if (!MyHelper.isEmptyStr(deviceResult)) {
                    Type typeDev = new TypeToken<GetDevModel>() {
                    }.getRawType();
                    GetDevModel getDevModel = gson.fromJson(deviceResult, typeDev);
                    int result_code = getDevModel.data.result_code;
                    if (result_code == 14) {
                        ArrayList<GetDevListModel> list = getDevModel.data.elist;
                        if (list != null && list.size() > 0) {
                            // Each device gets uid set to ucode, isInputAdminpwd set to true,
                            // manual open set to not-auto, and all five new_ markers set to -1
                            // before it is saved. A matching convenient-lock row, keyed by ucode
                            // and eid, is saved with manual open set to not-auto.
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).uid = ucode;
                                list.get(i).isInputAdminpwd = true;
                                list.get(i).manualopenlock = Constants.CONVENIENT_NOTAUTO;
                                list.get(i).new_list = -1;
                                list.get(i).new_btkey = -1;
                                list.get(i).new_cmdkey = -1;
                                list.get(i).new_empower = -1;
                                list.get(i).new_finger = -1;
                                dbDao.saveDevModel(list.get(i));
                                ConvenientLockModel convenientLockModel = new ConvenientLockModel();
                                convenientLockModel.uid = ucode;
                                convenientLockModel.eid = list.get(i).eid;
                                convenientLockModel.manualopenlock = Constants.CONVENIENT_NOTAUTO;
                                dbDao.saveConvenientLock(convenientLockModel);
                                LogHelper.e("ucode", ucode);

                                // These two queries only log how many rows the database holds for
                                // ucode after each save; nothing else uses the lists.
                                ArrayList<GetDevListModel> list1 = dbDao.getElockFromAll(ucode);
                                if (list1 != null) {
                                    LogHelper.e("list1", "" + list1.size());
                                }
                                ArrayList<GetDevListModel> list2 = dbDao.getECLockList(ucode, 2);
                                if (list2 != null) {
                                    LogHelper.e("list2", "" + list2.size());
                                }
                            }
                        }
                        SPHelper.putString(LoginActivity.this, "lastRefreshTime", DateTimeHelper.getMyCurrentDate());//设备列表刷新标志设备刷新成功时的时间
                        getDefaultCom(ucode);
                    } else if (result_code == 15) {
                        handler.sendEmptyMessage(15);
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
     * This is the last network step. When the reply code is 14 it stores region, cname and cmid
     * under the SE_ keys, but only if result_data is present, and then posts 14. Codes 15 and 9
     * have their own toasts, and everything else posts 0.
     */
    private void getDefaultCom(final String ucode) {
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.getDefaultCom(ucode);
                LogHelper.i("getDefaultCom", result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<DefaultComModel>() {
                    }.getRawType();
                    DefaultComModel defaultComModel = gson.fromJson(result, type);
                    int result_code = defaultComModel.data.result_code;
                    if (result_code == 14) {
                        if (defaultComModel.data.result_data != null) {
                            SPHelper.putString(CurrentBaseActivity, "SE_city", defaultComModel.data.result_data.region);
                            SPHelper.putString(CurrentBaseActivity, "SE_cname", defaultComModel.data.result_data.cname);
                            SPHelper.putString(CurrentBaseActivity, "SE_cmid", defaultComModel.data.result_data.cmid);
                        }
                        handler.sendEmptyMessage(14);
                    } else if (result_code == 15) {
                        handler.sendEmptyMessage(15);
                    } else if (result_code == 9) {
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
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * can touch views and dialogs. Every case first closes the loading dialog if it is still
     * showing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(LoginActivity.this, getString(R.string.operate_fail));
                    break;
                case 12:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(LoginActivity.this, getString(R.string.login_nouser));
                    break;
                case 8:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(LoginActivity.this, getString(R.string.login_fail));
                    break;
                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // This runs only when the whole chain succeeds. The session values are saved,
                    // then the user row and red-point row are written, and MainActivity opens with
                    // this screen finished.
                    SPHelper.putString(LoginActivity.this, Constants.UID, s_uid);
                    SPHelper.putString(LoginActivity.this, Constants.UCODE, s_ucode);
                    SPHelper.putString(LoginActivity.this, Constants.UPHONE, s_uphone);
                    Log.e("TAG", "!!!!!!" + SPHelper.getString(LoginActivity.this, Constants.UPHONE, null));
                    dbDao.saveUser(s_loginDataModel);
                    initRedpointNumberTable(s_ucode);
                    setAlias(s_ucode); // 设置别名为s_ucode
                    MyHelper.showActivity(MainActivity.class, true);
                    finish();
                    break;
                case 15:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(LoginActivity.this, getString(R.string.getdev_fail));
                    break;
                case 9:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Message 9 comes only from getDefaultCom and shows the token-relogin toast.
                    MyHelper.ShowToast(LoginActivity.this, getString(R.string.token_relogin));
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getString(R.string.page_login)); //统计页面
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        // This pairs with onPageStart in onResume, so each visit to the screen is counted between
        // resume and pause.
        MobclickAgent.onPageEnd(getString(R.string.page_login));
        super.onPause();
        isForeground = false;
    }

    /**
     * This code is passed only to requestPermissions in permission.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;

    /**
     * Other login dialog
     */
    private void showOtherLoginDialog() {
        // The left button opens PwdTranceActivity with "Fpage" set to "SetActivity", and the right
        // button only closes the dialog.
        customDialog2 = new Btn2BackDialog(this);
        customDialog2.setDialogContent(getString(R.string.other_login_content),
                getString(R.string.other_login_left), getString(R.string.other_login_right));
        customDialog2.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(LoginActivity.this, PwdTranceActivity.class);
                intent.putExtra("Fpage", "SetActivity");
                startActivity(intent);
            }
        });

        customDialog2.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog2.dismiss();
            }
        });
    }
}
