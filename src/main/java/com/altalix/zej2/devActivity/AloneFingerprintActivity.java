/*
 * Shows the fingerprints stored on a standalone lock, reached over Bluetooth, and lets the user
 * add or delete them. On each resume a list request is encrypted and sent to the current device,
 * and the receiver cuts the RESULT string of the list broadcast into fixed 28-character records
 * for AloneFingerprintAdapter. del_fingerprint_Ble is public and is not called from within this
 * class; a successful delete broadcast triggers a fresh list request. The request flags in
 * Constants are shared with the Bluetooth side, set before each command and cleared in onDestroy.
 */
package com.altalix.zej2.devActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.adapter.AloneFingerprintAdapter;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.ble.Utils;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.FingerprintlistModel;
import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;

public class AloneFingerprintActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private ImageView ivBack;
	private LinearLayout lllist;
	private LinearLayout llnolist;
	private CheckBox cbEdit;
	private ListView lvFingerprints;
	private Button btnAddFingerprint;
	private String uid;//用户id
	private String eid;
	private String pubKey;
	/**
	 * Edit state copied into every list row: 1 shows rows in edit mode and -1 in normal mode,
	 * while 0 exists only before the first onResume.
	 */
	public int EDITTAG;
	/**
	 * Checked in onClick against list.size() before the add screen is opened.
	 */
	public int NUM_MAX=6;//指纹最大数量6
	private AloneFingerprintAdapter adapter;
	private ArrayList<FingerprintlistModel> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alone_fingerprint);
		CurrentBaseActivity = this;
		addActivityList(this);
		// 获取个人信息
		uid = SPHelper.getString(this, Constants.UID, null);
		eid = SPHelper.getString(this, Constants.EID, null);
		// pubKey encrypts every command built here, and uid goes into the list request; each is
		// null if it was never stored.
		pubKey = SPHelper.getString(this, Constants.PUBKEY, null);
		initView();
		initEvent();
		registerBro();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.fingerprint_user));
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lllist = (LinearLayout) findViewById(R.id.lllist);
		llnolist = (LinearLayout) findViewById(R.id.llnolist);
		cbEdit = (CheckBox) findViewById(R.id.cbEdit);
		lvFingerprints = (ListView) findViewById(R.id.lvFingerprints);
		btnAddFingerprint = (Button) findViewById(R.id.btnAddFingerprint);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		// 初始编辑标签
		if (EDITTAG == 0) {
			EDITTAG = -1;
		}
		// 获取指纹列表
		getFingerlist();
	}

	private void registerBro() {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTLIST");
		intentFilter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTDELETE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// The export flag exists from Android 13, and RECEIVER_NOT_EXPORTED limits delivery to
			// broadcasts sent from this app.
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared result and request flags so they do not stay set after this screen is
		// gone.
		Constants.FRESULR="";
		Constants.DOALONELOCK_REQFINGERPRINTCREAT=false;
		Constants.DOALONELOCK_REQFINGERPRINTDELETE=false;
		Constants.DOALONELOCK_REQFINGERPRINTLIST=false;
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Rebuilds the list and replaces the adapter on every call. Records are len characters long,
	 * and a trailing part shorter than len is dropped by the integer division. Each record starts
	 * with a two-hex-digit byte count followed by the name in hex, so a record starting 03AABBCC
	 * gives length 3 and fingerName AABBCC, and the rest of the record is ignored. The name is
	 * kept as hex.
	 */
	private void setKeylistData(String result, int len, int editSate) {
		list = new ArrayList<FingerprintlistModel>();
		for (int i = 0; i < result.length() / len; i++) {
			// 分截字符串
			String eveResult = result.substring(len * i, (1 + i) * len);
			int evelen=Integer.parseInt(eveResult.substring(0, 2), 16);
			String hexName=eveResult.substring(2, evelen*2+2);
			FingerprintlistModel fingerprintlistModel = new FingerprintlistModel();
			fingerprintlistModel.editTag = editSate;
			fingerprintlistModel.fingerName = hexName;
			LogHelper.i("fingerName", fingerprintlistModel.fingerName);
			list.add(fingerprintlistModel);
		}
		adapter = new AloneFingerprintAdapter(this, list);
		lvFingerprints.setAdapter(adapter);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		btnAddFingerprint.setOnClickListener(this);
		// 编辑
		cbEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					cbEdit.setText(R.string.finish);
					EDITTAG = 1;
					// 编辑标签状态
					for (int i = 0; list != null && i < list.size(); i++) {
						list.get(i).editTag = 1;
					}
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					cbEdit.setText(R.string.edit);
					EDITTAG = -1;
					for (int i = 0; list != null && i < list.size(); i++) {
						list.get(i).editTag = -1;
					}
					if (adapter != null) adapter.notifyDataSetChanged();
				}
			}
		});

	}

	private void noFingerView() {
		lllist.setVisibility(View.GONE);
		llnolist.setVisibility(View.VISIBLE);
	}

	private void fingerView() {
		lllist.setVisibility(View.VISIBLE);
		llnolist.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddFingerprint:
			Constants.FRESULR="";
			// A null list means no list reply has arrived yet, so the add screen opens without the
			// limit check; otherwise it opens only below NUM_MAX.
			if (list != null) {
				if (list.size() < NUM_MAX) {
					Constants.DOALONELOCK_REQFINGERPRINTLIST=false;
					MyHelper.showActivity(AddFingerNameActivity.class, true);
				} else {
					MyHelper.ShowToast(this, getString(R.string.fingerprintlist_longer));
				}
			} else {
				Constants.DOALONELOCK_REQFINGERPRINTLIST=false;
				MyHelper.showActivity(AddFingerNameActivity.class, true);
			}

			break;
		case R.id.ivBack:
			finish();
			break;
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTLIST")) {
				// State 0 means no fingerprints and 1 carries the records; any other value leaves
				// the view unchanged.
				int state = intent.getIntExtra("state", 0);
				if (state == 0) {
					noFingerView();
				} else if (state == 1) {
					fingerView();
					String result=intent.getStringExtra("RESULT");
					setKeylistData(result, 28, EDITTAG);
				}
			}else if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTDELETE")) {
				int state = intent.getIntExtra("state", 0);
				if (state==1) {
					// A successful delete forces edit mode on for the refreshed list without
					// changing cbEdit, and -1 shows a failure toast.
					EDITTAG=1;
					getFingerlist();
				}else if (state==-1) {
					MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.ble_operate_fail));
				}
			}
		}
	};

	// 蓝牙删除指纹
	public void del_fingerprint_Ble(String hexname) {
		// Marks the pending request in the shared flags by setting the key-deletion flag and
		// clearing the list and key-creation flags.
		Constants.DOALONELOCK_REQFINGERPRINTLIST=false;
		Constants.DOALONELOCK_REQKEYCREAT=false;
		Constants.DOALONELOCK_REQKEYDELETE=true;
		// The name's byte count in hex, left-padded to two digits: a six-character hexname gives
		// 3, which becomes 03.
		String nameLen=Integer.toHexString(hexname.length()/2);
		if (nameLen.length()<2) {
			nameLen=HexHelper.addNBefore(nameLen,2, "0");
		}
		// The body is the length byte, then the name widened with 0 by addNAfter to 20, then
		// filled with F to 32, before it is encrypted with pubKey.
		String fName20_hex=HexHelper.addNAfter(hexname, 20, "0");
		String fName20_hex_contentLen=nameLen+fName20_hex;
		String body=HexHelper.addNAfter(fName20_hex_contentLen,32, "F");
		LogHelper.i("body", body);
		String cmdBodyAes = null;
		try {
			cmdBodyAes = AESCipher.encryptLock(pubKey, body);
		} catch (Exception e) {
			e.printStackTrace();
			// If encryption throws, nothing is sent.
			return;
		}
		// The CMD33 header stays unencrypted in front of the encrypted body, and the whole hex
		// string is sent as bytes to BlueService.currentDevice.
		String delFingerCmd = Constants.CMD33_HEADER + cmdBodyAes;
		LogHelper.i("delFingerCmd", delFingerCmd);
		Utils.sendMymsg(HexHelper.HexString2Bytes(delFingerCmd), CurrentBaseActivity,
				BlueService.currentDevice);
	}

	private void getFingerlist() {
		reqFinger_Ble();
	}

	private void reqFinger_Ble() {
		// 数据传输交互
		Constants.DOALONELOCK_REQFINGERPRINTLIST=true;
		Constants.DOALONELOCK_REQKEYCREAT=false;
		Constants.DOALONELOCK_REQKEYDELETE=false;
		// makeCmd combines the CMD32 header with uid and pubKey, and the hex string it returns is
		// converted to bytes before sending.
		String reqFingerCmd = makeCmd(Constants.CMD32_HEADER, uid, pubKey);
		LogHelper.i("reqFingerCmd", reqFingerCmd);
		// 单片机
		Utils.sendMymsg(HexHelper.HexString2Bytes(reqFingerCmd), CurrentBaseActivity,
				BlueService.currentDevice);
	}
}
