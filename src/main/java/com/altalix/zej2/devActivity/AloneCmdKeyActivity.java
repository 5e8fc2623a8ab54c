/*
 * Lists the password keys of a standalone lock and lets the user add, view or delete them, all
 * over Bluetooth. initData loads uid, eid and pubKey from SPHelper, then getCmdKeyList sends an
 * encrypted list request; replies arrive as broadcasts, which the receiver turns into list rows
 * through setKeylistData. Each outgoing request first sets one of the five DOALONELOCK request
 * flags in Constants and clears the other four. A successful delete, or a detail page returning
 * result code 2, triggers a new list request, and EDITTAG decides whether the rebuilt rows start
 * in edit mode.
 */
package com.altalix.zej2.devActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.adapter.AloneCmdKeyAdapter;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.ble.Utils;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.CmdKeyListModel;
import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单机密码钥匙管理-->列表页
 */
public class AloneCmdKeyActivity extends BaseActivity implements View.OnClickListener {
    private ListView lvKeys;
    private Button btnAddKey;
    private ImageView ivBack;
    private TextView tvTitle, tvEdit;
    private LinearLayout llhis, llnohis;

    /**
     * Parsed rows from the last list reply, rebuilt on every reply; delete, time and detail
     * requests all index it by list position.
     */
    private ArrayList<CmdKeyListModel> list = new ArrayList<>();
    private AloneCmdKeyAdapter adapter;
    private String uid, eid, pubKey;
    // 是否为编辑模式,1:开启编辑，可删除，-1关闭编辑
    public int EDITTAG;
    private int keyNum;// 钥匙个数

    /**
     * Handles the two lock replies, where state -1 means failure, 0 means no keys, and 1 means
     * keys are present with the encrypted payload in RESULT. For the list reply a missing state
     * reads as 0 and shows the empty view; for the delete reply it does nothing.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETKEYLIST")) {
                int state = intent.getIntExtra("state", 0);
                LogHelper.i("state", state + "");
                if (state == -1) {// 操作失败
                    MyHelper.ShowToast(AloneCmdKeyActivity.this, getString(R.string.ble_operate_fail));
                } else if (state == 0) {
                    // 无记录
                    llhis.setVisibility(View.GONE);
                    llnohis.setVisibility(View.VISIBLE);
                } else if (state == 1) {
                    // 有记录
                    llhis.setVisibility(View.VISIBLE);
                    llnohis.setVisibility(View.GONE);
                    String result = intent.getStringExtra("RESULT");
                    setKeylistData(result);
                }

            } else if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETKEYDELETE")) {
                int state = intent.getIntExtra("state", 0);
                LogHelper.i("state", state + "");
                if (state == 1) {
                    // 删除成功
                    EDITTAG = 1;
                    // Reloads with EDITTAG set to 1, so the rows built from the next reply stay in
                    // edit mode and the user can keep deleting.
                    getCmdKeyList();
                } else if (state == -1) {// 删除失败
                    MyHelper.ShowToast(AloneCmdKeyActivity.this, getString(R.string.ble_operate_fail));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alone_cmd_key);
        CurrentBaseActivity = this;
        addActivityList(this);
        initView();
        initData();
        initEvent();
        registerBro();
    }

    /**
     * Listens only for the list and delete replies; on API 33 and above it is registered with
     * RECEIVER_NOT_EXPORTED, so other apps cannot deliver to it.
     */
    private void registerBro() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETKEYLIST");
        intentFilter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETKEYDELETE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBro in onCreate, so the receiver stays active while the activity
        // exists, including while it is paused.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Drops the first two characters of the reply, decrypts the rest with pubKey, removes every F,
     * then cuts the text into 10-character records. For example, the record 1234560A01 gives pwd
     * 123456, pwdtype 0x0A = 10 and status 1; 20 characters give two rows, and 25 give two rows
     * with the last 5 ignored. If decryption throws, key stays empty, the list is emptied and an
     * empty adapter is shown.
     */
    private void setKeylistData(final String result) {

        String keyAes = result.substring(2, result.length());// 加密后内容
        String key = "";
        try {
            key = AESCipher.decryptLock(pubKey, keyAes).replace("F", "");// 解密内容
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 重新加载时替换旧列表
        list.clear();
        int total = key.length() / 10;// 既钥匙密码总数
        for (int i = 0; i < total; i++) {
            CmdKeyListModel keyListModel = new CmdKeyListModel();
            String evPwdContent = key.substring(i * 10, i * 10 + 10);
            String pwd = evPwdContent.substring(0, 6);// 密码
            int pwdtype = Integer.parseInt(evPwdContent.substring(6, 8), 16);// 密码类型
            int status = Integer.parseInt(evPwdContent.substring(8, 10), 16);// 密码状态
            LogHelper.i("status", status + "");// 密码状态
            LogHelper.i("pwdtype", pwdtype + "");
            keyListModel.pwd = pwd;
            keyListModel.pwdtype = pwdtype;
            keyListModel.status = status;
            keyListModel.editTag = EDITTAG;
            list.add(keyListModel);
        }
        // A new adapter is made on every reply, so after the first reply the field read by the
        // edit toggle points to the current one.
        adapter = new AloneCmdKeyAdapter(this, list);
        lvKeys.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        uid = SPHelper.getString(this, Constants.UID, null);
        eid = SPHelper.getString(this, Constants.EID, null);
        pubKey = SPHelper.getString(this, Constants.PUBKEY, null);
        // Rows start outside edit mode on the first load.
        EDITTAG = -1;
        getCmdKeyList();
    }

    // 通过蓝牙获取密码钥匙列表
    private void getCmdKeyList() {
        reqKey_Ble();

    }

    private void reqKey_Ble() {

        // Only the key-list flag is left true among the five request flags.
        Constants.DOALONELOCK_REQDETAIL = false;
        Constants.DOALONELOCK_REQKEYLIST = true;
        Constants.DOALONELOCK_REQKEYCREAT = false;
        Constants.DOALONELOCK_REQKEYDELETE = false;
        Constants.DOALONELOCK_REQKEYTIME = false;

        // makeCmd builds the list request from CMD25_HEADER, uid and pubKey; the hex string is
        // turned into bytes and sent to BlueService.currentDevice.
        String reqKeyCmd = makeCmd(Constants.CMD25_HEADER, uid, pubKey);
        LogHelper.i("reqKeyCmd", reqKeyCmd);
        Utils.sendMymsg(HexHelper.HexString2Bytes(reqKeyCmd), this, BlueService.currentDevice);
    }

    // 生成删除钥匙或请求钥匙时间的指令
    private String makeDelORReqTimeCmd(String cmdHeader, String uid, String key) {
        // Delete (CMD29) sends only the key. Key-time (CMD26) appends the uid, which is parsed as
        // decimal, turned into hex and given to addNBefore with width 10 and filler 0, so 255
        // becomes ff before padding. Either body goes to addNAfter with width 32 and filler F, and
        // any other header leaves the body empty. If encryption throws, only the header is
        // returned.
        String cmdBody = "";
        String cmdBodyAes = "";
        if (cmdHeader.equals(Constants.CMD29_HEADER)) {// 删除
            cmdBody = HexHelper.addNAfter(key, 32, "F");
        } else if (cmdHeader.equals(Constants.CMD26_HEADER)) {// 请求钥匙时间
            String uId = HexHelper.addNBefore(Integer.toHexString(Integer.parseInt(uid)), 10, "0");
            cmdBody = HexHelper.addNAfter(key + uId, 32, "F");
        }

        try {
            cmdBodyAes = AESCipher.encryptLock(pubKey, cmdBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String delKeyCmd = cmdHeader + cmdBodyAes;
        return delKeyCmd;
    }

    // 删除指定密码钥匙
    public void delKey_Ble(int pos) {

        Constants.DOALONELOCK_REQDETAIL = false;
        Constants.DOALONELOCK_REQKEYLIST = false;
        Constants.DOALONELOCK_REQKEYCREAT = false;
        Constants.DOALONELOCK_REQKEYDELETE = true;
        Constants.DOALONELOCK_REQKEYTIME = false;

        // pos indexes list, so it must point to a row from the latest reply; the delete outcome
        // comes back through the RETKEYDELETE broadcast.
        String delKeyCmd = makeDelORReqTimeCmd(Constants.CMD29_HEADER, uid, list.get(pos).pwd);
        LogHelper.i("delKeyCmd", delKeyCmd);
        Utils.sendMymsg(HexHelper.HexString2Bytes(delKeyCmd), this, BlueService.currentDevice);
    }

    // 请求密码钥匙时间
    private void reqKeyTime_Ble(int pos) {

        Constants.DOALONELOCK_REQDETAIL = false;
        Constants.DOALONELOCK_REQKEYLIST = false;
        Constants.DOALONELOCK_REQKEYCREAT = false;
        Constants.DOALONELOCK_REQKEYDELETE = false;
        Constants.DOALONELOCK_REQKEYTIME = true;

        // Builds a CMD26 request from the row's pwd and the stored uid, and sends it the same way
        // as the delete request.
        String reqKeytimeCmd = makeDelORReqTimeCmd(Constants.CMD26_HEADER, uid, list.get(pos).pwd);
        LogHelper.i("reqKeytimeCmd", reqKeytimeCmd);
        Utils.sendMymsg(HexHelper.HexString2Bytes(reqKeytimeCmd), this, BlueService.currentDevice);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.pwd_key);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llhis = (LinearLayout) findViewById(R.id.llhis);
        llnohis = (LinearLayout) findViewById(R.id.llnohis);
        btnAddKey = (Button) findViewById(R.id.btnAddKey);
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        lvKeys = (ListView) findViewById(R.id.lvKeys);
    }

    private void initEvent() {
        btnAddKey.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        lvKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 跳转密码钥匙详情页
                intent.setClass(AloneCmdKeyActivity.this, AloneCmdKeyDetailActivity.class);
                Bundle bundle = new Bundle();
                // The tapped row goes to the detail page as a Serializable with the page tag
                // modifyCmdKey; request code 1 lets onActivityResult reload the list.
                bundle.putSerializable(Constants.CMDKEYLISTMODEL, (Serializable) list.get(arg2));
                intent.putExtras(bundle);
                intent.putExtra("myPageTag", "modifyCmdKey");
                startActivityForResult(intent, 1);
                // The key-time request for the same row is sent after the detail page has been
                // started.
                reqKeyTime_Ble(arg2);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddKey:// 增加密码钥匙，,跳转密码钥匙给与页
                // At most two keys are allowed; with two or more rows only a toast is shown.
                if (list.size() < 2) {
                    intent.setClass(AloneCmdKeyActivity.this, AloneCmdKeyDetailActivity.class);
                    intent.putExtra("myPageTag", "creatCmdKey");
                    startActivityForResult(intent, 1);
                } else {
                    MyHelper.ShowToast(AloneCmdKeyActivity.this, getString(R.string.keyNum_longer));
                }
                break;
            case R.id.ivBack:// 返回主页
                finish();
                break;
            case R.id.tvEdit:// 切换编辑模式

                // The label text holds the mode. If it reads edit, ignoring case, every row
                // switches to editTag 1 and the label becomes finish; otherwise the rows go back
                // to -1. EDITTAG is not changed here, so the next reload uses its own value.
                String tvStr = tvEdit.getText().toString().trim();
                if (tvStr.equalsIgnoreCase(getString(R.string.edit))) {
                    tvEdit.setText(R.string.finish);
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).editTag = 1;
                    }
                    // adapter is null until the first list reply, and in that case the toggle only
                    // changes the label.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    tvEdit.setText(R.string.edit);
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).editTag = -1;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.i("requestCode", requestCode + "");
        LogHelper.i("resultCode", resultCode + "");
        switch (requestCode) {
            case 1:
                // Result code 2 from the detail page triggers a reload outside edit mode; other
                // codes leave the list as it is.
                if (resultCode == 2) {
                    EDITTAG = -1;
                    getCmdKeyList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Umeng page tracking starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart(getString(R.string.page_blue_key));
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getString(R.string.page_blue_key));
        super.onPause();
    }
}
