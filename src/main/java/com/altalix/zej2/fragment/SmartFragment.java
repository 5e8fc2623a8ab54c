/*
 * Shows the user's devices on two swipeable pages, clocks at index 0 and electronic locks at index
 * 1, first from the local database through dbDao and then refreshed from the server. Server calls
 * run on plain background threads and report back by posting numbered messages to the handler
 * field, which dismisses the loading dialog and updates the UI on the thread that owns it. A
 * refresh goes getDeviceList, then dbnewIconTag rewriting the database, then message 120, then
 * setRefreshState flagging new admin locks and rebuilding both adapters from the database. Click
 * and swipe callbacks are MyAction objects set on the page views, their adapters and static
 * MainActivity fields, while static Constants flags carry state to the activities opened from
 * here. refreshTag records what started the latest refresh and steers how the reply is shown.
 */
package com.altalix.zej2.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.adapter.ClockAdapter;
import com.altalix.zej2.adapter.DevListAdapter;
import com.altalix.zej2.adapter.HouseVPAdapter;
import com.altalix.zej2.devActivity.AloneLockBindScanActivity;
import com.altalix.zej2.devActivity.AloneLockDetailActivity;
import com.altalix.zej2.devActivity.Bind2ReceiveLockSetAdminActivity;
import com.altalix.zej2.devActivity.Bind2SelectTypeActivity;
import com.altalix.zej2.devActivity.BoxDetailActivity;
import com.altalix.zej2.devActivity.HOpendoorActivity;
import com.altalix.zej2.devActivity.LockDetailActivity;
import com.altalix.zej2.dialog.DialogOneView;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.ConvenientLockModel;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.models.GetDevModel;
import com.altalix.zej2.models.RecLockModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.HomeViewPager;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SmartFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ImageView ivLine, ivAdd;
	private TextView tv1, tv2;
	/**
	 * Page views in pager order: clockView at index 0, elockView at index 1.
	 */
	private View[] viewList = new View[2];
	private HomeViewPager vpPage;
	private ClockView clockView;
	private ElockView elockView;
	private HouseVPAdapter vpAdapter;
	/**
	 * currentIndex is the page the title underline sits under now; offset is the underline's
	 * starting shift in pixels (40 dp) and also feeds the per-page step in lineAnimation.
	 */
	private int currentIndex, offset;
	/**
	 * Static, so other classes can read it without an instance; true between onResume and onPause.
	 */
	public static boolean isForeground = false;

	private BluetoothAdapter mBluetoothAdapter;
	private ArrayList<GetDevListModel> elist;

	private DevListAdapter devListAdapter;
	/**
	 * refreshTag is 1 for button, push, result or receive refreshes, 2 for pull-down refreshes
	 * (which toast success), and 4 is treated like 1. When pageTag is 0, an empty server list also
	 * blanks the lock page.
	 */
	private int viewTag, refreshTag, pageTag;
	private DialogOneView delDialog;
	/**
	 * Lock rows in the order the lock page shows them; positions from elockView callbacks index
	 * into this list, so it is reloaded from the database after every refresh.
	 */
	private ArrayList<GetDevListModel> elock_list = new ArrayList<GetDevListModel>();
	private String lastRefreshTime = "";
	/**
	 * Clock rows; positions passed to the clock open actions index into this list, so it is
	 * replaced together with clockAdapter.
	 */
	private ArrayList<GetDevListModel> clock_list = new ArrayList<GetDevListModel>();
	private ClockAdapter clockAdapter;

	/**
	 * Registered for the push refresh action and Bluetooth state changes, but only the push action
	 * is acted on: it refreshes when a network is available, otherwise it shows a toast.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.altalix.zej2.JPUSH_DEVICE_TOREFRSH")) {
				if (!NetworkStatusHelper.IsNetworkAvailable(getActivity())) {
					MyHelper.ShowToast(getActivity(), getString(R.string.check_network));
				} else {
					refreshTag = 1;
					getDeviceList(ucode);
				}
			}
		}
	};

	@Deprecated
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: initAdapterView needs the views found by initView, and initEvent sets
		// actions on clockView and elockView, which initAdapterView creates.
		view = inflater.inflate(R.layout.fragment_smart, container, false);
		initView();
		initAdapterView();
		initEvent();
		// Read by initEData on resume to stop Bluetooth scanning; onPause resets it to false.
		Constants.DOALONELOCK_EMPOWERDISTAG = getActivity().getIntent()
				.getBooleanExtra("ALONEEMPOWERDISTAG", false);
		registerBoradcastReceiver();
		return view;
	}

	private void initView(){
        ivLine = (ImageView) view.findViewById(R.id.ivLine);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv1.setText(R.string.clock_title);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv2.setText(R.string.elock_title);
        vpPage = (HomeViewPager) view.findViewById(R.id.vpPage);
        ivAdd = (ImageView) view.findViewById(R.id.ivAdd);
	}

	private void initEvent() {
		ivAdd.setOnClickListener(this);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);

		vpPage.setOnPageChangeListener(new MyOnPageChangeListener());
		// Static hook on MainActivity, overwritten each time this view is created, so the latest
		// fragment instance owns it.
		MainActivity.addDevAction = new MyAction() {
			@Override
			public void OnAction() {
				super.OnAction();
				MyHelper.showActivity(Bind2SelectTypeActivity.class, true);
			}
		};
		elockEvent();
		clockEvent();
	}

	/**
	 * Keeps viewTag and the title underline in step when the user swipes between pages.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * This method will be invoked when the current page is scrolled
		 *
		 * @param arg0 Page index of the current page
		 * @param arg1 arg1 value used to indicate the offset of the current page
		 * @param arg2 arg2 value used to indicate the offset in pixels of the current page
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * This method will be invoked when a new page becomes selected.
		 * @param index Page index of the current page
		 */
		@Override
		public void onPageSelected(int index) {
			viewTag = index;
			lineAnimation(index);
		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Request 3 comes from the detail screens opened in eItemClick and refreshes only on
	 * RESULT_OK; request 4 always refreshes; request 5 comes from recAdmin and, on result code 2,
	 * broadcasts a device-list update before refreshing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			if (resultCode == getActivity().RESULT_OK) {
				refreshTag = 1;
				getDeviceList(ucode);
			}
			break;
		case 4:
			refreshTag = 1;
			getDeviceList(ucode);
			break;
		case 5:
			if (resultCode == 2) {
				broadcastUpdate("com.altalix.elvt.bleutil.upddevlist", 0);
				refreshTag = 1;
				getDeviceList(ucode);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		// Runs on every resume, so returning from any opened screen redraws the lists from the
		// database.
		initEData();
        MobclickAgent.onPageStart(getString(R.string.page_devices_list));
	}

	/**
	 * The database is shown first so the lists appear at once. A server refresh follows only when
	 * a pushed refresh was deferred (getJpushNoRefresh) or a bind result asked for one. If
	 * offline, the deferred flag is set to true so a later resume retries it. A successful refresh
	 * with refreshTag 1 or 4 clears the flag again in setRefreshState.
	 */
	private void initEData() {
		refreDevByDB(true);
		if (Constants.DOALONELOCK_EMPOWERDISTAG) {
			bluetoothUtil.stopScanBluetooth();
			stopServer();
		}
		boolean isRefreshCa = SPHelper.getBoolean(getActivity(),
				"getJpushNoRefresh", false);
		if (isRefreshCa || Constants.ISREFRESHDEVFORBINDRESULT) {
			refreshTag = 1;
			if (!NetworkStatusHelper.IsNetworkAvailable(getActivity())) {
				MyHelper.ShowToast(getActivity(),
						getString(R.string.check_network));
				SPHelper.putBoolean(getActivity(), "getJpushNoRefresh", true);
			} else {
				LogHelper.i("TAG", "222");
				getDeviceList(ucode);
			}
		}
	}

	/**
	 * obtain the correlation lock information from local database
	 */
	private void refreDevByDB(boolean isOpenBle) {
		if (!MyHelper.isEmptyStr(ucode)) {
			clock_list = dbDao.getClockFromAll(ucode);
			if (clock_list != null && clock_list.size() > 0) {
				// The old clock adapter's broadcast registration is released before it is
				// replaced, so the discarded adapter stops receiving.
				if (clockAdapter != null)
					clockAdapter.unregBroadcast();
				clockAdapter = new ClockAdapter(getActivity(), clock_list);
				clockView.setDevView(clockAdapter);
				clockMyAction();
			} else {
				clockView.setNullView();
			}
			elock_list = dbDao.getElockFromAll(ucode);
			if (elock_list != null && elock_list.size() > 0) {
				devListAdapter = new DevListAdapter(getActivity(), elock_list);
				elockView.setDevView(devListAdapter);
				initMyAction();
			} else {
				elockView.setNullView();
			}
		}
	}

	/**
	 * Installs two open handlers that index clock_list by the position passed as text. The
	 * MainActivity hook opens only network clocks (dataType 1). The adapter hook branches on
	 * lockType: 0 opens over Bluetooth, 1 opens over the network, and any other value does
	 * nothing.
	 */
	private void clockMyAction() {
		MainActivity.openAction = new MyAction() {
			@Override
			public void OnAction(Object param) {
				super.OnAction(param);
				// The parameter's string form must be a decimal index, e.g. "3" selects
				// clock_list.get(3); anything else throws NumberFormatException.
				int position = Integer.parseInt(param.toString());
				GetDevListModel model = clock_list.get(position);
				if (model != null && model.dataType == 1) {
					cItemNetClick(model);
				} else {
					MyHelper.ShowToast(getActivity(), getString(R.string.open_netclock_fail));
				}
			}
		};
		clockAdapter.openAction = new MyAction() {
			@Override
			public void OnAction(Object param) {
				super.OnAction(param);
				int position = Integer.parseInt(param.toString());
				int lockType = clock_list.get(position).lockType;
				if (lockType == 0) {
					cItemBleClick(position);
				} else if (lockType == 1) {
					GetDevListModel model = clock_list.get(position);
					if (model != null && model.dataType == 1) {
						cItemNetClick(model);
					} else {
						MyHelper.ShowToast(getActivity(), getString(R.string.open_netclock_fail));
					}
				}
			}
		};
	}

	/**
	 * Passes the clock's qrcode and ceid through static Constants fields, then opens
	 * HOpendoorActivity.
	 */
	private void cItemBleClick(int position) {
		Constants.DOOPENLOCK_ONLYCLOCK = true;
		Constants.DOOPENLOCK_ONLYCLOCKQR = clock_list.get(position).qrcode;
		Constants.DOOPENLOCK_CEID = clock_list.get(position).ceid;
		MyHelper.showActivity(HOpendoorActivity.class, true);
	}

	/**
	 * Result code 14 posts 136 (success toast), 15 posts 15 and 9 posts 9 (re-login), and an empty
	 * reply posts 0 (failure toast).
	 */
	public void cItemNetClick(final GetDevListModel model) {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.openNetClock(ucode,
						model.cmType, model.smCmid, model.chbid,
						model.chuid, model.evid);
				LogHelper.i("openNetClock", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);
					int resultCode = simpleModel.data.result_code;
					if (resultCode == 14) {
						handler.sendEmptyMessage(136);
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
	 * The actions are fields of the adapter instance, so this must run after every new
	 * DevListAdapter is created or its rows get no callbacks.
	 */
	private void initMyAction() {
		devListAdapter.recAdminAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();
				recAdmin();
			}
		};
		devListAdapter.receiveLockAction = new MyAction() {
			@Override
			public void OnAction(Object eid, Object status, Object pwd) {
				super.OnAction(eid, status, pwd);
				// status arrives as an object whose text must parse as an int; eid and pwd must be
				// Strings or the cast throws.
				receiveLock((String) eid, Integer.parseInt(status.toString()),
						(String) pwd);
			}
		};
		devListAdapter.recAdminAloneAction = new MyAction() {

			@Override
			public void OnAction(Object param) {
				super.OnAction(param);
				recAdminAlone((String) param);
			}
		};
	}

	/**
	 * Pull-down skips the network check and marks refreshTag 2; the refresh button checks the
	 * network first and uses refreshTag 1.
	 */
	private void clockEvent() {
		clockView.topSwipDevAction = new MyAction() {
			@Override
			public void OnAction() {
				super.OnAction();
				refreshTag = 2;
				getDeviceList(ucode);
				// The time is stored when the request starts; getDeviceList stores it again when
				// code 14 comes back.
				lastRefreshTime = DateTimeHelper.getMyCurrentDate();
				SPHelper.putString(getActivity(), "lastRefreshTime", lastRefreshTime);
			}
		};
		clockView.refreshDevAction = new MyAction() {
			@Override
			public void OnAction() {
				super.OnAction();
				refreshTag = 1;
				if (!NetworkStatusHelper.IsNetworkAvailable(getActivity())) {
					MyHelper.ShowToast(getActivity(), getString(R.string.check_network));
				} else {
					getDeviceList(ucode);
				}
			}
		};
	}

	private void elockEvent() {
		elockView.refreshDevAction = new MyAction() {
			@Override
			public void OnAction() {
				super.OnAction();
				refreshTag = 1;
				if (!NetworkStatusHelper.IsNetworkAvailable(getActivity())) {
					MyHelper.ShowToast(getActivity(),
							getString(R.string.check_network));
				} else {
					getDeviceList(ucode);
				}
			}
		};
		elockView.addDevAction = new MyAction() {
			@Override
			public void OnAction() {
				super.OnAction();
				MyHelper.showActivity(Bind2SelectTypeActivity.class, true);
			}
		};
		elockView.topSwipDevAction = new MyAction() {
			@Override
			public void OnAction() {
				super.OnAction();
				refreshTag = 2;
				getDeviceList(ucode);
				lastRefreshTime = DateTimeHelper.getMyCurrentDate();
				SPHelper.putString(getActivity(), "lastRefreshTime",
						lastRefreshTime);
			}
		};
		// Position arrives as text and is parsed as in the clock handlers.
		elockView.eItemAction = new MyAction() {
			@Override
			public void OnAction(Object param) {
				super.OnAction(param);
				if (param == null)
					Log.d("Tag", "param is null");
				int position = Integer.parseInt(param.toString());
				eItemClick(position);
			}
		};
		// Only an etype 2 row with status GETLOCK_FSTATUS5 reacts to a long press, by building the
		// delete-invite dialog.
		elockView.eItemLongAction = new MyAction() {
			@Override
			public void OnAction(Object param) {
				super.OnAction(param);
				int position = Integer.parseInt(param.toString());
				if (elock_list.get(position).etype == 2
						&& elock_list.get(position).fstatus == Constants.GETLOCK_FSTATUS5) {
					showDelInvite(position);
				}
			}
		};
	}

	/**
	 * The dialog's single button dismisses it and rejects the invite through delInviteLock with
	 * status 2 and no password.
	 */
	private void showDelInvite(final int pos) {
		delDialog = new DialogOneView(getActivity());
		delDialog.setView1(R.string.del_invite);
		delDialog.setView1OnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delDialog.dismiss();
				delInviteLock(elock_list.get(pos).eid, 2, null);
			}
		});
	}

	/**
	 * Only rows with GETLOCK_FSTATUS0 open; FSTATUS5 or FSTATUS2 show a toast, and other statuses
	 * do nothing. The eid is saved to preferences first. etype 1 opens the box detail. etype 2
	 * branches on standalone: 0 opens the lock detail with owner, admin, online and manual-open
	 * extras, and 1 or 2 start the standalone-lock flow. Every branch uses request 3, so a
	 * RESULT_OK return refreshes.
	 */
	private void eItemClick(int position) {
		Log.i("Tag", "position=" + position);
		if (elock_list.get(position).fstatus == Constants.GETLOCK_FSTATUS0) {
			String owner = elock_list.get(position).owner;
			int eonline = elock_list.get(position).eonline;
			String isAdmin = elock_list.get(position).isadmin;
			String eid = elock_list.get(position).eid;
			int manualopenlock = elock_list.get(position).manualopenlock;
			int standalone = elock_list.get(position).standalone;
			String pubKeyAes = elock_list.get(position).pubkey;
			SPHelper.putString(getActivity(), Constants.EID, eid);
			if (elock_list.get(position).etype == 1) {
				intent.setClass(getActivity(), BoxDetailActivity.class);
				startActivityForResult(intent, 3);
			} else if (elock_list.get(position).etype == 2) {
				SPHelper.putInt(getActivity(), Constants.STANDALONE,
						standalone);
				// -1 replaces the 1 that dbnewIconTag and setState write for newly seen admin
				// locks; it is persisted at once so later database reads no longer mark the row.
				elock_list.get(position).new_list = -1;
				dbDao.updDevModel(elock_list.get(position));
				if (standalone == 0) {
					Constants.ISLOCKDETAILRESUME = true;
					intent.setClass(getActivity(), LockDetailActivity.class);
					intent.putExtra(Constants.OWNER, owner);
					intent.putExtra(Constants.ISADMIN, isAdmin);
					intent.putExtra(Constants.ISONLINE, eonline);
					intent.putExtra(Constants.ISMANUALOPENLOCK, manualopenlock);
					startActivityForResult(intent, 3);
				} else if (standalone == 1 || standalone == 2) {
					broadcastUpdate("com.altalix.elvt.BLE_DOALONELOCK", 0);
					// With an empty pubkey nothing is written, so any PUBKEY value stored earlier
					// stays.
					if (!MyHelper.isEmptyStr(pubKeyAes)) {
						String pubKey = getPubKey(pubKeyAes);
						SPHelper.putString(getActivity(),
								Constants.PUBKEY, pubKey);
					}
					Constants.ALONELOCKQR_REQDETAIL = elock_list.get(position).qrcode;
					Constants.DOALONELOCK = true;
					Constants.DOALONELOCK_REQDETAIL = true;
					intent.getStringExtra("RESULT");
					intent.setClass(getActivity(), AloneLockDetailActivity.class);
					Constants.ALONELOCK_STANDALONE = standalone;
					startActivityForResult(intent, 3);
				}
			}
		} else if (elock_list.get(position).fstatus == Constants.GETLOCK_FSTATUS5
				|| elock_list.get(position).fstatus == Constants.GETLOCK_FSTATUS2) {
			MyHelper.ShowToast(getActivity(), getString(R.string.effectiving_notoperate));
		}
	}

	/**
	 * Decrypts with AESCipher.decryptLock and keeps the first 16 characters. Any exception,
	 * including a decrypted text shorter than 16 characters, is printed and "" is returned.
	 */
	private String getPubKey(String pubKeyAES) {
		String pubKey = "";
		try {
			String GUID_MD5 = "YOUR_AES_KEY_16B";
			pubKey = AESCipher.decryptLock(GUID_MD5, pubKeyAES).substring(0, 16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pubKey;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivAdd:
			MyHelper.showActivity(Bind2SelectTypeActivity.class, true);
			break;
		case R.id.tv1:
			toClovkView();
			break;
		case R.id.tv2:
			toElockView();
			break;
		default:
			break;
		}
	}

	/**
	 * check if the device has bluetooth functions
	 */
	private boolean isBLESuport() {
		boolean result = false;
		if (!getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(getActivity(), R.string.ble_not_supported,
					Toast.LENGTH_SHORT).show();
		} else {
			final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(getActivity(), R.string.ble_not_supported,
						Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * get the device list
	 */
	private void getDeviceList(final String ucode) {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String deviceResult = getServerData.getAllDeviceList(ucode);
				LogHelper.i("getDeviceList", deviceResult);
				if (!MyHelper.isEmptyStr(deviceResult)) {
					Type typeDev = new TypeToken<GetDevModel>() {
					}.getRawType();
					GetDevModel getDevModel = gson.fromJson(deviceResult, typeDev);
					int result_code = getDevModel.data.result_code;
					if (result_code == 14) {
						ArrayList<GetDevListModel> list_new = getDevModel.data.elist;
						Log.i("CHECK", "getDevModel.data.elist=" + getDevModel.data.elist);
						if (list_new != null) {
							dbnewIconTag(list_new);
						}
						// Consumes the one-shot bind-result request so the next resume does not
						// refresh again.
						if (Constants.ISREFRESHDEVFORBINDRESULT) {
							Constants.ISREFRESHDEVFORBINDRESULT = false;
						}
						Message msg = new Message();
						msg.what = 120;
						msg.obj = list_new;
						handler.sendMessage(msg);
						LogHelper.e("bluetoothUtil.myLocks", bluetoothUtil.myLocks.size() + "");
						lastRefreshTime = DateTimeHelper.getMyCurrentDate();
						SPHelper.putString(getActivity(), "lastRefreshTime",
								lastRefreshTime);
					} else if (result_code == 15) {
						handler.sendEmptyMessage(15);
					} else if (result_code == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * delete the invite
	 *
	 * @param eid    lock eid
	 * @param status always be 2
	 * @param pwd    set null, because there is no pwd
	 */
	private void delInviteLock(final String eid, final int status, final String pwd) {
		new Thread() {
			@Override
			public void run() {
				String resultDel = getServerData.receiveLock(ucode, eid, status, pwd);
				LogHelper.i("receiveLock", resultDel);
				if (!MyHelper.isEmptyStr(resultDel)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(resultDel, type);

					int resultCode = simpleModel.data.result_code;
					if (resultCode == 14) {
						dbDao.deleteDevModel(eid);
						handler.sendEmptyMessage(128);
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
	 * receive a lock
	 *
	 * @param eid    lock eid
	 * @param status whether to accept the received lock
	 * @param pwd    password
	 */
	public void receiveLock(final String eid, final int status, final String pwd) {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.receiveLock(ucode, eid, status, pwd);
				LogHelper.i("receiveLock", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<RecLockModel>() {
					}.getRawType();
					RecLockModel recLockModel = gson.fromJson(result, type);
					int resultCode = recLockModel.data.result_code;
					if (resultCode == 14) {
						SPHelper.putString(getActivity(), Constants.EID, eid);
						broadcastUpdate("com.altalix.elvt.bleutil.upddevlist", 0);
						handler.sendEmptyMessage(134);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(135);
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
	 * Drops the first 2 and last 6 characters of the code, so a 20-character string keeps
	 * characters 2 to 13, which is 12 characters; input shorter than 8 characters throws. The lock
	 * key is derived from the trimmed code, and the bind scan screen opens without a result
	 * request.
	 */
	public void recAdminAlone(String lockQrh) {
		Constants.DOALONELOCK_RECEIVEBIND = true;
		broadcastUpdate("com.altalix.elvt.BLE_DOALONELOCK", 0);
		Constants.DOALONELOCK_BIND = false;
		String lockQr = lockQrh.substring(2, (lockQrh.length() - 6));
		Constants.ALONELOCKQR = lockQr;
		Constants.AESLOCKKEY = HexHelper.getALonelockKey(lockQr);

		intent.setClass(getActivity(), AloneLockBindScanActivity.class);
		intent.putExtra("myPageTag", -1);
		startActivity(intent);
	}

	/**
	 * Request 5 lets onActivityResult refresh when this screen returns 2.
	 */
	public void recAdmin() {
		intent.setClass(getActivity(), Bind2ReceiveLockSetAdminActivity.class);
		startActivityForResult(intent, 5);
	}

	/**
	 * Filled in dbnewIconTag with eids of active etype 2 locks from the database as it was before
	 * a refresh, then read by setState through message 120.
	 */
	ArrayList<String> listn1 = new ArrayList<String>();
	/**
	 * Runs on the worker thread. It reads the old lock rows, deletes all stored devices, then
	 * saves every new row under uid ucode. For etype 2 rows, manualopenlock is copied from the
	 * stored convenient-lock record, or CONVENIENT_NOTAUTO if none exists. When there were no old
	 * rows (null), etype 2 rows also get all five new_* flags set to 1.
	 */
	private void dbnewIconTag(ArrayList<GetDevListModel> list_new) {
		ArrayList<GetDevListModel> list_old = dbDao.getElockFromAll(ucode);
		dbDao.deleteDev();
		if (list_old != null) {
			for (int i = 0; i < list_old.size(); i++) {
				if (list_old.get(i).etype == 2
						&& list_old.get(i).fstatus == Constants.GETLOCK_FSTATUS0) {
					listn1.add(list_old.get(i).eid);
				}
				for (int j = 0; j < list_new.size(); j++) {
					Log.i("CHECK", "etype=" + list_old.get(i).etype + ","
							+ list_new.size());
					if (list_old.get(i).etype == 2) {
					}
				}
			}
			for (int j = 0; j < list_new.size(); j++) {
			    list_new.get(j).uid = ucode;
				if (list_new.get(j).etype == 2) {
					String eid = list_new.get(j).eid;
					ConvenientLockModel convenientLockModel = dbDao.getConvenientLockModel(eid, ucode);
					if (convenientLockModel != null) {
						list_new.get(j).manualopenlock = convenientLockModel.manualopenlock;
					} else {
						list_new.get(j).manualopenlock = Constants.CONVENIENT_NOTAUTO;
					}
				}
				dbDao.saveDevModel(list_new.get(j));
			}
		} else {
			for (int j = 0; j < list_new.size(); j++) {
			    list_new.get(j).uid = ucode;
				if (list_new.get(j).etype == 2) {
					list_new.get(j).new_list = 1;
					list_new.get(j).new_btkey = 1;
					list_new.get(j).new_cmdkey = 1;
					list_new.get(j).new_empower = 1;
					list_new.get(j).new_finger = 1;
					String eid = list_new.get(j).eid;
					ConvenientLockModel convenientLockModel = dbDao.getConvenientLockModel(eid, ucode);
					if (convenientLockModel != null) {
						list_new.get(j).manualopenlock = convenientLockModel.manualopenlock;
					} else {
						list_new.get(j).manualopenlock = Constants.CONVENIENT_NOTAUTO;
					}
				}
				dbDao.saveDevModel(list_new.get(j));
			}
		}
	}

	/**
	 * Collects etype 2 rows whose isadmin equals Constants.isAdmin. With an empty listn1 all of
	 * them are flagged new; otherwise only those absent from it are. Example: listn1 [A] and admin
	 * locks A and B flag only B. isadmin must be non-null on etype 2 rows.
	 */
	private void setState(ArrayList<String> listn1,
			ArrayList<GetDevListModel> list) {
		ArrayList<GetDevListModel> listn3 = new ArrayList<GetDevListModel>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).etype == 2
					&& list.get(i).isadmin.equals(Constants.isAdmin)) {
				listn3.add(list.get(i));
			}
		}
		LogHelper.i("listn1", listn1.size() + "");
		LogHelper.i("listn3", listn3.size() + "");
		if (listn1.size() == 0) {
			if (listn3.size() != 0) {
				for (int j = 0; j < listn3.size(); j++) {
					GetDevListModel devModel3 = listn3.get(j);
					devModel3.new_list =1 ;
					devModel3.new_btkey = 1;
					devModel3.new_cmdkey = 1;
					devModel3.new_empower = 1;
					devModel3.new_finger = 1;
					dbDao.updDevModel(devModel3);
				}
			}
		} else {
			for (int j = 0; j < listn1.size(); j++) {
			}
			for (int j2 = 0; j2 < listn3.size(); j2++) {
				GetDevListModel devModel3 = listn3.get(j2);
				if (!listn1.contains(devModel3.eid)) {
					devModel3.new_list = 1;
					devModel3.new_btkey = 1;
					devModel3.new_cmdkey = 1;
					devModel3.new_empower = 1;
					devModel3.new_finger = 1;
					dbDao.updDevModel(devModel3);
				}
			}
		}
	}

	/**
	 * refresh the page
	 *
	 * @param listn1 eids of the locks previously stored in the local database
	 * @param list   the all device list
	 */
	private void setRefreshState(ArrayList<String> listn1,
			ArrayList<GetDevListModel> list) {
		if (list != null) {
			setState(listn1, list);
			// These reads only feed the log lines below.
			ArrayList<GetDevListModel> myElistTest = dbDao.getElockFromAll(ucode);
			ArrayList<GetDevListModel> myClistTest = dbDao.getClockFromAll(ucode);
			if (myElistTest != null) {
				LogHelper.i("TAG", "myElistTest------" + myElistTest.size());
			} else {
				LogHelper.i("TAG", "myElistTest------null");
			}
			if (myClistTest != null) {
				LogHelper.i("TAG", "myClistTest------" + myClistTest.size());
			} else {
				LogHelper.i("TAG", "myClistTest------null");
			}
			if (list.size() > 0) {
				if (refreshTag == 2) {
					MyHelper.ShowToast(getActivity(), getString(R.string.refresh_ok));
					ArrayList<GetDevListModel> myElist = dbDao.getElockFromAll(ucode);
					if (myElist != null && myElist.size() > 0) {
						devListAdapter = new DevListAdapter(getActivity(), myElist);
						initMyAction();
						elockView.setDevView(devListAdapter);
					} else {
						elockView.setNullView();
					}
					clock_list = dbDao.getClockFromAll(ucode);
					if (clock_list != null && clock_list.size() > 0) {
						if (clockAdapter != null)
							clockAdapter.unregBroadcast();
						clockAdapter = new ClockAdapter(getActivity(), clock_list);
						clockView.setDevView(clockAdapter);
						clockMyAction();
					} else {
						clockView.setNullView();
					}
				} else if (refreshTag == 1 || refreshTag == 4) {
					if (SPHelper.getBoolean(getActivity(),"getJpushNoRefresh", false)) {
						SPHelper.putBoolean(getActivity(),"getJpushNoRefresh", false);
					} else {
						SPHelper.putBoolean(getActivity(),"getJpushNoRefresh", false);
					}
					ArrayList<GetDevListModel> myElist = dbDao
							.getElockFromAll(ucode);
					if (myElist != null && myElist.size() > 0) {
						devListAdapter = new DevListAdapter(getActivity(),
								myElist);
						initMyAction();
						elockView.setDevView(devListAdapter);
					} else {
						elockView.setNullView();
					}
					clock_list = dbDao.getClockFromAll(ucode);
					if (clock_list != null && clock_list.size() > 0) {
						if (clockAdapter != null)
							clockAdapter.unregBroadcast();
						clockAdapter = new ClockAdapter(getActivity(), clock_list);
						clockView.setDevView(clockAdapter);
						clockMyAction();
					} else {
						clockView.setNullView();
					}
				}
			} else if (list.size() == 0) {
				MyHelper.ShowToast(getActivity(), getString(R.string.refresh_ok_nobind));
				if (pageTag == 0) {
					elockView.setNullView();
				}
				clockView.setNullView();
			}
		}
	}

	/**
	 * Both page views are created here, so initEvent, which sets their actions, must run after
	 * this. The pager starts on the clock page with tv1 highlighted to match.
	 */
	private void initAdapterView() {
		initIvLine();
		clockView = new ClockView(getActivity());
		elockView = new ElockView(getActivity());
		viewList[0] = clockView;
		viewList[1] = elockView;
		vpAdapter = new HouseVPAdapter(viewList);
		vpPage.setAdapter(vpAdapter);
		vpPage.setCurrentItem(0);
		tv1.setTextColor(getResources().getColor(R.color.elvtougreen));
		tv2.setTextColor(getResources().getColor(R.color.slidbar_text));
	}

	/**
	 * initialize the highlighted line segment under the title
	 */
	private void initIvLine() {
		// Both the starting underline position and the page step in lineAnimation derive from this
		// pixel value.
		offset = UIHelper.dip2px(getActivity(), 40);
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		ivLine.setImageMatrix(matrix);
	}

	/**
	 * highlighted line animation
	 *
	 * @param pageIndex corresponding page index
	 */
	private void lineAnimation(int pageIndex) {
		// The add button shows only on the lock page.
		if (pageIndex == 1) {
			ivAdd.setVisibility(View.VISIBLE);
		} else {
			ivAdd.setVisibility(View.GONE);
		}
		// Step per page is 2 × 40 dp + 50 dp = 130 dp in pixels, so going from page 0 to 1 slides
		// the line from 0 to 130 dp. currentIndex is updated only after the animation is built so
		// the start uses the previous page; fillAfter keeps the line at the end position.
		int one = offset * 2 + UIHelper.dip2px(getActivity(), 50);
		Animation animation = new TranslateAnimation(currentIndex * one,
				pageIndex * one, 0f, 0f);
		currentIndex = pageIndex;
		animation.setFillAfter(true);
		animation.setDuration(200);
		ivLine.startAnimation(animation);
		if (pageIndex == 0) {
			tv1.setTextColor(getResources().getColor(R.color.elvtougreen));
			tv2.setTextColor(getResources().getColor(R.color.slidbar_text));
		} else if (pageIndex == 1) {
			tv2.setTextColor(getResources().getColor(R.color.elvtougreen));
			tv1.setTextColor(getResources().getColor(R.color.slidbar_text));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the flag read from the launching intent, so later resumes no longer stop
		// scanning.
		Constants.DOALONELOCK_EMPOWERDISTAG = false;
		isForeground = false;
		MobclickAgent.onPageEnd(getString(R.string.page_devices_list));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView; the clock adapter's own registration is
		// released here too.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		if (clockAdapter != null)
			clockAdapter.unregBroadcast();
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.altalix.zej2.JPUSH_DEVICE_TOREFRSH");
		myIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Title tap for the lock page; it moves the underline, recolours the titles and switches the
	 * pager like a swipe.
	 */
	private void toElockView() {
		viewTag = 1;
		lineAnimation(1);
		tv2.setTextColor(getResources().getColor(R.color.elvtougreen));
		tv1.setTextColor(getResources().getColor(R.color.slidbar_text));
		vpPage.setCurrentItem(1);
	}

	private void toClovkView() {
		viewTag = 0;
		lineAnimation(0);
		tv1.setTextColor(getResources().getColor(R.color.elvtougreen));
		tv2.setTextColor(getResources().getColor(R.color.slidbar_text));
		vpPage.setCurrentItem(0);
	}

	/**
	 * Handler() binds to the looper of the thread that creates the fragment, so messages posted
	 * from the worker threads are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives once the fragment has left its activity has no screen to show.
			if (!isAdded()) return;
			switch (msg.what) {
			case 120:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				// Cleared while the pages are rebuilt from the database, then reloaded so item
				// positions match the new lock adapter; msg.obj may be null when the server sent
				// no elist.
				elock_list = null;
				setRefreshState(listn1, (ArrayList<GetDevListModel>) msg.obj);
				elock_list = dbDao.getElockFromAll(ucode);
				break;
			case 121:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(getActivity(), getString(R.string.refresh_ok_nobind));
				break;
			case 135:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(getActivity(), getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(getActivity(), getString(R.string.token_relogin));
				loginOut();
				break;
			case 0:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(getActivity(), getString(R.string.operate_fail));
				break;
			case 134:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				// A successfully received lock triggers a full server refresh so it appears in the
				// list.
				refreshTag = 1;
				getDeviceList(ucode);
				break;
			case 128:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(getActivity(), getString(R.string.del_ok));
				// Redraws from the database, which already lacks the deleted row; it refreshes
				// from the server too if the deferred or bind flags are set.
				initEData();
				break;
			case 136:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(getActivity(), getString(R.string.open_netclock_success));
				break;
			case 15:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(getActivity(), getString(R.string.operate_fail));
				break;
			}
		}
	};
}
