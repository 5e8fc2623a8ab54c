/*
 * Shows one family member's details, taken from a BTFamilyListModel passed in the launching
 * intent, and lets the user rename or delete that member. Rename and delete each call the server
 * on a background thread and post a message code to a main-thread Handler. That Handler updates
 * the nickname, reports failure, logs out or finishes the screen. After a successful delete of a
 * registered member with a nonzero standalone setting, a BLE command is sent and the screen waits
 * for a broadcast before finishing. Result code 2 is set when a rename succeeded or a delete
 * completed.
 */
package com.altalix.zej2.devActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.ble.Utils;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.dialog.EditTextDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.BTFamilyListModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.NameHelper;
import com.altalix.zej2.view.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;

public class EmpowerDetailActivity extends BaseActivity implements OnClickListener {
	private ImageView ivBack;

	private TextView tvNick, tvPhone, tvTitle, tvState;

	private CircleImageView cIvHead;

	private LinearLayout llRename;

	private Button btnDelete;

	private String phone, newnick, eid, pubKey, headUrl, fid, uid, uname, unick;

	/**
	 * standalone is read from preferences in onCreate and decides in the Handler whether a delete
	 * also needs the BLE step.
	 */
	private int standalone, ureg, status;

	/**
	 * Set on the rename worker thread when the server returns 14, and read on back navigation to
	 * decide whether to set result 2.
	 */
	private boolean ISRENAMEOK;

	private EditTextDialog myDialog;

	/**
	 * Replaced in initData by the model from the intent extra, so this initial instance is never
	 * read.
	 */
	private BTFamilyListModel btFamilyListModel = new BTFamilyListModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empower_detail);
		CurrentBaseActivity = EmpowerDetailActivity.this;
		addActivityList(EmpowerDetailActivity.this);
		standalone = SPHelper.getInt(this, Constants.STANDALONE, 0);
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initData();
		initEvent();
		// The receiver registered here is unregistered in onDestroy.
		registerBro();
	}

	private void initData() {
		eid = SPHelper.getString(EmpowerDetailActivity.this, Constants.EID, null);
		pubKey = SPHelper.getString(EmpowerDetailActivity.this, Constants.PUBKEY, null);
		// The extra must be present, because its fields are read right away.
		btFamilyListModel = (BTFamilyListModel) this.getIntent().getSerializableExtra(Constants.CMDKEYLISTMODEL);
		status = btFamilyListModel.status;
		uid = btFamilyListModel.uid;
		unick = btFamilyListModel.unickname;
		fid = btFamilyListModel.fid;
		uname = btFamilyListModel.uname;
		ureg = btFamilyListModel.register;
		headUrl = btFamilyListModel.headurl;
		phone = btFamilyListModel.phone;
		// Falls back to the user name when the nickname is empty.
		if (!MyHelper.isEmptyStr(unick)) {
			tvNick.setText(unick);
		} else {
			tvNick.setText(uname);
		}
		tvPhone.setText(HexHelper.transPhone(phone, "*"));
		// With no URL the image keeps whatever the layout sets.
		if (!MyHelper.isEmptyStr(headUrl)) {
			Picasso.with(this).load(headUrl)
					.placeholder(R.drawable.head_default)
					.error(R.drawable.head_default)
					.into(cIvHead);
		}
		// Only registered members get a status text. STATE2, STATE3 and STATE5 all read as in use,
		// while any status not listed, or any ureg other than the two constants, leaves tvState
		// untouched.
		if (ureg == Constants.BTKEY_REGISTER1) {
			if (btFamilyListModel.status == Constants.BTKEY_STATE0) {
				tvState.setText(R.string.ot_confirmed);
			} else if (btFamilyListModel.status == Constants.BTKEY_STATE1) {
				tvState.setText(R.string.ot_freeze);
			} else if (btFamilyListModel.status == Constants.BTKEY_STATE2
					|| btFamilyListModel.status == Constants.BTKEY_STATE3) {
				tvState.setText(R.string.ot_inuse);
			} else if (btFamilyListModel.status == Constants.BTKEY_STATE5) {
				tvState.setText(R.string.ot_inuse);
			}
		} else if (ureg == Constants.BTKEY_REGISTER0) {
			tvState.setText(R.string.ot_unregister);
		}
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		llRename.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.user_detail);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvNick = (TextView) findViewById(R.id.tvNick);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvState = (TextView) findViewById(R.id.tvState);
		cIvHead = (CircleImageView) findViewById(R.id.cIvHead);
		llRename = (LinearLayout) findViewById(R.id.llRename);
		btnDelete = (Button) findViewById(R.id.btnDelete);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDelete:
			// Deletion is allowed only for a member in STATE0 or one who is unregistered. Any
			// other member gets a toast instead.
			if (status == Constants.BTKEY_STATE0
					|| ureg == Constants.BTKEY_REGISTER0) {
				if (!NetworkStatusHelper.IsNetworkAvailable(EmpowerDetailActivity.this)) {
					MyHelper.ShowToast(EmpowerDetailActivity.this, getString(R.string.check_network));
				} else {
					showDelUserDialog(getString(R.string.dialog_delbtuser_content),
							getString(R.string.delete), getString(R.string.cancel));
				}
			} else {
				MyHelper.ShowToast(EmpowerDetailActivity.this,
						getString(R.string.effectiving_notoperate));
			}

			break;
		case R.id.ivBack:
			// Result 2 is set only if a rename succeeded during this visit.
			if (ISRENAMEOK) {
				setResult(2);
			}
			finish();
			break;
		case R.id.llRename:
			renameDialog();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result_value;
		// Only the first back event is handled here. Repeated events from a held key go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (ISRENAMEOK) {
				setResult(2);
			}
			finish();
			result_value = true;
		} else {
			result_value = super.onKeyDown(keyCode, event);
		}
		return result_value;
	}

	Btn2BackDialog delUserDialog;

	/**
	 * The left button dismisses the dialog and then starts deleteUser. The right button only
	 * dismisses it.
	 */
	private void showDelUserDialog(String contentText, String left,
                                   String right) {
		delUserDialog = new Btn2BackDialog(EmpowerDetailActivity.this);
		delUserDialog.setDialogContent(contentText, left, right);
		delUserDialog.leftBtnOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delUserDialog.dismiss();
				deleteUser();
			}
		});
		delUserDialog.rightBtnOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delUserDialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.altalix.elvt.BLE_DOALONELOCK_RETDELEMPOWER")) {
				// state defaults to 0 when the extra is absent, so a missing state counts as a
				// failure.
				int state = intent.getIntExtra("state", 0);
				if (state == 1) {
					EmpowerDetailActivity.this.setResult(2);
					finish();
				} else {
					MyHelper.ShowToast(EmpowerDetailActivity.this,
							getString(R.string.operate_fail));
				}
			}
		}
	};

	private void registerBro() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETDELEMPOWER");
		registerReceiver(broadcastReceiver, filter);
	}

	private void unbindLock_Ble() {
		// Both shared static flags are set before the command is sent.
		Constants.DOALONELOCK_REQUNBIND = false;
		Constants.DOALONELOCK_REQDELEMPOWER = true;
		// The command is built from CMD24_HEADER, the member's uid and the stored pubKey as a hex
		// string, then converted to bytes for the current BLE device.
		String unbindCmd = makeCmd(Constants.CMD24_HEADER, uid, pubKey);
		LogHelper.i("unbindCmd", unbindCmd);
		Utils.sendMymsg(HexHelper.HexString2Bytes(unbindCmd),
				EmpowerDetailActivity.this, BlueService.currentDevice);
	}

	private void deleteUser() {
		// The loading dialog shown here is dismissed by the Handler for every code it handles.
		loadingDialog.show();
		new Thread() {

			public void run() {
				String delResult = getServerData.deleteBTUser(ucode, eid, fid);
				if (!MyHelper.isEmptyStr(delResult)) {
					Type typeDel = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(delResult, typeDel);
					int resultCode = simpleModel.data.result_code;
					// Codes 14, 15 and 9 are mapped to their own messages; any other code is
					// reported to the handler as a failure (0).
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
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * The parameter shadows the field. Case 120 in the Handler reads the field, which renameDialog
	 * sets before calling this method.
	 */
	private void rename(final String newnick) {
		new Thread() {

			public void run() {
				String renameResult = getServerData.renameBTUser(ucode, eid,
						btFamilyListModel.fid, newnick);
				LogHelper.i("renameBTUser", renameResult);
				if (!MyHelper.isEmptyStr(renameResult)) {

					Type typeDel = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(renameResult,
							typeDel);
					int resultCode = simpleModel.data.result_code;
					// For rename, 14 means success. The flag is set before message 120 is posted,
					// so the back handling sees it once the name is shown.
					if (resultCode == 14) {
						ISRENAMEOK = true;
						handler.sendEmptyMessage(120);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Built while the activity is being created on the main thread, so handleMessage runs there
	 * even when messages come from the worker threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(EmpowerDetailActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// After a successful delete, an unregistered member finishes at once. A registered
				// member finishes at once when standalone is 0, and otherwise the BLE command is
				// sent and the broadcast receiver decides.
				if (ureg == Constants.BTKEY_REGISTER0) {
					setResult(2);
					finish();
				} else if (ureg == Constants.BTKEY_REGISTER1) {
					if (standalone == 0) {
						setResult(2);
						finish();
					} else {
						unbindLock_Ble();
					}
				}
				break;
			case 15:
			// Code 15 and the generic failure 0 show the same toast.
			case 0:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(EmpowerDetailActivity.this,
						getString(R.string.operate_fail));
				break;
			case 120:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				tvNick.setText(newnick);
				break;
			}
		}
	};

	private void renameDialog() {
		myDialog = new EditTextDialog(this, 15);
		myDialog.setDialogContent(getString(R.string.newnick),
				getString(R.string.save), getString(R.string.cancel));
		myDialog.rightBtnOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();

			}
		});
		myDialog.leftBtnOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkStatusHelper.IsNetworkAvailable(EmpowerDetailActivity.this)) {
					MyHelper.ShowToast(EmpowerDetailActivity.this, getString(R.string.check_network));
				} else {
					// Stored in the field so that Handler case 120 can display it after the server
					// confirms.
					newnick = myDialog.getText();
					if (!TextUtils.isEmpty(newnick)) {
						String name_hex = NameHelper.name2Hex(newnick);
						// A name whose hex form is longer than 30 characters is rejected. For
						// example, hex of length 32 shows name_longer, and length 30 is accepted.
						if (name_hex.length() > 30) {
							MyHelper.ShowToast(EmpowerDetailActivity.this,
									getString(R.string.name_longer));
						} else {
							myDialog.dismiss();
							rename(newnick);
						}
					} else {
						MyHelper.ShowToast(EmpowerDetailActivity.this, getString(R.string.input_null));
					}
				}
			}
		});
	}

}
