/*
 * Shows one family member's details from a BTFamilyListModel passed in the intent, and lets the
 * user rename or delete that member through the server. onCreate finds the views, fills them from
 * the model and then attaches click listeners, in that order, because initData writes into the
 * views that initView looks up. Rename and delete each run a server call on a background thread,
 * parse the JSON reply into a SimpleModel and post a message code to handler, which does all the
 * UI work. The calling screen gets result 2 after a delete that returns code 14, or when leaving
 * after a rename that returned code 14.
 */
package com.altalix.zej2.devActivity;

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

/**
 * 家庭成员资料相关
 * 
 */
public class BTUserDetailActivity extends BaseActivity implements
		OnClickListener {
	private TextView tvTitle;
	private ImageView ivBack;

	private TextView tvNick;
	private TextView tvPhone;
	private TextView tvState;
	private CircleImageView cIvHead;
	private LinearLayout llRename;
	private Button btnDelete;
	private String unick;
	/**
	 * Holds the nickname typed in the rename dialog; handler reads it again when message 120
	 * arrives and writes it into tvNick.
	 */
	private String newnick;
	private String eid;
	private EditTextDialog myDialog;
	/**
	 * Replaced in initData by the model from the intent extra; the empty instance is only what the
	 * field holds before that.
	 */
	private BTFamilyListModel btFamilyListModel = new BTFamilyListModel();
	private String fid;
	private int ureg;
	private String uname;
	private String headUrl;
	private String phone;

	/**
	 * Set by the rename thread when the server answers 14; the back icon and the back key check it
	 * to decide whether to send result 2.
	 */
	private boolean ISRENAMEOK;
	/**
	 * Kept as a field so the anonymous button listeners can dismiss the same dialog they belong
	 * to.
	 */
	Btn2BackDialog delUserDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_btuser_detail);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		// eid comes from shared preferences with a null default and is sent with fid on both
		// server calls.
		eid = SPHelper.getString(this, Constants.EID, null);
		// The intent must carry this extra, since every field set below is read from it.
		btFamilyListModel = (BTFamilyListModel) getIntent()
				.getSerializableExtra(Constants.CMDKEYLISTMODEL);
		unick = btFamilyListModel.unickname;
		fid = btFamilyListModel.fid;
		uname = btFamilyListModel.uname;
		ureg = btFamilyListModel.register;
		headUrl = btFamilyListModel.headurl;
		phone = btFamilyListModel.phone;
		// The nickname falls back to the account name when it is empty, e.g. unickname "" and
		// uname "abc" shows "abc".
		if (!MyHelper.isEmptyStr(unick)) {
			tvNick.setText(unick);
		} else {
			tvNick.setText(uname);
		}
		tvPhone.setText(HexHelper.transPhone(phone, "*"));

		// Without a head URL the image from the layout stays; with one, Picasso shows head_default
		// while loading and on error.
		if (!MyHelper.isEmptyStr(headUrl)) {
			Picasso.with(this).load(headUrl)
					.placeholder(R.drawable.head_default)
					.error(R.drawable.head_default).into(cIvHead);
		}

		// Status text is chosen only for registered members, and statuses 2, 3 and 5 share
		// ot_inuse; an unregistered member shows ot_unregister whatever its status, and any other
		// status or register value leaves the text as laid out.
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
			// The network is checked before the confirm dialog, so no delete can be confirmed
			// while offline.
			if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
				MyHelper.ShowToast(this, getString(R.string.check_network));
			} else {
				showDelUserDialog(getString(R.string.dialog_delbtuser_content),
						getString(R.string.delete), getString(R.string.cancel));
			}
			break;
		case R.id.ivBack:
			if (ISRENAMEOK) {
				setResult(2);
			}
			finish();
			break;
		case R.id.llRename:
			renameDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;

		// Only the first event of a held back key is handled, and returning true consumes it so
		// the base class does not also handle it.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (ISRENAMEOK) {
				setResult(2);
			}
			finish();
			isKeyDown = true;
		} else {

			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}

	private void showDelUserDialog(String contentText, String left,
			String right) {
		delUserDialog = new Btn2BackDialog(this);
		delUserDialog.setDialogContent(contentText, left, right);
		// The left button is the one labelled by the second argument, Delete as called from
		// onClick; it dismisses the dialog and then starts the request.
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

	private void deleteUser() {
		loadingDialog.show();
		// The loading dialog is shown on the main thread before the thread starts, and every
		// branch posts a message so handler can dismiss it.
		new Thread() {
			public void run() {
				String delResult = getServerData.deleteBTUser(ucode, eid, fid);
				LogHelper.i("deleteBTUser", delResult);
				if (!MyHelper.isEmptyStr(delResult)) {
					Type typeDel = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel =
							(SimpleModel) gson.fromJson(delResult, typeDel);
					// Codes 14, 15 and 9 are forwarded unchanged; any other code, like an empty
					// reply, becomes 0, which handler reports as a failure.
					int resultCode = simpleModel.data.result_code;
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
			};
		}.start();
	}

	/**
	 * 改名
	 */
	private void rename(final String newnick) {
		loadingDialog.show();
		new Thread() {
			public void run() {
				String renameResult = getServerData.renameBTUser(ucode, eid,
						btFamilyListModel.fid, newnick);
				LogHelper.i("renameBTUser", renameResult);
				if (!MyHelper.isEmptyStr(renameResult)) {
					Type typeDel = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel =
							(SimpleModel) gson.fromJson(renameResult, typeDel);
					int resultCode = simpleModel.data.result_code;
					// A rename that returns 14 is posted as 120 instead of 14, so handler updates
					// the nickname and keeps the screen open, whereas 14 would close it as after a
					// delete.
					if (resultCode == 14) {
						ISRENAMEOK = true;
						handler.sendEmptyMessage(120);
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
			};
		}.start();
	}

	/**
	 * 改名的对话框
	 */
	private void renameDialog() {
		// A new dialog is built on every tap; the field lets its listeners reach the current one.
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
				// The left button is Save here, and the right button only dismisses.
				if (!NetworkStatusHelper.IsNetworkAvailable(BTUserDetailActivity.this)) {
					MyHelper.ShowToast(BTUserDetailActivity.this,
							getString(R.string.check_network));
				} else {
					newnick = myDialog.getText();
					// Empty input shows input_null and an over-long name shows name_longer; in
					// both cases the dialog stays open so the user can edit.
					if (!TextUtils.isEmpty(newnick)) {
						String name_hex = NameHelper.name2Hex(newnick);
						// The limit applies to the length of the string returned by name2Hex, not
						// to the number of characters typed.
						if (name_hex.length() > 30) {
							MyHelper.ShowToast(BTUserDetailActivity.this,
									getString(R.string.name_longer));
						} else {
							myDialog.dismiss();
							rename(newnick);
						}
					} else {
						MyHelper.ShowToast(BTUserDetailActivity.this,
								getString(R.string.input_null));
					}
				}

			}
		});
	}

	/**
	 * Created with the no-argument constructor while the activity is being built on the main
	 * thread, so handleMessage runs there; each branch first dismisses loadingDialog if it is
	 * showing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 9 shows token_relogin and then calls loginOut.
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(BTUserDetailActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;
			// Codes 0 and 15 both show operate_fail and leave the screen open.
			case 0:
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(BTUserDetailActivity.this,
						getString(R.string.operate_fail));
				break;
			// Only deleteUser posts 14, since rename maps its 14 to 120.
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				setResult(2);
				finish();
				break;
			case 120:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// newnick was set by the dialog before the rename thread started, so it holds the
				// name that was just sent.
				tvNick.setText(newnick);
				break;
			}
		};
	};
}
