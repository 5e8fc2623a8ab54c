/*
 * Asks for a fingerprint name, turns it into hex, packs it with the stored uid into a 16-byte
 * frame, encrypts that with the stored pubKey and sends it over Bluetooth to
 * BlueService.currentDevice. The lock's answer arrives as the NAME broadcast: state 1 opens
 * AddFingerCodeActivity and closes this screen, state -1 reports a duplicate name. onResume sets
 * Constants.DOALONELOCK_REQFINGERPRINTCREAT to true, and giving up through the back dialog sets it
 * to false before finishing.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.ble.Utils;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.NameHelper;

/**
 * 指纹名称录入
 */
public class AddFingerNameActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private Button btnConfirm;
    private EditText etFingerName;
    /**
     * uid, eid and pubKey come from preferences in initData; fName holds the last entered name.
     */
    private String uid, eid, pubKey, fName;
    Btn2BackDialog backDialog;
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_NAME")) {
                // A missing state defaults to 0 and is ignored.
                int state = intent.getIntExtra("state", 0);
                if (state == -1) {
                    MyHelper.ShowToast(AddFingerNameActivity.this,
                            getString(R.string.fingername_exist));
                } else if (state == 1) {
                    MyHelper.showActivity(AddFingerCodeActivity.class, true);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_finger_name);
        CurrentBaseActivity = this;
        addActivityList(this);
        initView();
        initData();
        initEvent();
        registerBro();
    }

    private void registerBro() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter
                .addAction("com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_NAME");
        registerReceiver(broadcastReceiver, localIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBro in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    private void initData() {
        // uid must be a decimal integer string, because setFName_ble passes it to
        // Integer.parseInt, which throws on null or non-numeric text.
        uid = SPHelper.getString(this, Constants.UID, null);
        eid = SPHelper.getString(this, Constants.EID, null);
        pubKey = SPHelper.getString(this, Constants.PUBKEY, null);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.fingerprint_name_title);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        etFingerName = (EditText) findViewById(R.id.etFingerName);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        etNameFilter();
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }


    private void showkeyboard() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openkeyboard(etFingerName);
            }
        }, Constants.SHOWKERBOARDTIME);
    }

    private void setFName() {
        fName = MyHelper.getEdString(etFingerName);
        if (!MyHelper.isEmptyStr(fName)) {
            String fName_hex = NameHelper.name2Hex(fName);
            // 20 hex digits is 10 bytes, the space the frame gives the name; a longer name only
            // toasts.
            if (fName_hex.length() > 20) {
                MyHelper.ShowToast(this, getString(R.string.name_longer));
            } else {
                setFName_ble(fName_hex);
            }
        } else {
            MyHelper.ShowToast(this, getString(R.string.fingerprint_name_hint));
        }
    }

    private void setFName_ble(String hexname) {
        // The uid becomes a 5-byte field: for example "255" gives "ff", left-padded with 0 to
        // "00000000ff".
        String uIdHex = Integer.toHexString(Integer.parseInt(uid));
        String uIdHex_b0 = HexHelper.addNBefore(uIdHex, 10, "0");
        // Name length in bytes is hex length / 2, so 6 hex digits give "3", padded to "03"; the
        // limit of 20 digits gives at most "a".
        String nameLen = Integer.toHexString(hexname.length() / 2);
        if (nameLen.length() < 2) {
            nameLen = HexHelper.addNBefore(nameLen, 2, "0");
        }
        // Frame layout is 10 hex uid + 2 hex length + 20 hex name, padded with 0, totalling 32 hex
        // digits before the F padding.
        String fName20_hex = HexHelper.addNAfter(hexname, 20, "0");
        String cmdFrameHex = uIdHex_b0 + nameLen + fName20_hex;
        // 后补F到16字节,给出等长数据
        String cmdFrameHex_finish = HexHelper.addNAfter(cmdFrameHex, 32, "F");
        String cmdBodyAes = null;
        try {
            // If encryption throws, the stack trace is printed and nothing is sent.
            cmdBodyAes = AESCipher.encryptLock(pubKey, cmdFrameHex_finish);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The command header stays in clear and precedes the encrypted body.
        String fnameCmd = Constants.CMD31_HEADER + cmdBodyAes;
        byte[] cmdFramealt = HexHelper.HexString2Bytes(fnameCmd);
        // The lock's reply is expected as the NAME broadcast handled by broadcastReceiver.
        Utils.sendMymsg(cmdFramealt, this, BlueService.currentDevice);
        LogHelper.i("fnameCmd", fnameCmd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                backDialog();
                break;
            case R.id.btnConfirm:
                closekeyboard(etFingerName);
                setFName();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showkeyboard();
        // Set on every resume, together with reopening the keyboard.
        Constants.DOALONELOCK_REQFINGERPRINTCREAT = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            backDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 限制输入表情
     */
    private void etNameFilter() {
        InputFilter[] filters = etFingerName.getFilters();
        // Existing filters are copied so none of them is lost, then the two emoji filters from the
        // base class are appended at the end.
        InputFilter[] newFilters = new InputFilter[filters.length + 2];
        for (int i = 0; i < filters.length; i++) {
            newFilters[i] = filters[i];
        }
        newFilters[newFilters.length - 2] = emojiFilter1;
        newFilters[newFilters.length - 1] = emojiFilter;
        etFingerName.setFilters(newFilters);
    }

    private void backDialog() {
        backDialog = new Btn2BackDialog(this);
        backDialog.setDialogContent(getString(R.string.dialog_giveupaddfinger_title), getString(R.string.cancel), getString(R.string.giveup));
        backDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
            }
        });
        backDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before finish so the request state no longer reads as active
                // after giving up.
                Constants.DOALONELOCK_REQFINGERPRINTCREAT = false;
                backDialog.dismiss();
                closekeyboard(etFingerName);
                finish();
            }
        });
    }
}
