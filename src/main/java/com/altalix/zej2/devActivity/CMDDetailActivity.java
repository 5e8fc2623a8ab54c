/*
 * Lets a user create a new password key or edit an existing one, depending on the "myPageTag"
 * intent extra ("creatCmdKey" or "modifyCmdKey"). onCreate binds the views, then fills the form
 * (in edit mode from the CmdKeyListModel passed in), and only then attaches the listeners.
 * Pressing the action button runs getData to copy the form into fields, checks the network,
 * validates, and sends the add or update request on a background thread. That thread turns the
 * server result_code into a message code, and the Handler on the main thread dismisses the loading
 * dialog and either shows a toast or finishes with result 2. The fields key, pname, keyType, the
 * time strings and startdata/enddate are written by getData and read by the validators and the
 * worker threads.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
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
import com.altalix.zej2.dialog.DateTimePickDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.CmdKeyListModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CMDDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle;
	private ImageView ivBack, ivShare;
	private CheckBox cbTemp, cbSend;
	private Button btnContacts, btnKeyEffective;
	private TextView tvFromTime, tvEndTime, tvPwdState;
	private RelativeLayout rlContacts, rlType, rlState;
	private View viewLine, viewLine1;
	private EditText etPwdKey, etKeyName, etPerson;
	private String key, pname, eid, pwdM;
	private DateTimePickDialog dateTimePickDialog;
	private long startdata, enddate;
	private int keyType;
	private String pageTag;
	/**
	 * gEtFromTime and gEtEndTime hold the raw picker text, and time1/time2 hold that text turned
	 * into one-line "date time:00" strings. phone stays "" and is sent as-is to addCmdKey.
	 */
	private String gEtFromTime, gEtEndTime, time1, time2, sendPhone, phone = "";
	private CmdKeyListModel cmdKeyListModel = new CmdKeyListModel();
	/**
	 * A date alone is 10 characters, so text longer than this means a date, a newline and HH:mm
	 * (16 characters) have been picked.
	 */
	private int selestTimeLength = 10;// 选择时间的长度
	private int pwdMaxLen = 6;
	/**
	 * Runs on the main thread and receives codes from the worker threads. 9 means the session
	 * token is rejected and the user is logged out. 14 means a create succeeded and 120 means an
	 * update succeeded; both end the screen with result 2. 202 means a duplicate, and 15 shows a
	 * create or modify failure chosen by pageTag. Every branch dismisses the loading dialog first.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CMDDetailActivity.this, getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CMDDetailActivity.this, getString(R.string.token_relogin));
				loginOut();
				break;
			case 14:// 创建成功
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				setResult(2);
				finish();
				break;
			case 202:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CMDDetailActivity.this, getString(R.string.cmd_not_repeat));
				break;
			case 120:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				setResult(2);
				finish();
				break;
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (pageTag.equals("modifyCmdKey")) {
					MyHelper.ShowToast(CMDDetailActivity.this, getString(R.string.cmd_modify_fail));
				} else if (pageTag.equals("creatCmdKey")) {
					MyHelper.ShowToast(CMDDetailActivity.this, getString(R.string.cmd_creat_fail));
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Field initializers run in textual order, so pwdMaxLen is already 6 when this filter is
	 * built; changing pwdMaxLen later does not resize it.
	 */
	InputFilter lenFilter = new InputFilter.LengthFilter(pwdMaxLen);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmddetail);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.pwd_manage);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		viewLine = findViewById(R.id.viewLine);
		viewLine1 = findViewById(R.id.viewLine1);
		rlContacts = (RelativeLayout) findViewById(R.id.rlContacts);
		rlType = (RelativeLayout) findViewById(R.id.rlType);
		rlState = (RelativeLayout) findViewById(R.id.rlState);
		setContactsGone();
		btnContacts = (Button) findViewById(R.id.btnContacts);
		btnKeyEffective = (Button) findViewById(R.id.btnKeyEffective);
		etPwdKey = (EditText) findViewById(R.id.etPwdKey);
		tvPwdState = (TextView) findViewById(R.id.tvPwdState);
		etKeyName = (EditText) findViewById(R.id.etKeyName);
		etPerson = (EditText) findViewById(R.id.etPerson);
		tvFromTime = (TextView) findViewById(R.id.tvFromTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		cbTemp = (CheckBox) findViewById(R.id.cbTemp);
		cbSend = (CheckBox) findViewById(R.id.cbSend);

		// Both filter helpers need etPwdKey and etKeyName bound first, so they run at the end of
		// initView.
		etPwdLenFilter();
		etPwdTypeLenFilter();
	}

	/**
	 * 初始赋值
	 */
	private void initData() {
		// Read from shared preferences with a null default, and sent with every request.
		eid = SPHelper.getString(CMDDetailActivity.this, Constants.EID, null);
		pageTag = getIntent().getStringExtra("myPageTag");
		// Create mode starts as a permanent key, with the time rows, the status row and the share
		// icon hidden.
		if (pageTag.equals("creatCmdKey")) {
			ivShare.setVisibility(View.GONE);
			btnKeyEffective.setText(R.string.pwd_create);
			cbTemp.setChecked(false);
			setPwdTypeGone();
			rlState.setVisibility(View.GONE);
			tvPwdState.setVisibility(View.INVISIBLE);
		} else if (pageTag.equals("modifyCmdKey")) {
			btnKeyEffective.setText(R.string.pwd_effective);
			// The share icon is only shown for status 0, although toShare also handles other
			// statuses.
			cmdKeyListModel = (CmdKeyListModel) getIntent().getSerializableExtra(Constants.CMDKEYLISTMODEL);
			if (cmdKeyListModel.status == 0) {
				ivShare.setVisibility(View.VISIBLE);
			} else {
				ivShare.setVisibility(View.GONE);
			}
			// 解析密码
			String pwdAes = cmdKeyListModel.pwd;
			String pwd = null;
			String pwd1 = null;
			try {
				// If decryption fails, pwd stays null, both following blocks are skipped and pwdM
				// stays null.
				pwd = AESCipher.decryptLock("YOUR_AES_KEY_16B", pwdAes);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!MyHelper.isEmptyStr(pwd)) {
				// Strips the padding characters so that pwdM is the bare password used for sharing
				// and for the update request.
				pwd1 = pwd.replace(Constants.COMPLETECHARACTER, "");
			}
			if (!MyHelper.isEmptyStr(pwd1)) {
				pwdM = pwd1;
				if (pwd1.length() == 6) {// 如果密码长度为6，中间部分用星号代替显示
					// Example: "123456" is shown as "1***56". The field is then disabled, because
					// getData uses pwdM rather than this masked text in edit mode.
					String pwd2 = pwd1.substring(0, 1) + "***" + pwd1.substring(pwd1.length() - 2, pwd1.length());
					etPwdKey.setText(pwd2);
					etPwdKey.setEnabled(false);
				}
				etPwdKey.setSelection(pwd1.length());
			}
			etKeyName.setText(cmdKeyListModel.pname);
			etKeyName.setSelection(etKeyName.getText().length());
			sendPhone = cmdKeyListModel.sendphone;
			// The check listener is attached later in initEvent, so setChecked here does not
			// change keyType; getData recomputes keyType from the checkbox anyway.
			if (cmdKeyListModel.pwdtype == 0) {
				cbTemp.setChecked(false);
				setPwdTypeGone();
			} else if (cmdKeyListModel.pwdtype == 1) {// 临时密码
				cbTemp.setChecked(true);
				String start = DateTimeHelper.getDateToString(cmdKeyListModel.stardate);
				// Assumes getDateToString returns at least 16 characters laid out as "yyyy-MM-dd
				// HH:mm". The date and time are shown on two lines, in the same shape getData
				// later parses back.
				String statrtDate = start.substring(0, 10);
				String startTime = start.substring(11, 16);
				tvFromTime.setText(statrtDate + "\n" + startTime);

				String end = DateTimeHelper.getDateToString(cmdKeyListModel.enddate);
				String endtDate = end.substring(0, 10);
				String endTime = end.substring(11, 16);
				tvEndTime.setText(endtDate + "\n" + endTime);
			}
			if (cmdKeyListModel.status == 1) {// 未生效
				tvPwdState.setText(R.string.not_effective);
				tvPwdState.setTextColor(getResources().getColor(R.color.main_green));
				// A key that is not yet in effect cannot be resubmitted from this screen.
				btnKeyEffective.setEnabled(false);
			} else if (cmdKeyListModel.status == 0) {// 生效
				tvPwdState.setText(R.string.effective);
			} else if (cmdKeyListModel.status == 2) {// 失效
				tvPwdState.setText(R.string.no_effective);
				tvPwdState.setTextColor(getResources().getColor(R.color.adorn_orange));
			} else if (cmdKeyListModel.status == 3) {// 密码失败
				tvPwdState.setText(R.string.fail);
				tvPwdState.setTextColor(getResources().getColor(R.color.alert_red));
			}
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		ivBack.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		btnContacts.setOnClickListener(this);
		btnKeyEffective.setOnClickListener(this);
		tvFromTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		// Only shows or hides the time rows. The keyType set here is overwritten by getData on
		// submit.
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
	 * 分享
	 */
	private void toShare() {
		// Status 0 and 1 open sharing with the key's password. Status 2 only shows a toast, and
		// status 3 does nothing.
		if (cmdKeyListModel.status == 1 || cmdKeyListModel.status == 0) {
			intent.setClass(CMDDetailActivity.this, CMDShareActivity.class);
			// Passes the decrypted password (null if decryption failed) to the share screen under
			// "KEY".
			intent.putExtra("KEY",pwdM);
			startActivity(intent);
		} else if (cmdKeyListModel.status == 2) {
			MyHelper.ShowToast(CMDDetailActivity.this, getString(R.string.cmd_noef_toast));
		}
	}

	/**
	 * 组件监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnKeyEffective:
			// Reads the form before the network check, so the fields hold the current input even
			// when the request is not sent.
			getData();
			if (!NetworkStatusHelper.IsNetworkAvailable(CMDDetailActivity.this)) {
				MyHelper.ShowToast(CMDDetailActivity.this, getString(R.string.check_network));
				return;
			}
			if (pageTag.equals("modifyCmdKey")) {
				toEffectiveCmd();
			} else if (pageTag.equals("creatCmdKey")) {
				toCreatCmd();
			}
			break;
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivShare:
			toShare();
			break;
		case R.id.tvFromTime:
			String etHintFormTime = null;
			// The picker opens at the stored start time when editing a key that has one
			// (non-zero), and at the current time otherwise.
			if (pageTag.equals("modifyCmdKey")) {
				if (cmdKeyListModel.stardate == 0) {
					etHintFormTime = DateTimeHelper.getCurrentDateTime111();
				} else {
					etHintFormTime = DateTimeHelper.getDateToString2(cmdKeyListModel.stardate);
				}
			} else if (pageTag.equals("creatCmdKey")) {
				etHintFormTime = DateTimeHelper.getCurrentDateTime111();
			}
			dateTimePickDialog = new DateTimePickDialog(this, etHintFormTime);
			// The dialog writes the chosen date and time into tvFromTime, which getData reads back
			// later.
			dateTimePickDialog.dateTimePicKtv(tvFromTime);
			break;
		case R.id.tvEndTime:
			String etHintEndTime = null;
			if (pageTag.equals("modifyCmdKey")) {
				if (cmdKeyListModel.enddate == 0) {
					etHintEndTime = DateTimeHelper.getCurrentDateTime111();
				} else {
					etHintEndTime = DateTimeHelper.getDateToString2(cmdKeyListModel.enddate);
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
	 * 获取组件值
	 */
	private void getData() {
		if (pageTag.equals("modifyCmdKey")) {
			// In edit mode the password field shows masked text or is empty, so the decrypted
			// original is used.
			key = pwdM;
		} else if (pageTag.equals("creatCmdKey")) {
			key = MyHelper.getEdString(etPwdKey);
		}
		pname = MyHelper.getEdString(etKeyName);
		if (cbTemp.isChecked()) {
			keyType = 1;
			gEtFromTime = tvFromTime.getText().toString().trim();
			// Parsing is skipped while no time is picked, so startdata keeps its earlier value (0
			// if never set). Example: "yyyy-MM-dd\nHH:mm" becomes "yyyy-MM-dd HH:mm:00" before
			// parsing.
			if (gEtFromTime.length() > selestTimeLength) {
				time1 = gEtFromTime + ":00";
				time1 = time1.replace("\n", " ");
				startdata = DateTimeHelper.getStringToDate(time1);
			}
			gEtEndTime = tvEndTime.getText().toString().trim();
			if (gEtEndTime.length() > selestTimeLength) {
				time2 = gEtEndTime + ":00";
				time2 = time2.replace("\n", " ");
				enddate = DateTimeHelper.getStringToDate(time2);
			}
		} else {
			keyType = 0;
		}
	}

	/**
	 * 创建密钥
	 */
	private void toCreatCmd() {
		// Checks run in order: the password is present, its length is 6 to 11, the name is
		// present, then the times for a temporary key. Only the first failure is reported.
		if (MyHelper.isEmptyStr(key)) {
			MyHelper.ShowToast(this, getString(R.string.cmdkey_null));
		} else if (key.length() < 6) {
			MyHelper.ShowToast(this, getString(R.string.cmdkey_short));
		} else if (key.length() > 11) {
			MyHelper.ShowToast(this, getString(R.string.cmdkey_long));
		} else if (MyHelper.isEmptyStr(pname)) {
			MyHelper.ShowToast(this, getString(R.string.cmdkey_name_null));
		} else if (keyType == 1) {
			if (gEtFromTime.length() < selestTimeLength) {
				MyHelper.ShowToast(this, getString(R.string.select_from_time));
			} else if (gEtEndTime.length() < selestTimeLength) {
				MyHelper.ShowToast(this, getString(R.string.select_end_time));
			} else if (is1TimeS(time1, time2)) {
				MyHelper.ShowToast(this, getString(R.string.time1_large));
			} else {
				creatCmd();
			}
		} else if (keyType == 0) {
			// Permanent keys always send 0 for both dates.
			startdata = 0;
			enddate = 0;
			creatCmd();
		}
	}

	/**
	 * 生效密钥
	 */
	private void toEffectiveCmd() {
		// Nothing is validated or sent when the values match the loaded key; the user just gets a
		// "no change" toast.
		if (isUpdData(key, pname, keyType, startdata, enddate)) {
			if (MyHelper.isEmptyStr(key)) {
				MyHelper.ShowToast(this, getString(R.string.cmdkey_null));
			} else if (key.length() < 6) {
				MyHelper.ShowToast(this, getString(R.string.cmdkey_short));
			} else if (key.length() > 11) {
				MyHelper.ShowToast(this, getString(R.string.cmdkey_long));
			} else if (MyHelper.isEmptyStr(pname)) {
				MyHelper.ShowToast(this, getString(R.string.cmdkey_name_null));
			} else if (keyType == 1) {
				if (gEtFromTime.length() < selestTimeLength) {
					MyHelper.ShowToast(this, getString(R.string.select_from_time));
				} else if (gEtEndTime.length() < selestTimeLength) {
					MyHelper.ShowToast(this, getString(R.string.select_end_time));
				} else if (is1TimeS(time1, time2)) {
					MyHelper.ShowToast(this, getString(R.string.time1_large));
				} else {
					effectiveCmd();
				}
			} else if (keyType == 0) {
				startdata = 0;
				enddate = 0;
				effectiveCmd();
			}
		} else {
			MyHelper.ShowToast(this, getString(R.string.cmd_no_modify));
		}
	}

	/**
	 * 判断数据是否有修改
	 */
	private boolean isUpdData(String key, String pname, int pwdType, long fromdate, long todate) {
		boolean result = true;
		// This is false only when all five values equal those loaded from cmdKeyListModel.
		if (key != null && key.equals(pwdM) && pname.equals(cmdKeyListModel.pname) && pwdType == cmdKeyListModel.pwdtype && fromdate == cmdKeyListModel.stardate && todate == cmdKeyListModel.enddate) {
			result = false;
		}
		return result;
	}

	/**
	 * 联网创建密钥
	 */
	private void creatCmd() {
		// Shown on the main thread before the worker starts. Every Handler branch dismisses it.
		loadingDialog.show();
		new Thread() {
			public void run() {
				// Blocking network call, so it runs off the main thread. Results only return
				// through handler messages.
				String crResult = getServerData.addCmdKey(ucode, eid, key, pname, keyType, startdata, enddate, phone);
				LogHelper.i("addCmdKey", crResult);
				if (!MyHelper.isEmptyStr(crResult)) {
					Type typeDel = new TypeToken<SimpleModel>() {
					}.getRawType();
					// Only data.result_code is used from the response.
					SimpleModel simpleModel = gson.fromJson(crResult, typeDel);
					int resultCode = simpleModel.data.result_code;
					if (resultCode == 14) {
						handler.sendEmptyMessage(14);
					} else if (resultCode == 202) {
						handler.sendEmptyMessage(202);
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
	 * 联网更新密钥
	 */
	private void effectiveCmd() {
		loadingDialog.show();
		new Thread() {
			public void run() {
				// 用户id，用户的eid，修改哪个条数据，id用来区分是哪个，
				String efResult = getServerData.updCmdKey(ucode, eid, cmdKeyListModel.epid, key, keyType, startdata, enddate, pname);
				LogHelper.i("updCmdKey", efResult);
				if (!MyHelper.isEmptyStr(efResult)) {
					Type typeDel = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(efResult, typeDel);
					int resultCode = simpleModel.data.result_code;
					// Server code 14 is sent as 120 so the Handler can tell an update success from
					// a create success.
					if (resultCode == 14) {
						handler.sendEmptyMessage(120);
					} else if (resultCode == 202) {
						handler.sendEmptyMessage(202);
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
	 * 判断两个时间的大小。s1晚于s2时为true，否则为false。
	 */
	public boolean is1TimeS(String s1, String s2) {
		boolean result = false;
		// DateFormat.parse reads from the start of the string, so the trailing ":00" added in
		// getData is ignored.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			c1.setTime(df.parse(s1));
			c2.setTime(df.parse(s2));
		} catch (ParseException e) {
			System.err.println("格式不正确");
		}
		// A positive compareTo means c1 is later than c2, which makes this method return true.
		int result1 = c1.compareTo(c2);
		if (result1 > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 设置联系人不显示
	 */
	private void setContactsGone() {
		viewLine.setVisibility(View.GONE);
		rlContacts.setVisibility(View.GONE);
	}

	/**
	 * 设置联系人显示
	 */
	private void setContactsShow() {
		viewLine.setVisibility(View.VISIBLE);
		rlContacts.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置密码类型不显示
	 */
	private void setPwdTypeGone() {
		viewLine1.setVisibility(View.GONE);
		rlType.setVisibility(View.GONE);
	}

	/**
	 * 设置密码类型显示
	 */
	private void setPwdTypeShow() {
		viewLine1.setVisibility(View.VISIBLE);
		rlType.setVisibility(View.VISIBLE);
	}

	/**
	 * 限制密码的输入长度
	 */
	private void etPwdLenFilter() {
		// Copies the existing filters and appends the 6-character cap, so filters already on the
		// field are kept.
		InputFilter[] filters = etPwdKey.getFilters();
		// 在原有过滤器后追加长度限制
		InputFilter[] newFilters = new InputFilter[filters.length + 1];
		for (int i = 0; i < filters.length; i++) {
			newFilters[i] = filters[i];
		}
		newFilters[newFilters.length - 1] = lenFilter;
		etPwdKey.setFilters(newFilters);
	}

	/**
	 * 过滤密码名称的输入，不能为特殊字符
	 */
	private void etPwdTypeLenFilter() {
		InputFilter[] filters = etPwdKey.getFilters();
		// 追加表情、文字过滤和长度限制
		InputFilter[] newFilters = new InputFilter[filters.length + 4];
		for (int i = 0; i < filters.length; i++) {
			newFilters[i] = filters[i];
		}
		newFilters[newFilters.length - 4] = emojiFilter1;
		newFilters[newFilters.length - 3] = textFilter;
		newFilters[newFilters.length - 2] = emojiFilter;
		newFilters[newFilters.length - 1] = lenFilter;
		etKeyName.setFilters(newFilters);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
