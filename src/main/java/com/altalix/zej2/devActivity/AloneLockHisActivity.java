/*
 * Shows a lock's unlock history grouped by date, after first pushing any records held from the
 * lock to the server. On start it sends a BLE request command and waits for a result broadcast.
 * State 1 serializes the shared aloneHislist to JSON and uploads it, while state 0 goes straight
 * to fetching page one from the server. Each server call runs on a worker thread that posts its
 * result code to the handler; on a successful fetch the handler sends a BLE delete command and
 * merges the page into the grouped list. Pull-down reloads from page one, pull-up appends the next
 * page, and a successful upload clears the shared list and fetches again.
 */
package com.altalix.zej2.devActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.adapter.ExHisAdapter;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.ble.Utils;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.LockHisListModel;
import com.altalix.zej2.models.LockHisModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AloneLockHisActivity extends BaseActivity {

	private ArrayList<LockHisListModel> hislists = new ArrayList<LockHisListModel>();
	/**
	 * Every record shown so far; when a page is appended, the child map is rebuilt from this list.
	 */
	private ArrayList<LockHisListModel> hisAlllists = new ArrayList<LockHisListModel>();
	/**
	 * Distinct dates in first-seen order; position i is also the key of that date's records in
	 * childData.
	 */
	private ArrayList<String> grouplists = new ArrayList<String>();
	private Map<Integer, ArrayList<LockHisListModel>> childData = new HashMap<Integer, ArrayList<LockHisListModel>>();
	private ExpandableListView exLvHis;
	private SwipyRefreshLayout swipyrefreshlayout;
	private ExHisAdapter adapter;
	private LinearLayout llnohis, llhis;
	private int pageCount;
	/**
	 * Set to 1 after a pull-down and 2 after a pull-up, and 0 before any pull; showhis reads it to
	 * choose between replacing and appending.
	 */
	private int refreshTag;
	private String dateyear;
	private int curpage;
	private TextView tvName;
	private ImageView ivBack;
	/**
	 * Shared static entries that tranceData serializes for upload; the list is cleared after a
	 * successful upload and in onDestroy.
	 */
	public static ArrayList<String> aloneHislist = new ArrayList<String>();

	// 用于通信的
	private String ename, uid, eid, pubKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alonelock_his);
		CurrentBaseActivity = this;

		addActivityList(this);
		// initData must run first because initView writes ename into the title, and initEvent
		// needs the views that initView finds.
		initData();
		initView();
		initEvent();
		reqlist_Ble();
		// 注册如广播
		registerBro();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		llhis = (LinearLayout) findViewById(R.id.llhis);
		llnohis = (LinearLayout) findViewById(R.id.llnohis);
		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(ename);
		exLvHis = (ExpandableListView) findViewById(R.id.exLvHis);
		swipyrefreshlayout = (SwipyRefreshLayout) this
				.findViewById(R.id.swipyrefreshlayout);
	}

	private void initData() {
		uid = SPHelper.getString(this, Constants.UID, null);
		eid = SPHelper.getString(this, Constants.EID, null);
		pubKey = SPHelper.getString(this, Constants.PUBKEY, null);
		ename = getIntent().getStringExtra(Constants.ENAME);
	}

	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		swipyrefreshlayout
				.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(
							SwipyRefreshLayoutDirection direction) {
						// The date is reset to today on every pull, so a pull-up sends page
						// curpage with the date that DateTimeHelper.getLastTDate derives from
						// today and 4.
						dateyear = DateTimeHelper.getCurrentDate();
						if (direction == SwipyRefreshLayoutDirection.TOP) {
							refreshTag = 1;
							curpage = 1;
							getHis(dateyear, curpage);
						} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
							refreshTag = 2;
							curpage++;
							dateyear = DateTimeHelper.getLastTDate(dateyear, 4);
							getHis(dateyear, curpage);
						}
						// The spinner stops at once, because the loading dialog shown by getHis
						// covers the request.
						swipyrefreshlayout.setRefreshing(false);
					}
				});
	}

	// 请求开门记录
	private void reqlist_Ble() {
		// This flag is set before the request goes out and cleared when the result broadcast
		// arrives.
		Constants.DOALONELOCK_REQALONELOCKHIS = true;
		// The command is built from the CMD51 header, the stored user id and the public key, then
		// sent as bytes to the current BLE device.
		String reqKeyCmd = makeCmd(Constants.CMD51_HEADER, uid, pubKey);
		LogHelper.i("reqKeyCmd", reqKeyCmd);
		Utils.sendMymsg(HexHelper.HexString2Bytes(reqKeyCmd),
				CurrentBaseActivity, BlueService.currentDevice);
	}

	private void deleteHis_Ble() {
		// Uses the CMD52 header with the same uid and key; the handler sends it after every
		// successful history fetch, pull refreshes included.
		String delKeyCmd = makeCmd(Constants.CMD52_HEADER, uid, pubKey);
		LogHelper.i("delKeyCmd", delKeyCmd);
		Utils.sendMymsg(HexHelper.HexString2Bytes(delKeyCmd),
				CurrentBaseActivity, BlueService.currentDevice);
	}

	// 注册广播
	private void registerBro() {
		// 动态注册
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETALONELOCKHIS");
		registerReceiver(broadcastReceiver, filter);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.altalix.elvt.BLE_DOALONELOCK_RETALONELOCKHIS")) {
				Constants.DOALONELOCK_REQALONELOCKHIS = false;
				// A missing state extra counts as 0 and leads to a fetch without an upload.
				int state = intent.getIntExtra("state", 0);
				if (state == 1) {
					LogHelper.e("AloneLockHisActivity", "state == 1");
					String strArray = tranceData();
					if (NetworkStatusHelper.IsNetworkAvailable(CurrentBaseActivity)) {
						// tranceData returns null for an empty list, so in that case nothing is
						// uploaded and no fetch follows either.
						if (!MyHelper.isEmptyStr(strArray)) {
							uploadData(strArray);
						}
					} else {
						MyHelper.ShowToast(CurrentBaseActivity,
								getString(R.string.check_network));
					}
				} else if (state == 0) {
					LogHelper.e("AloneLockHisActivity", "state == 0");
					initHisData();
				}
			}
		}
	};

	private void initHisData() {
		dateyear = DateTimeHelper.getCurrentDate();
		curpage = 1;
		getHis(dateyear, curpage);
	}

	private void getHis(final String date, final int curpage) {
		// The dialog is shown on the UI thread before the worker starts, and each handler case
		// that ends a request dismisses it.
		loadingDialog.show();
		loadingDialog.setLoadingText(getString(R.string.download_data));
		new Thread() {
			public void run() {
				String result = getServerData.getLockHis(ucode, eid, date,
						curpage);
				LogHelper.i("getLockHis", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type typeHis = new TypeToken<LockHisModel>() {
					}.getRawType();
					LockHisModel lockHisModel = gson
							.fromJson(result, typeHis);
					int resultCode = lockHisModel.data.result_code;
					pageCount = lockHisModel.data.pagecount;
					// Code 14 passes the page's record list to the handler as what 200, and 9 asks
					// for a new login; 15, any other code and an empty reply all become what 0,
					// which shows a failure toast.
					if (resultCode == 14) {
						ArrayList<LockHisListModel> list = lockHisModel.data.elist;
						Message msg = new Message();
						msg.what = 200;
						msg.obj = list;
						handler.sendMessage(msg);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(0);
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

	// 上传数据
	private void uploadData(final String strArray) {
		loadingDialog.show();
		loadingDialog.setLoadingText(getString(R.string.upload_data));
		new Thread() {
			public void run() {
				String result = getServerData.uploadAlonelockHis(ucode, eid, strArray);
				LogHelper.i("uploadAlonelockHis", result);
				// Reply codes 14, 15 and 9 are passed on unchanged, but any other code posts no
				// message, so the loading dialog stays open.
				if (!MyHelper.isEmptyStr(result)) {
					Type typeDel = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result,
							typeDel);
					int resultCode = simpleModel.data.result_code;
					if (resultCode == 14) {
						handler.sendEmptyMessage(14);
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

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// 首先删除该设备的开门记录
				deleteHis_Ble();
				// 然后保存该开门记录
				hislists = (ArrayList<LockHisListModel>) msg.obj;
				// An empty page shows the no-history panel only when nothing is displayed yet;
				// otherwise the current list stays as it is.
				if (hislists != null && childData != null) {
					if (hislists.size() == 0) {
						if (childData.size() == 0) {
							llnohis.setVisibility(View.VISIBLE);
							llhis.setVisibility(View.GONE);
						}
					} else {
						showhis(hislists);
					}
				}
				break;
			case 0:
			case 15:// 操作失败
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CurrentBaseActivity,getString(R.string.operate_fail));
				break;
			case 14:// 上传成功的标志
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (aloneHislist != null) {
					aloneHislist.clear();
				}
				// Fetches page one again so the uploaded records appear.
				initHisData();
				break;
			case 9://重登录
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CurrentBaseActivity,getString(R.string.token_relogin));
				loginOut();
				break;
			}
		};
	};

	private void showhis(ArrayList<LockHisListModel> childlists) {
		llnohis.setVisibility(View.GONE);
		llhis.setVisibility(View.VISIBLE);
		// An empty child map means nothing is shown yet, so this page becomes the whole list
		// whatever refreshTag holds.
		if (childData.size() == 0) {
			hisAlllists = childlists;
			grouplists = getGroupList(childlists);
			childData = buildChildData(grouplists, childlists);
			adapter = new ExHisAdapter(CurrentBaseActivity, grouplists, childData);
			exLvHis.setAdapter(adapter);
		} else {
			// Only tags 1 and 2 rebuild the list; with 0 the existing adapter is kept.
			if (refreshTag == 2) {
				// The new page's dates that aren't groups yet go after the existing groups. The child
				// map is rebuilt over all records, so its keys stay aligned with grouplists indices.
				ArrayList<String> groups = getGroupList(childlists);
				for (int i = 0; i < groups.size(); i++) {
					if (!grouplists.contains(groups.get(i)))
						grouplists.add(groups.get(i));
				}

				for (int i = 0; i < childlists.size(); i++) {
					hisAlllists.add(childlists.get(i));
				}
				childData = buildChildData(grouplists, hisAlllists);
				adapter = new ExHisAdapter(CurrentBaseActivity, grouplists, childData);
				exLvHis.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Scrolls to the group of the first new entry, which may be an old group, 60 px
				// from the top.
				exLvHis.setSelectionFromTop(grouplists.indexOf(groups.get(0)),
						60);
			} else if (refreshTag == 1) {
				// A pull-down replaces all records, groups and children with page one.
				hisAlllists.clear();
				grouplists.clear();
				childData.clear();
				hisAlllists = childlists;
				grouplists = getGroupList(childlists);
				childData = buildChildData(grouplists, childlists);
				adapter = new ExHisAdapter(CurrentBaseActivity, grouplists, childData);
				exLvHis.setAdapter(adapter);
			}
		}

		// Every group is expanded after each pass, so all records are visible without tapping the
		// date headers.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			exLvHis.expandGroup(i);
		}
	}

	/**
	 * 填充组列表数据
	 */
	private ArrayList<String> getGroupList(
			ArrayList<LockHisListModel> childlists) {

		// Collects distinct dates in first-seen order. Index 0 adds the first date, then at index
		// 1 the inner loop scans the whole list and adds each unseen date, and later passes add
		// nothing. Example: dates A, A, B, A, C give A, B, C, and an empty list gives an empty
		// result.
		ArrayList<String> grouplist = new ArrayList<String>();

		for (int i = 0; i < childlists.size(); i++) {
			if (grouplist.size() == 0) {
				if (i == 0) {
					grouplist.add(childlists.get(i).dateyear);
				} else if (i > 0
						&& !childlists.get(i).dateyear
								.equals(childlists.get(i - 1).dateyear)) {
					grouplist.add(childlists.get(i).dateyear);
				}
			} else {
				for (int j = 0; j < childlists.size(); j++) {
					if (!grouplist.contains(childlists.get(j).dateyear)) {
						grouplist.add(childlists.get(j).dateyear);
					}
				}
			}
		}

		return grouplist;
	}

	/**
	 * 填充子数据列表
	 */
	private Map<Integer, ArrayList<LockHisListModel>> buildChildData(
			ArrayList<String> grouplists, ArrayList<LockHisListModel> hislists) {

		// Keys are group positions, so they match grouplists indices, and a group with no matching
		// record gets no key. Example: groups A, B with records A1, B1, A2 map 0 to A1, A2 and 1
		// to B1.
		Map<Integer, ArrayList<LockHisListModel>> childData = new HashMap<Integer, ArrayList<LockHisListModel>>();
		for (int j = 0; j < grouplists.size(); j++) {
			ArrayList<LockHisListModel> myList = new ArrayList<LockHisListModel>();
			for (int j2 = 0; j2 < hislists.size(); j2++) {
				LockHisListModel hislist = hislists.get(j2);
				if (grouplists.get(j).equals(hislist.dateyear)) {
					myList.add(hislist);
				}
			}
			if (myList.size() > 0) {
				childData.put(j, myList);
			}
		}
		return childData;
	}

	// 封装数据给服务器
	private String tranceData() {
		// Stays null when the list is empty. Otherwise it is rewritten after each put, so after
		// the last entry it holds the full array; entries x and y give [{"s":"x"},{"s":"y"}].
		String result = null;
		JSONArray jsonArray = new JSONArray();
		String s;
		for (int i = 0; i < aloneHislist.size(); i++) {
			try {
				JSONObject jo = new JSONObject();
				s = aloneHislist.get(i);
				jo.put("s", s);
				jsonArray.put(jo);
				result = jsonArray.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		LogHelper.e("JSONArray", result);
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static list is cleared so its entries do not carry over to the next instance, and
		// the receiver registered in onCreate is released.
		if (aloneHislist != null) {
			aloneHislist.clear();
		}
		// 解除广播接受者
		unregisterReceiver(broadcastReceiver);

	}

	private void initTestData() {
		// Fills the shared list with five fixed entries, one of them three times, and then runs
		// the same upload path as a state 1 broadcast.
		aloneHislist.add("aa510fc63b0865adc183cb418d1f6cc299b4c8");
		aloneHislist.add("aa510f91497f75e10b21ac09c53e35b32f83de");
		aloneHislist.add("aa510fc63b0865adc183cb418d1f6cc299b4c8");
		aloneHislist.add("aa510f414e9a6e63bb243cfdbba0ab650f9062");
		aloneHislist.add("aa510fc63b0865adc183cb418d1f6cc299b4c8");

		String strArray = tranceData();
		if (NetworkStatusHelper.IsNetworkAvailable(CurrentBaseActivity)) {
			if (!MyHelper.isEmptyStr(strArray)) {
				uploadData(strArray);
			}
		} else {
			MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.check_network));
		}
	}
	
	@Override
	protected void onResume() {
		// The page start here and the page end in onPause use the same page name for the
		// statistics.
		MobclickAgent.onPageStart(getString(R.string.page_unlock_history)); //统计页面
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getString(R.string.page_unlock_history));
		super.onPause();
	}

}
