/*
 * Base screen shared by the app's activities: onCreate wires up the application object, the server
 * client, database access, the loading dialog and the Bluetooth helpers, reads the stored user
 * code, and registers a receiver that forces a logout when the push "other login" broadcast
 * arrives. Subclasses call addActivityList so that onDestroy can drop them from the application's
 * activity list, and onDestroy unregisters the receiver that onCreate registered. The logout
 * helpers clear stored credentials and database tables and reset the push alias through a posted
 * runnable; its callback retries after a minute on timeout. Further helpers control the keyboard,
 * build and send lock commands, and supply input filters.
 */
package com.altalix.zej2.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.altalix.zej2.application.MyApplication;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.ble.BluetoothLeClass;
import com.altalix.zej2.ble.BluetoothUtil;
import com.altalix.zej2.ble.Utils;
import com.altalix.zej2.business.GetServerData;
import com.altalix.zej2.db.DBDao;
import com.altalix.zej2.dialog.LoadingDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.picutil.Bimp;
import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基类Activity
 *
 */
public class BaseActivity extends FragmentActivity {
    public MyApplication application;
    /**
     * 访问数据库
     */
    public DBDao dbDao;
    /**
     * Created when the activity is constructed, so runnables posted here run on the main thread;
     * setAlias and the alias retry both post here.
     */
    public Handler handler = new Handler();
    /**
     * One Intent is reused by several helpers and subclasses. Each use sets its class or action
     * and extras again, and extras put by earlier uses remain on it.
     */
    public Intent intent = new Intent();
    public String ucode;
    public BluetoothUtil bluetoothUtil;
    public BluetoothLeClass bluetoothLeClass;
    public Gson gson = new Gson();
    public GetServerData getServerData;
    /**
     * Points at the most recently created activity, and subclasses set it again after
     * super.onCreate. The logout receiver, startServer and stopServer use it as their context.
     */
    public static BaseActivity CurrentBaseActivity;
    public LoadingDialog loadingDialog;
    /**
     * Set only by addActivityList; onDestroy removes it from the application list only when it is
     * non-null.
     */
    public Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrentBaseActivity = this;

        application = (MyApplication) getApplication();
        getServerData = new GetServerData(this);

        dbDao = new DBDao(this);
        loadingDialog = new LoadingDialog(this);
        bluetoothLeClass = new BluetoothLeClass(this);
        bluetoothUtil = BluetoothUtil.getInstance(this);
        // Null when no user code has been stored, which getMyLocks treats as no logged-in user.
        ucode = SPHelper.getString(this, Constants.UCODE, null);
        // Paired with unregisterReceiver in onDestroy, so every created instance has its own
        // receiver registered until it is destroyed.
        registerBor_base();
    }

    /**
     * Resets the picture selection held in Bimp's static fields, which every screen shares.
     */
    public static void clearImglist() {
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }

    /**
     * Builds a lock command as the header followed by the encrypted body. uid must be a decimal
     * number, because Integer.parseInt runs outside the try and throws NumberFormatException to
     * the caller. For example, uid "255" becomes hex "ff", which is then padded with "0" through
     * addNBefore (length 10) and addNAfter (length 32).
     */
    public static String makeCmd(String cmd1_header, String uid, String pubKey) {
        String cmdBody = HexHelper.addNAfter(
                HexHelper.addNBefore(Integer.toHexString(Integer.parseInt(uid)), 10, "0"), 32, "0");

        LogHelper.i("pubKey", pubKey);
        String cmdBodyAes = null;
        // An encryption failure is only logged. cmdBodyAes then stays null, and string
        // concatenation appends the text "null" after the header.
        try {
            cmdBodyAes = AESCipher.encryptLock(pubKey,
                    cmdBody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cmd1_header + cmdBodyAes;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroReceiver);
        if (activity != null) {
            application.remoteOneActivity(activity);

        }
    }

    public void registerBor_base() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.altalix.zej2.JPUSH_OTHER_LOGIN");
        registerReceiver(mBroReceiver, myIntentFilter);
    }

    /**
     * Runs in every instance that is still registered. It clears the session, closes all tracked
     * activities, and then reuses the received intent with a new target to open LoginActivity,
     * tagged with Fpage "jpushOtherLoginPage".
     */
    private BroadcastReceiver mBroReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.altalix.zej2.JPUSH_OTHER_LOGIN")) {
                loginOut2();
                application.removeAllActivity();
                intent.putExtra("Fpage", "jpushOtherLoginPage");
                intent.setClass(BaseActivity.CurrentBaseActivity, LoginActivity.class);
                BaseActivity.CurrentBaseActivity.startActivity(intent);
            }
        }
    };

    /**
     * Full logout with navigation. It broadcasts a disconnect, closes the tracked activities,
     * clears the user code, the uid and the SE_ keys, and empties the user, device, red-point and
     * convenient-lock tables. It then resets the alias to an empty string and opens LoginActivity.
     * Unlike loginOut2, it does not call stopServer.
     */
    public void loginOut() {
        sendMyBroadcast("com.altalix.elvt.loginout.disconnect");
        application.removeAllActivity();
        SPHelper.putString(this, Constants.UCODE, null);
        SPHelper.putString(this, Constants.UID, null);
        SPHelper.remove(this, "SE_cmid");
        SPHelper.remove(this, "SE_cname_new");
        SPHelper.remove(this, "SE_cmid_new");
        dbDao.deleteUser();
        dbDao.deleteDev();
        dbDao.deleteRedPointNumber();
        dbDao.deleteConvenientLock();
        setAlias("");
        MyHelper.showActivity(LoginActivity.class, true);
    }

    /**
     * Clears the session without navigating, because the logout receiver starts LoginActivity
     * itself. It keeps the SE_ keys, sends the disconnect broadcast after the tables are cleared,
     * and then stops the Bluetooth connection and service.
     */
    public void loginOut2() {
        SPHelper.putString(this, Constants.UCODE, null);
        SPHelper.putString(this, Constants.UID, null);
        dbDao.deleteUser();
        dbDao.deleteDev();
        dbDao.deleteRedPointNumber();
        dbDao.deleteConvenientLock();
        setAlias("");
        sendMyBroadcast("com.altalix.elvt.loginout.disconnect");
        stopServer();
    }

    /**
     * Posts to the main-thread handler instead of calling JPush directly. Tags are passed as null,
     * and the result arrives in mAliasCallback, which may call this method again after a timeout.
     */
    public void setAlias(final String uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JPushInterface.setAliasAndTags(getApplicationContext(), uid, null, mAliasCallback);
            }
        });

    }

    /**
     * 添加Activity到列表
     */
    public void addActivityList(Activity activity) {
        // Saved so that onDestroy can remove this exact activity from the application's list.
        this.activity = activity;
        MyApplication.currentActivity = activity;
        application.addActivity(activity);
    }

    public void operatekeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard: it is shown if hidden and hidden if shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void closekeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void closekeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void openkeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public void openSetting() {
        // Reuses the shared intent field. setFlags replaces any flags set on it earlier, and a
        // missing settings screen is only logged.
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS); //系统蓝牙设置
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startServer() {
        // The BLE service is started only while Bluetooth is on; otherwise the call does nothing.
        if (bluetoothUtil.isBluetoothEnabled()) {
            Intent bleSer = new Intent(CurrentBaseActivity, BlueService.class);
            startService(bleSer);
        }
    }

    /**
     * Returns null rather than an empty list when no user code is stored, so callers must check
     * for null.
     */
    public ArrayList<GetDevListModel> getMyLocks() {
        ArrayList<GetDevListModel> locks = null;
        if (!MyHelper.isEmptyStr(ucode)) {
            locks = dbDao.getECLockList(ucode, 2);
        }
        return locks;
    }

    /**
     * The receiver reads the connection state from the "state" extra.
     */
    public void broadcastUpdate(final String action, int state) {
        final Intent intent = new Intent(action);
        intent.putExtra("state", state);// 当前连接状态
        sendBroadcast(intent);
    }

    /**
     * 关闭服务和各连接
     */
    public void stopServer() {
        // Disconnects only when connected. Scanning is stopped whenever the BLE object exists, and
        // the service is stopped in every case.
        if (bluetoothLeClass != null) {
            if (bluetoothLeClass.isConnected) {
                bluetoothLeClass.disconnect();
            }
            bluetoothUtil.stopScanBluetooth();
        }
        Intent bleSer = new Intent(CurrentBaseActivity, BlueService.class);
        stopService(bleSer);

    }

    /**
     * Private variant with no extras, used by both logout paths.
     */
    private void sendMyBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * Public variant that carries a result code under "resultCode".
     */
    public void sendMyBroadcast(String action, int code) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("resultCode", code);
        sendBroadcast(intent);
    }

    /**
     * 断开连接
     */
    public void disConnectDevByCmd(int state) {
        // Notifies listeners with the given state first, then sends the disconnect command. The
        // body is an empty string padded with "F" to length 32 by addNAfter and appended to
        // CMD2A_HEADER. The hex text is converted to bytes and written to
        // BlueService.currentDevice.
        broadcastUpdate("com.altalix.elvt.BLE_DOALONELOCK", state);
        String body = HexHelper
                .addNAfter("", 32,
                        "F");
        String disConnectCmd = Constants.CMD2A_HEADER + body;
        //发送数据
        Utils.sendMymsg(HexHelper.HexString2Bytes(disConnectCmd), BaseActivity.this, BlueService.currentDevice);
        LogHelper.i("disConnectCmd", disConnectCmd);
    }

    @SuppressWarnings("deprecation")
    public String getPhoneId() {
        // getDeviceId needs the READ_PHONE_STATE permission and is deprecated on newer platform
        // versions.
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyMgr.getDeviceId();
    }

    /**
     * 别名回调,标签回调（极光推送）
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 means success and is only logged.
            switch (code) {
                case 0:
                    String logs = "Set tag and alias success";
                    LogHelper.e("logs0", logs);
                    break;

                // On 6002, the timeout case, setAlias is retried after 60 seconds with the alias
                // reported back, but only if the network is available at that moment; otherwise no
                // retry is scheduled. All other codes are only logged.
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogHelper.e("logs6002", logs);
                    // 延迟60秒来调用Handler设置别名
                    if (NetworkStatusHelper.IsNetworkAvailable(getApplicationContext())) {// 网络可用
                        final String retryAlias = alias;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAlias(retryAlias);
                            }
                        }, 1000 * 60);
                    } else {
                        LogHelper.e("logs6002", "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    LogHelper.e("logsdefault", logs);
            }

        }
    };

    /**
     *
     * 特殊符号
     */
    protected InputFilter textFilter = new InputFilter() {
        // The blocked characters. This string is searched with indexOf rather than compiled as a
        // regex, so every character in it counts, including the brackets.
        String pattern = "[...\n\t,.'!?:@;`\uff5e\"\u00b7\uffe5\uff05\u2026\uff06\uff0a/\\()-_+=~^#*%&\u00a1\u00bf\u00a3\u20ac|\u00a5\u300a\u300b\u2018\u2015\u2015\u3014\u3016\u3010\u300e\uff3b\uffe1\uff3d\u300f\u3011\u3017\u3015\u2019\uff08\uff09\u2014\uff0b\uff5c\uff40\uff0d\uff1d\u3001\uff0f<>{}$\uff0c\u3002\uff01\uff1f\uff1a\uff1b\u201c\u201d\u2026\u2026]";

        // Returning "" drops the whole inserted chunk when any character in start..end is in the
        // set, and returning null keeps the input as typed. For example, pasting "ab,c" inserts
        // nothing because ',' is in the set.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int i = start; i < end; i++) {
                if (pattern.indexOf(source.charAt(i)) != -1) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * 表情符号
     */
    protected InputFilter emojiFilter = new InputFilter() {
        Pattern      emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        // The pattern is matched against the entire source rather than only start..end, and any
        // match drops the whole insertion.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };
    /**
     * 颜文字
     */
    protected InputFilter emojiFilter1 = new InputFilter() {
        // Works the same way as emojiFilter with a different character class. The class includes
        // plain characters such as ':', ')', '~', '@', '_', '.', '*' and a space, so typing "a.b"
        // is rejected.
        Pattern      emoji = Pattern.compile("[:)~@_@^^\u2299\u03c9\u2299\u0e51\u0150\u0bf0\u02d9\u30fc\u02d9\uff5e\uffe3\u25bd\uffe3\u03b5\u0300\u053e\u2038\u053e \u2044\u2022\u2044\u2267\ufe4f\u2266\u25cf\ufe3f\u25cf\u2501*\uff3e\u00f7\uff3e*\uff08\u00af.\u00af\uff09\u256d\u2229\u256e]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };
}
