/*
 * Collects a phone number, typed or returned by ContactsActivity, checks it and sends it with the
 * stored eid and ucode to getServerData.addAdminUser on a background thread. That thread parses
 * the JSON reply into AddBTUserModel and posts a numbered message to the handler, which runs on
 * the main thread, dismisses the loading dialog and shows the outcome. On success the stored
 * standalone value decides between returning result code 2 at once and a dialog that either keeps
 * or drops the device connection. The same handler also delays opening the keyboard and delays
 * finish until the keyboard has closed.
 */
package com.altalix.zej2.devActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.AddBTUserModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MatchHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 添加蓝牙锁用户界面
 *
 */
public class AddEmpowerActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private Button btnDir, btnAdd;
    private EditText etPhone;
    /**
     * eid is read from preferences in onCreate; uPhone holds the typed number with spaces removed
     * and is set only when the field is not blank.
     */
    private String eid,uPhone;
    /**
     * Read from preferences with default 0; 0 makes a successful add return result 2 and finish,
     * any other value shows sDialog instead.
     */
    private int standalone;

    /**
     * Created during construction on the main thread, so its messages run there; what codes mirror
     * addAdmin: 0 generic failure, 500 server error text in obj, 9 session expired, 14 added, 15
     * user already exists.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Every branch first dismisses the loading dialog that addAdmin showed.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(AddEmpowerActivity.this,
                            getString(R.string.operate_fail));
                    break;
                case 500:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // obj carries data.error from the server reply.
                    String error = (String) msg.obj;
                    MyHelper.ShowToast(AddEmpowerActivity.this, error);
                    break;
                case 9:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(AddEmpowerActivity.this,
                            getString(R.string.token_relogin));
                    // An expired token toasts a relogin hint and then calls loginOut.
                    loginOut();
                    break;
                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (standalone == 0) {
                        MyHelper.ShowToast(AddEmpowerActivity.this,
                                getString(R.string.empower_add_ok));
                        // Result code 2 goes back to whichever activity started this one for a
                        // result.
                        setResult(2);
                        finish();
                    } else {
                        MyHelper.ShowToast(AddEmpowerActivity.this,
                                getString(R.string.empower_add_ok));
                        // For a nonzero standalone value the user picks between keeping and
                        // dropping the connection in sDialog.
                        sDialog();
                    }
                    break;
                case 15:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(AddEmpowerActivity.this,
                            getString(R.string.empoweruser_exist));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_empower);
        CurrentBaseActivity = this;
        addActivityList(this);
        // May be null if nothing was stored; it is passed unchanged to the server.
        eid = SPHelper.getString(this, Constants.EID, null);
        standalone = SPHelper.getInt(this, Constants.STANDALONE, 0);
        initView();
        initEvent();
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnDir.setOnClickListener(this);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.empower_title);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        etPhone = (EditText) findViewById(R.id.etPhone);
        btnDir = (Button) findViewById(R.id.btnDir);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        showkeyboard();
    }

    private void showkeyboard() {
        // Runnables posted here run directly on the main thread and never reach handleMessage; the
        // keyboard opens after Constants.SHOWKERBOARDTIME milliseconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openkeyboard(etPhone);
            }
        }, Constants.SHOWKERBOARDTIME);
    }

    /**
     * The keyboard is closed first and finish is postponed by Constants.HIDEKERBOARDTIME
     * milliseconds.
     */
    private void toBack() {
        closekeyboard(etPhone);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, Constants.HIDEKERBOARDTIME);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled, so holding the key does not post finish
        // repeatedly; returning true stops the default immediate finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            toBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                toBack();
                break;
            case R.id.btnDir:
                closekeyboard(etPhone);
                // Reuses the inherited intent field; request code 1 is matched in onActivityResult
                // to fill the phone field.
                intent.setClass(this, ContactsActivity.class);
                intent.putExtra("myPageTag", "myBtPage");
                startActivityForResult(intent, 1);
                break;
            case R.id.btnAdd:
                closekeyboard(etPhone);
                // Network is checked before the number is validated, so an offline press never
                // reaches validation.
                if (!NetworkStatusHelper.IsNetworkAvailable(AddEmpowerActivity.this)) {
                    MyHelper.ShowToast(AddEmpowerActivity.this,
                            getString(R.string.check_network));
                } else {
                    String etphone = MyHelper.getEdString(etPhone);
                    // Spaces are stripped, so "138 0000 0000" becomes "13800000000" before the
                    // mobile-number check.
                    if (!MyHelper.isEmptyStr(etphone)) {
                        // 去掉空格
                        uPhone = etphone.replace(" ", "");
                    }
                    // Emptiness is tested on the raw text, and the empty case toasts before uPhone
                    // is used.
                    if (MyHelper.isEmptyStr(etphone)) {
                        MyHelper.ShowToast(AddEmpowerActivity.this,
                                getString(R.string.user_phone_null));
                    } else if (!MatchHelper.isMobileNO(uPhone)) {
                        MyHelper.ShowToast(AddEmpowerActivity.this,
                                getString(R.string.phone_error));
                    }
                    else {
                        addAdmin(uPhone);
                    }
                }
                break;
        }
    }

    /**
     * Shows the loading dialog and does the server call off the main thread; results return only
     * through handler messages, which also close the dialog.
     */
    private void addAdmin(final String phone) {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.addAdminUser(ucode, eid, phone);
                LogHelper.i("addAdminUser", result);
                if (!MyHelper.isEmptyStr(result)) {
                    // getRawType yields AddBTUserModel's class, used as the Gson target type.
                    Type typeAdd = new TypeToken<AddBTUserModel>() {}
                            .getRawType();
                    AddBTUserModel addBTUserModel = gson.fromJson(result,
                            typeAdd);
                    // error_code 0 means the request was handled; result_code 14, 15 or 9 gets its
                    // own message and any other value falls to generic failure 0.
                    if (addBTUserModel.error_code == 0) {
                        int resultCode = addBTUserModel.data.result_code;
                        if (resultCode == 14) {
                            handler.sendEmptyMessage(14);
                        } else if (resultCode == 15) {
                            handler.sendEmptyMessage(15);
                        } else if (resultCode == 9) {
                            handler.sendEmptyMessage(9);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        // A nonzero error_code forwards the server's error text as message 500.
                        String error = addBTUserModel.data.error;
                        Message msg = new Message();
                        msg.what = 500;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                } else {
                    // A null or empty reply is treated as generic failure.
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code 2 with data fills the field; the number is validated later when
                // Add is pressed.
                if (resultCode == 2 && data != null) {
                    String phone = data.getStringExtra("contactPhone");
                    etPhone.setText(phone);
                }
                break;
            default:
                break;
        }
    }

    private void sDialog() {
        // Left button is cancel, right button is disconnect.
        final Btn2BackDialog sDialog = new Btn2BackDialog(this);
        sDialog.setDialogContent(getString(R.string.sdialog_content),
                getString(R.string.cancel), getString(R.string.disconnect));
        sDialog.leftBtnOnclickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sDialog.dismiss();
                // disDev(-1) only resets the static flags; the screen then returns result 2 and
                // closes.
                disDev(-1);
                setResult(2);
                finish();
            }
        });
        sDialog.rightBtnOnclickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sDialog.dismiss();
                // disDev(1) also disconnects and stops the server, then all tracked activities are
                // removed and MainActivity opens with FragmentTag 2.
                disDev(1);
                application.removeAllActivity();
                intent.setClass(CurrentBaseActivity, MainActivity.class);
                intent.putExtra("FragmentTag", 2);
                startActivity(intent);
            }
        });
    }

    /**
     * Resets the static lock-operation flags held in Constants; only tag 1 also disconnects the
     * device with command 0 and stops the server, any other tag just clears flags.
     */
    private void disDev(int tag) {
        Constants.DOALONELOCK = false;
        Constants.ISALONEDETAILACTIVITYSHOW = false;
        Constants.DOALONELOCK_REQRENAME = false;
        Constants.DOALONELOCK_REQUNBIND = false;
        Constants.DOALONELOCK_REQDETAIL = false;
        if (tag == 1) {
            disConnectDevByCmd(0);// 断开已连接设备
            stopServer();
        }
    }
}
