/*
 * Lets the user create a six-character password on a standalone lock over BLE, or change the type
 * and validity window of an existing one. In create mode the typed password is sent; in modify
 * mode the password from the passed CmdKeyListModel is kept. The action button runs getData to
 * copy the form into fields. toCreatCmd or toUpdCmd then checks them, makeCmd_creatKey or
 * makeCmd_updKey builds a hex body encrypted with the stored public key, and the body goes with a
 * command header to BlueService.currentDevice. Lock replies come back as broadcasts, and success
 * returns result code 2 and finishes.
 */
package com.altalix.zej2.devActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.ble.Utils;
import com.altalix.zej2.dialog.DateTimePickDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.CmdKeyListModel;
import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Screen state lives in fields shared by the click handlers, the broadcast receiver and the
 * command builders, so getData must refresh them before each check.
 */
public class AloneCmdKeyDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ImageView ivBack, ivShare;
    /**
     * uid, eid and pubKey come from SharedPreferences in initData, and pubKey is the key for every
     * encrypt and decrypt here. pageTag is either "creatCmdKey" or "modifyCmdKey" and picks the
     * branch in initData, onClick and getData.
     */
    private String uid, eid, pubKey, pageTag;

    private View viewLine1;
    private RelativeLayout rlType, rlState;
    private Button btnKeyEffective;
    private EditText etPwdKey;
    private CheckBox cbTemp;
    private TextView tvPwdState, tvFromTime, tvEndTime;

    /**
     * Filled only when the model's pwd is non-empty. getData sends this value in modify mode, so
     * the masked text shown in etPwdKey is never used as the key.
     */
    private String pwdM;                //修改时的原密码

    private DateTimePickDialog dateTimePickDialog;

    /**
     * Replaced from the intent extra in modify mode. In create mode the default instance stays and
     * the share icon is hidden.
     */
    private CmdKeyListModel cmdKeyListModel = new CmdKeyListModel();

    /**
     * Baseline for the no-change checks. oldFromtime and oldTotime stay null until a time reply
     * arrives, then hold "0" for a permanent key or "yyyy-MM-dd HH:mm" text.
     */
    private String oldPwd, oldFromtime, oldTotime;
    /**
     * Time text longer than this counts as picked. For example, the "2024-05-01\n08:30" text that
     * setKeyDetailData writes is 16 characters, while a bare "yyyy-MM-dd" date is exactly 10.
     */
    private int selestTimeLength = 10;
    private String result;
    /**
     * Filled by getData and read by toCreatCmd and toUpdCmd: fromTime and toTime are "yyyy-MM-dd
     * HH:mm:00", and gEtFromTime and gEtEndTime are the raw trimmed TextView text.
     */
    private String key, fromTime, toTime, gEtFromTime, gEtEndTime, sendPhone;
    /**
     * 1 for a temporary key with a validity window, 0 for a permanent one. Set by the checkbox
     * listener and again by getData.
     */
    private int keyType;

    private int pwdMaxLen = 6;
    /**
     * Years at or above this are sent as sixteen F digits instead of packed times. A packed
     * yyMMddHHmm for year 43 already exceeds 4294967295, the largest value that fits in the eight
     * hex digits each time has in a reply.
     */
    private int DATELINE = 2043;
    /**
     * First four characters of the picked times, parsed in getData and compared with DATELINE.
     */
    private int fromYear, toYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alone_cmd_key_detail);
        //添加到Activity栈
        addActivityList(this);
        initView();
        initData();
        initEvent();
        registerBro();
    }

    /**
     * Listens for the three lock replies this screen handles: the create result, the stored key
     * times and the update result.
     */
    private void registerBro() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETKEYCREAT");
        intentFilter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETKEYTIME");
        intentFilter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETKEYUPDATE");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Create reply: state 1 is success and returns result code 2 to the caller before
            // closing. State 2 means the key already exists. Anything else is a failure, including
            // a missing extra, which defaults to 0.
            if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETKEYCREAT")) {
                int state = intent.getIntExtra("state", 0);
                LogHelper.i("state", state + "");
                if (state == 1) {
                    AloneCmdKeyDetailActivity.this.setResult(2);
                    finish();
                } else if (state == 2) {
                    MyHelper.ShowToast(AloneCmdKeyDetailActivity.this, getString(R.string.key_exits));
                } else {
                    MyHelper.ShowToast(AloneCmdKeyDetailActivity.this, getString(R.string.ble_operate_fail));
                }
            } else if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETKEYTIME")) {
                // The times reply carries an encrypted hex RESULT, which setKeyDetailData decrypts
                // to fill the time fields and the baseline.
                result = intent.getStringExtra("RESULT");
                setKeyDetailData(result);
            } else if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETKEYUPDATE")) {
                int state = intent.getIntExtra("state", 0);
                // Update reply: only state 1 counts as success. On failure the state label reads
                // fail and the share icon is hidden (8 is View.GONE).
                if (state == 1) {
                    AloneCmdKeyDetailActivity.this.setResult(2);
                    finish();
                } else {
                    tvPwdState.setText(R.string.fail);
                    ivShare.setVisibility(8);
                    MyHelper.ShowToast(AloneCmdKeyDetailActivity.this, getString(R.string.ble_operate_fail));
                }
            }
        }
    };

    /**
     * Decrypts the reply with pubKey and acts only on exactly 32 characters; a decrypt exception
     * leaves keyContent empty, so the screen stays unchanged. Characters 16–24 and 24–32 are the
     * from and to times as hex, and the first six characters and the phone substring are not used
     * further. Example: "8f5988de" parses to 2405010830, which makeFormatTime turns into
     * "2024-05-01 08:30".
     */
    private void setKeyDetailData(String result) {
        String keyContent = "";
        try {
            keyContent = AESCipher.decryptLock(pubKey, result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!MyHelper.isEmptyStr(keyContent) && keyContent.length() == 32) {
            String phone = keyContent.substring(6, 16);
            String time11 = keyContent.substring(16, 24);
            Long time1 = Long.parseLong(time11, 16);
            Long time2 = Long.parseLong(keyContent.substring(24, 32), 16);
            LogHelper.i("time1", time1 + "");
            LogHelper.i("time2", time2 + "");
            // Either time being zero marks a permanent key. Unchecking cbTemp also fires its
            // listener, which sets keyType to 0.
            if (time1 == 0 || time2 == 0) {
                //时间为0，非临时密码
                oldFromtime = "0";
                oldTotime = "0";
                cbTemp.setChecked(false);
                setPwdTypeGone();
            } else {
                //转换时间
                String fTime = makeFormatTime(time1);
                oldFromtime = fTime;
                // Split into date and time so the TextView shows them on two lines, the same
                // layout that getData later flattens with a space.
                String startDate = fTime.substring(0, 10);
                String startTime = fTime.substring(11, 16);
                tvFromTime.setText(startDate + "\n" + startTime);

                String tTime = makeFormatTime(time2);
                oldTotime = tTime;
                String endDate = tTime.substring(0, 10);
                String endTime = tTime.substring(11, 16);
                tvEndTime.setText(endDate + "\n" + endTime);
            }
        }
    }

    /**
     * Reads the decimal digits of the value as yyMMddHHmm and prefixes the century "20". The value
     * needs at least ten decimal digits; for example, 2405010830 gives "2024-05-01 08:30".
     */
    private String makeFormatTime(Long gTime) {
        String gtime1 = gTime + "";
        String year1 = "20" + gtime1.substring(0, 2);
        String month1 = gtime1.substring(2, 4);
        String day1 = gtime1.substring(4, 6);
        String hour1 = gtime1.substring(6, 8);
        String minute1 = gtime1.substring(8, 10);
        String fTime = year1 + "-" + month1 + "-" + day1 + " " + hour1 + ":" + minute1;
        return fTime;
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.pwd_manage);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        viewLine1 = findViewById(R.id.viewLine1);
        rlType = (RelativeLayout) findViewById(R.id.rlType);
        rlState = (RelativeLayout) findViewById(R.id.rlState);
        btnKeyEffective = (Button) findViewById(R.id.btnKeyEffective);
        etPwdKey = (EditText) findViewById(R.id.etPwdKey);
        tvPwdState = (TextView) findViewById(R.id.tvPwdState);
        tvFromTime = (TextView) findViewById(R.id.tvFromTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        cbTemp = (CheckBox) findViewById(R.id.cbTemp);
        // Adds the length cap once the password field has been found.
        etPwdLenFilter();
    }

    /**
     * Sets up the screen from pageTag. Create mode shows an empty permanent-key form. Modify mode
     * loads the model, masks its password, and shows its type and status in the checkbox, the
     * label and the share icon.
     */
    private void initData() {

        uid = SPHelper.getString(this, Constants.UID, null);
        eid = SPHelper.getString(this, Constants.EID, null);
        pubKey = SPHelper.getString(this, Constants.PUBKEY, null);

        pageTag = getIntent().getStringExtra("myPageTag");
        if (pageTag.equals("creatCmdKey")) {
            ivShare.setVisibility(View.GONE);
            //创建密码
            btnKeyEffective.setText(R.string.pwd_create);
            cbTemp.setChecked(false);
            setPwdTypeGone();
            tvPwdState.setVisibility(View.INVISIBLE);
            rlState.setVisibility(View.GONE);
        } else if (pageTag.equals("modifyCmdKey")) {
            rlState.setVisibility(View.VISIBLE);
            //更新密码
            btnKeyEffective.setText(R.string.pwd_effective);

            cmdKeyListModel = (CmdKeyListModel) getIntent().getSerializableExtra(Constants.CMDKEYLISTMODEL);

            String pwd = cmdKeyListModel.pwd;
            if (!MyHelper.isEmptyStr(pwd)) {
                pwdM = pwd;
                if (pwd.length() == 6) {
                    // A six-character password "123456" is shown as "1***56" and the field is
                    // disabled, so the password cannot be edited in modify mode.
                    String pwd1 = pwd.substring(0, 1) + "***" + pwd.substring(pwd.length() - 2, pwd.length());
                    LogHelper.i("pwd1", pwd1);
                    etPwdKey.setText(pwd1);
                    etPwdKey.setEnabled(false);
                }
            }

            etPwdKey.setSelection(cmdKeyListModel.pwd.length());

            oldPwd = cmdKeyListModel.pwd;
            int pwdtype = cmdKeyListModel.pwdtype;
            int status = cmdKeyListModel.status;
            // pwdtype 0 is a permanent key, always shown as effective and shareable. Any other
            // value is a temporary key, and then status 0 means not yet effective, with the label
            // orange and the share icon hidden.
            if (pwdtype == 0) {
                tvPwdState.setText(R.string.effective);
                cbTemp.setChecked(false);
                setPwdTypeGone();
                ivShare.setVisibility(View.VISIBLE);
            } else {
                cbTemp.setChecked(true);
                setPwdTypeShow();
                if (status == 0) {
                    tvPwdState.setText(R.string.no_effective);
                    tvPwdState.setTextColor(getResources().getColor(R.color.adorn_orange));
                    ivShare.setVisibility(View.GONE);
                } else {
                    tvPwdState.setText(R.string.effective);
                    ivShare.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        btnKeyEffective.setOnClickListener(this);
        tvFromTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        // Checking cbTemp switches to a temporary key and reveals the type row. This also fires
        // when setChecked is called from code in initData and setKeyDetailData.
        cbTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    keyType = 1;
                    setPwdTypeShow();
                } else {
                    keyType = 0;
                    setPwdTypeGone();
                }
            }
        });
    }

    /**
     * A permanent key, or a temporary key whose status is non-zero, opens CMDShareActivity with
     * the password as the "KEY" extra. A temporary key with status 0 only shows a toast.
     */
    private void toShare() {
        //分享密码
        if (cmdKeyListModel.pwdtype == 0) {
            //直接分享
            intent.setClass(this, CMDShareActivity.class);
            intent.putExtra("KEY", cmdKeyListModel.pwd);
            startActivity(intent);
        } else if (cmdKeyListModel.status == 0) {
            //密码未生效，不能分享
            MyHelper.ShowToast(AloneCmdKeyDetailActivity.this, getString(R.string.cmd_noef_toast));
        } else {
            //直接分享
            intent.setClass(this, CMDShareActivity.class);
            intent.putExtra("KEY", cmdKeyListModel.pwd);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                toback();
                break;
            case R.id.ivShare:
                toShare();
                break;
            case R.id.btnKeyEffective:
                // Static request flags on Constants are set before any command is built. getData
                // must run next, because toUpdCmd and toCreatCmd read only the fields it fills.
                Constants.DOALONELOCK_REQKEYLIST = false;
                Constants.DOALONELOCK_REQKEYCREAT = true;
                Constants.DOALONELOCK_REQKEYDELETE = false;
                getData();
                if (pageTag.equals("modifyCmdKey")) {
                    //更新密码
                    toUpdCmd();
                } else if (pageTag.equals("creatCmdKey")) {
                    //创建密码
                    toCreatCmd();
                }
                break;

            case R.id.tvFromTime:
                // In modify mode the picker opens preset to the stored start time when one is
                // known; otherwise it opens at the current date and time. The chosen value is
                // written into tvFromTime.
                String etHintFormTime = null;
                if (pageTag.equals("modifyCmdKey")) {
                    if (oldFromtime == null || oldFromtime.equals("0")) {
                        etHintFormTime = DateTimeHelper.getCurrentDateTime111();
                    } else {
                        etHintFormTime = oldTimeTransPickerTime(oldFromtime);
                    }
                } else if (pageTag.equals("creatCmdKey")) {
                    etHintFormTime = DateTimeHelper.getCurrentDateTime111();
                }
                dateTimePickDialog = new DateTimePickDialog(this, etHintFormTime);
                dateTimePickDialog.dateTimePicKtv(tvFromTime);
                break;
            case R.id.tvEndTime:
                // Same preset rule as the start time, using oldTotime and writing into tvEndTime.
                String etHintEndTime = null;
                if (pageTag.equals("modifyCmdKey")) {
                    if (oldTotime == null || oldTotime.equals("0")) {
                        etHintEndTime = DateTimeHelper.getCurrentDateTime111();
                    } else {
                        etHintEndTime = oldTimeTransPickerTime(oldTotime);
                    }
                } else if (pageTag.equals("creatCmdKey")) {
                    etHintEndTime = DateTimeHelper.getCurrentDateTime111();
                }
                dateTimePickDialog = new DateTimePickDialog(this, etHintEndTime);
                dateTimePickDialog.dateTimePicKtv(tvEndTime);
                break;

            default:
                break;
        }
    }

    /**
     * Reformats "yyyy-MM-dd HH:mm" into the picker's text, so "2024-05-01 08:30" becomes
     * "2024年05月01日 08:30". The input must be at least 16 characters.
     */
    private String oldTimeTransPickerTime(String oldTime) {
        String year = oldTime.substring(0, 4);
        String month = oldTime.substring(5, 7);
        String day = oldTime.substring(8, 10);
        String time = oldTime.substring(11, 16);
        String pickerTime = year + "年" + month + "月" + day + "日" + " " + time;
        LogHelper.i("pickerTime", pickerTime);
        return pickerTime;
    }

    /**
     * Clears the create, time and delete request flags on Constants before closing, so they do not
     * stay set after this screen is gone.
     */
    private void toback() {
        Constants.DOALONELOCK_REQKEYCREAT = false;
        Constants.DOALONELOCK_REQKEYTIME = false;
        Constants.DOALONELOCK_REQKEYDELETE = false;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            toback();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Copies the form into fields. In modify mode the key is pwdM, which is null if the model had
     * no password, and that then fails the empty check.
     */
    private void getData() {
        if (pageTag.equals("modifyCmdKey")) {
            key = pwdM;
        } else if (pageTag.equals("creatCmdKey")) {
            key = MyHelper.getEdString(etPwdKey);
        }

        if (cbTemp.isChecked()) {
            keyType = 1;
            gEtFromTime = tvFromTime.getText().toString().trim();
            // Only a time longer than selestTimeLength is taken: "2024-05-01\n08:30" becomes
            // "2024-05-01 08:30:00" with fromYear 2024. Otherwise fromTime and fromYear keep their
            // earlier values.
            if (gEtFromTime.length() > selestTimeLength) {
                fromTime = gEtFromTime + ":00";
                fromTime = fromTime.replace("\n", " ");
                String year = gEtFromTime.substring(0, 4);
                fromYear = Integer.parseInt(year);
            }
            gEtEndTime = tvEndTime.getText().toString().trim();
            if (gEtEndTime.length() > selestTimeLength) {
                toTime = gEtEndTime + ":00";
                toTime = toTime.replace("\n", " ");
                String year = gEtEndTime.substring(0, 4);
                toYear = Integer.parseInt(year);
            }

        } else {
            keyType = 0;
        }
    }

    /**
     * Checks run in order: empty key, then fewer than six characters. For a temporary key, both
     * times must be picked and the start must not be after the end. A permanent key is sent with
     * no times.
     */
    private void toCreatCmd() {
        if (MyHelper.isEmptyStr(key)) {
            MyHelper.ShowToast(this, getString(R.string.cmdkey_null));
        } else if (key.length() < 6) {
            MyHelper.ShowToast(this, getString(R.string.cmdkey_short));
        } else if (keyType == 1) {
            if (gEtFromTime.length() < selestTimeLength) {
                MyHelper.ShowToast(this, getString(R.string.select_from_time));
            } else if (gEtEndTime.length() < selestTimeLength) {
                MyHelper.ShowToast(this, getString(R.string.select_end_time));
            } else if (is1TimeS(fromTime, toTime)) {
                MyHelper.ShowToast(this, getString(R.string.time1_large));
            } else {
                String body = makeCmd_creatKey(key, fromTime, toTime);
                creatKey_Ble(Constants.CMD27_HEADER, body);
            }
        } else if (keyType == 0) {
            String body = makeCmd_creatKey(key, null, null);
            creatKey_Ble(Constants.CMD27_HEADER, body);
        }
    }

    /**
     * Strips dashes, spaces and colons, so "2024-05-01 08:30:00" becomes "20240501083000".
     */
    private String makeNumStr(String source) {
        String s1 = source.replace("-", "");
        String s2 = s1.replace(" ", "");
        String s3 = s2.replace(":", "");
        String result = s3;
        return result;
    }

    /**
     * The plain body is the key, then the user id as hex passed through HexHelper.addNBefore with
     * width 10 and fill "0", then 16 time characters. The body is encrypted with pubKey, and the
     * method returns null if encryption throws.
     */
    private String makeCmd_creatKey(String key, String fromTime, String endTime) {
        String uId = HexHelper.addNBefore(Integer.toHexString(Integer.parseInt(uid)), 10, "0");
        String timeHex, cmdBody, cmdBodyAes = null;
        // No times gives sixteen zeros, which setKeyDetailData reads back as a permanent key.
        if (MyHelper.isEmptyStr(fromTime) || MyHelper.isEmptyStr(endTime)) {
            timeHex = HexHelper.addNAfter("", 16, "0");
        } else {
            if (fromYear >= DATELINE && toYear >= DATELINE) {
                timeHex = HexHelper.addNAfter("", 16, "F");
            } else {
                //去掉横线
                String fTime = makeNumStr(fromTime).substring(2, 12);
                String tTime = makeNumStr(endTime).substring(2, 12);

                // Each time keeps its yyMMddHHmm digits, parsed as a decimal number and written in
                // hex, so "2405010830" becomes "8f5988de".
                String fTimeHex = Long.toHexString(Long.parseLong(fTime));
                String tTimeHex = Long.toHexString(Long.parseLong(tTime));
                timeHex = fTimeHex + tTimeHex;
            }

        }

        LogHelper.i("timeHex", timeHex);
        cmdBody = key + uId + timeHex;
        try {
            cmdBodyAes = AESCipher.encryptLock(pubKey, cmdBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmdBodyAes;
    }

    /**
     * A null body means encryption failed, so nothing is sent and no message is shown. Otherwise
     * header and body are joined as hex text and converted to bytes for the current device.
     */
    private void creatKey_Ble(String cmdHeader, String cmdBody) {
        if (cmdBody == null) {
            return;
        }
        String addKeyCmd = cmdHeader + cmdBody;
        Utils.sendMymsg(HexHelper.HexString2Bytes(addKeyCmd), this, BlueService.currentDevice);
        LogHelper.i("addKeyCmd", addKeyCmd);
    }

    /**
     * Runs the same checks as toCreatCmd. While the label shows the effective text, an unchanged
     * key and type (plus unchanged times for a temporary key) gives a no-change toast instead of a
     * command. A key that is not yet effective is always sent.
     */
    private void toUpdCmd() {
        if (MyHelper.isEmptyStr(key)) {
            MyHelper.ShowToast(this, getString(R.string.cmdkey_null));
        } else if (key.length() < 6) {
            MyHelper.ShowToast(this, getString(R.string.cmdkey_short));
        } else if (keyType == 1) {
            if (gEtFromTime.length() < selestTimeLength) {
                MyHelper.ShowToast(this, getString(R.string.select_from_time));
            } else if (gEtEndTime.length() < selestTimeLength) {
                MyHelper.ShowToast(this, getString(R.string.select_end_time));
            } else if (is1TimeS(fromTime, toTime)) {
                MyHelper.ShowToast(this, getString(R.string.time1_large));
            } else {
                String state = tvPwdState.getText().toString().trim();
                if (state.equals(getString(R.string.effective))) {
                    if (isUpdKey(key, keyType, gEtFromTime, gEtEndTime)) {
                        MyHelper.ShowToast(this, getString(R.string.cmd_no_modify));
                    } else {
                        String body = makeCmd_updKey(key, keyType, fromTime, toTime);
                        updKey_Ble(Constants.CMD28_HEADER, body);
                    }
                } else {
                    String body = makeCmd_updKey(key, keyType, fromTime, toTime);
                    updKey_Ble(Constants.CMD28_HEADER, body);
                }
            }
        } else if (keyType == 0) {
            String state = tvPwdState.getText().toString().trim();
            if (state.equals(getString(R.string.effective))) {
                if (isUpdKey1(key, keyType)) {
                    MyHelper.ShowToast(this, getString(R.string.cmd_no_modify));
                } else {
                    String body = makeCmd_updKey(key, keyType, fromTime, toTime);
                    updKey_Ble(Constants.CMD28_HEADER, body);
                }
            } else {
                String body = makeCmd_updKey(key, keyType, fromTime, toTime);
                updKey_Ble(Constants.CMD28_HEADER, body);
            }
        }
    }

    /**
     * The plain body is the old password, then the time hex, then the new key, encrypted with
     * pubKey. Type 0 sends sixteen zeros. Type 1 packs the times as in makeCmd_creatKey, or sends
     * sixteen F digits when both years reach DATELINE.
     */
    private String makeCmd_updKey(String key, int type, String fromTime, String endTime) {
        String timeHex = null, cmdBody, cmdBodyAes = null;
        if (type == 1) {
            if (!MyHelper.isEmptyStr(fromTime) && !MyHelper.isEmptyStr(endTime)) {
                if (fromYear >= DATELINE && toYear >= DATELINE) {
                    timeHex = HexHelper.addNAfter("", 16, "F");
                } else {
                    //去掉横线
                    String fTime = makeNumStr(fromTime).substring(2, 12);
                    String tTime = makeNumStr(endTime).substring(2, 12);

                    String fTimeHex = Long.toHexString(Long.parseLong(fTime));
                    String tTimeHex = Long.toHexString(Long.parseLong(tTime));
                    timeHex = fTimeHex + tTimeHex;
                }
            }
        } else if (type == 0) {
            timeHex = HexHelper.addNAfter("", 16, "0");
        }

        LogHelper.i("timeHex", timeHex);
        cmdBody = oldPwd + timeHex + key;
        try {
            cmdBodyAes = AESCipher.encryptLock(pubKey, cmdBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmdBodyAes;
    }

    /**
     * Same send path as creatKey_Ble, and a null body is skipped the same way.
     */
    private void updKey_Ble(String cmdHeader, String cmdBody) {
        if (cmdBody == null) {
            return;
        }
        String updKeyCmd = cmdHeader + cmdBody;
        Utils.sendMymsg(HexHelper.HexString2Bytes(updKeyCmd), this, BlueService.currentDevice);
        LogHelper.i("updKeyCmd", updKeyCmd);
    }

    /**
     * Returns true when nothing changed. Any non-zero pwdtype on the model is first rewritten to
     * 1, so it can be compared with keyType, which is only ever 0 or 1.
     */
    private boolean isUpdKey1(String key, int pwdType) {
        if (cmdKeyListModel.pwdtype != 0) {
            cmdKeyListModel.pwdtype = 1;
        }
        if (key.equals(oldPwd) && pwdType == cmdKeyListModel.pwdtype) {
            return true;
        } else {
            return false;
        }
    }

    //判断时间
    private boolean isUpdKey(String key, int pwdType, String fromdate, String todate) {

        // Newlines are turned into spaces so the times match the "yyyy-MM-dd HH:mm" form that
        // setKeyDetailData stores in oldFromtime and oldTotime. True means nothing changed.
        String fdate = fromdate.replace("\n", " ");
        String tdate = todate.replace("\n", " ");

        if (cmdKeyListModel.pwdtype != 0) {
            cmdKeyListModel.pwdtype = 1;
        }

        if (key.equals(oldPwd) && pwdType == cmdKeyListModel.pwdtype && fdate.equals(oldFromtime) && tdate.equals(oldTotime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when s1 is strictly later than s2, so equal times pass. The pattern reads only the
     * leading "yyyy-MM-dd HH:mm", so a trailing ":00" is ignored. If parsing fails, the error is
     * printed and that Calendar keeps the time from getInstance.
     */
    public boolean is1TimeS(String s1, String s2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 定义两个日期
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        try {
            c1.setTime(df.parse(s1));
            c2.setTime(df.parse(s2));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        int result = c1.compareTo(c2);
        boolean resultB;
        if (result > 0)
            resultB = true;
        else
            resultB = false;
        return resultB;
    }

    /**
     * Hides the type row and its divider; used for permanent keys.
     */
    private void setPwdTypeGone() {
        viewLine1.setVisibility(View.GONE);
        rlType.setVisibility(View.GONE);
    }

    private void setPwdTypeShow() {
        viewLine1.setVisibility(View.VISIBLE);
        rlType.setVisibility(View.VISIBLE);
    }

    /**
     * Appends lenFilter to the field's existing filters instead of replacing them, which caps
     * input at pwdMaxLen characters.
     */
    private void etPwdLenFilter() {
        InputFilter[] filters = etPwdKey.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        for (int i = 0; i < filters.length; i++) {
            newFilters[i] = filters[i];
        }
        newFilters[newFilters.length - 1] = lenFilter;
        etPwdKey.setFilters(newFilters);
    }

    /**
     * Created during instance field initialisation. pwdMaxLen is declared earlier, so it is
     * already 6 here.
     */
    InputFilter lenFilter = new InputFilter.LengthFilter(pwdMaxLen);

    @Override
    protected void onResume() {
        // Page start and page end use the same page name, so the analytics timing pairs up.
        MobclickAgent.onPageStart(getString(R.string.page_password_setting));
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getString(R.string.page_password_setting));
        super.onPause();
    }

}
