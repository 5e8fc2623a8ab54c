/*
 * Shows the command keys stored on the server for the device whose id is saved in preferences,
 * with an edit mode, deletion and a way into the detail screen. Worker threads fetch or delete and
 * report back only through `handler` as message codes, and `handler` updates the views on the UI
 * thread. `list`, `adapter` and `EDITTAG` are shared between the handler, the list listeners and
 * the edit checkbox. The list is fetched again after a pull down from the top or when the detail
 * screen returns result code 2.
 */
package com.altalix.zej2.devActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.adapter.CMDKeyListAdapter;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.CmdKeyListModel;
import com.altalix.zej2.models.CmdKeyModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class CMDKeyActivity extends BaseActivity implements View.OnClickListener {

	private CheckBox cbEdit;
	private LinearLayout llhis;
	private LinearLayout llnohis;
	private Button btnAddKey;
	private ListView lvKeys;
	private ImageView ivBack;
	private TextView tvTitle;
	private SwipyRefreshLayout swipyRefreshLayout;
	private ArrayList<CmdKeyListModel> list = new ArrayList<>();
	private CMDKeyListAdapter adapter;
	/**
	 * Copied into every item's `editTag` when a fetched list arrives: -1 on each fresh load, and 1
	 * once a delete has succeeded.
	 */
	private int EDITTAG;
	/**
	 * Read from preferences in `getCmdKeyList` and reused by `delCmdKey`, so a delete uses the id
	 * from the last fetch.
	 */
	private String eid ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmdkey);
		CurrentBaseActivity = this;
		addActivityList(this);
		// Views must be bound before `initData`, because the fetch result touches `llhis`,
		// `llnohis` and `lvKeys`.
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		// With no network it only shows a toast, so `list` stays empty and no adapter is set.
		if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
			MyHelper.ShowToast(this, this.getString(R.string.check_network));
		} else {
			loadingDialog.show();
			EDITTAG = -1;
			getCmdKeyList();
		}

	}

	/**
	 * Created on the UI thread, so every case below may touch views even though the messages come
	 * from worker threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // no response
			case 15: // fail 
				if (loadingDialog.isShowing()) {loadingDialog.dismiss();}
				MyHelper.ShowToast(CMDKeyActivity.this,
						getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing()) {loadingDialog.dismiss();}
				MyHelper.ShowToast(CMDKeyActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;
			case 14: 
				if (loadingDialog.isShowing()) {loadingDialog.dismiss();}
				ArrayList<CmdKeyListModel> elist = (ArrayList<CmdKeyListModel>) msg.obj;
				// A null list leaves the old rows and the visible layout unchanged.
				if (elist != null) {
					list = elist;
					if (list.size() == 0) {
						llnohis.setVisibility(View.VISIBLE);
						llhis.setVisibility(View.GONE);
					} else {
						llnohis.setVisibility(View.GONE);
						llhis.setVisibility(View.VISIBLE);
						for (int i = 0; i < list.size(); i++) {
							list.get(i).editTag = EDITTAG;
						}
						// The adapter is rebuilt because `list` now refers to a new object, and
						// the old adapter would still show the old one.
						adapter = new CMDKeyListAdapter(
								CMDKeyActivity.this, list);
						lvKeys.setAdapter(adapter);
					}
				}
				break;
			case 120 : //success del
				if (loadingDialog.isShowing()) {loadingDialog.dismiss();}
				EDITTAG = 1;
				// `arg1` is the row index sent by `delCmdKey`. Deleting index 2 of 5 rows leaves 4
				// rows, and the rows after it move up by one.
				int pos = msg.arg1;
				list.remove(pos);
				MyHelper.ShowToast(CMDKeyActivity.this, getString(R.string.del_ok));
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private void getCmdKeyList() {
		eid = SPHelper.getString(this, Constants.EID, null);
		new Thread() {
			@Override
			public void run() {
				// Runs on a worker thread, because the network call must stay off the UI thread.
				String cmdResult = getServerData.getCmdKeyList(ucode, eid);
				LogHelper.i("getCmdKeyList", cmdResult);
				if (!MyHelper.isEmptyStr(cmdResult)) {
					// `getRawType` gives the plain `CmdKeyModel` class for Gson.
					Type typeCmd = new TypeToken<CmdKeyModel>() {
					}.getRawType();
					CmdKeyModel cmdKeyModel = gson.fromJson(cmdResult, typeCmd);
					int resultCode = cmdKeyModel.data.result_code;
					// Server code 14 carries the list. Codes 15 and 9 pass straight through, and
					// any other code is reported as 0.
					if (resultCode == 14) {
						Message msg = new Message();
						msg.what = 14;
						msg.obj = cmdKeyModel.data.elist;
						handler.sendMessage(msg);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					// no response
					handler.sendEmptyMessage(0);
				}
			}
		}.start();

	}
	
	/**
	 * `pos` is read from `list` on the worker thread, so it must still be a valid index when the
	 * thread runs.
	 */
	public void delCmdKey(final int pos) {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String delResult = getServerData.delCmdKey(ucode, eid, list.get(pos).epid);
				LogHelper.i("delCmdKey", delResult);
				if (!MyHelper.isEmptyStr(delResult)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(delResult, type);
					int resultCode = simpleModel.data.result_code;
					if (resultCode == 14) {
						Message msg = new Message();
						msg.what = 120;
						msg.arg1 = pos;
						handler.sendMessage(msg);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					// no response
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
		
	}
 

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.pwd_key);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		llhis = (LinearLayout) findViewById(R.id.llhis);
		llnohis = (LinearLayout) findViewById(R.id.llnohis);
		btnAddKey = (Button) findViewById(R.id.btnAddKey);
		cbEdit = (CheckBox) findViewById(R.id.cbEdit);
		lvKeys = (ListView) findViewById(R.id.lvKeys);
	}

	private void initEvent() {
		btnAddKey.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		// Toggling rewrites `editTag` on every row. The null check covers the time before the
		// first non-empty load, when no adapter exists.
		cbEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbEdit.setText(R.string.finish);
					for (int i = 0; i < list.size(); i++) {
						list.get(i).editTag = 1;
					}
					if (adapter != null) {adapter.notifyDataSetChanged();}
				} else {
					cbEdit.setText(R.string.edit);
					for (int i = 0; i < list.size(); i++) {
						list.get(i).editTag = -1;
					}
					if (adapter != null) {adapter.notifyDataSetChanged();}
				}
			}

		});
		lvKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows with status 1 cannot be opened. Any other row is sent whole to the detail
				// screen in modify mode.
				if (list.get(arg2).status == 1) {
					MyHelper.ShowToast(CMDKeyActivity.this, getString(R.string.effectiving_notoperate));
				} else {
					intent.setClass(CMDKeyActivity.this, CMDDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Constants.CMDKEYLISTMODEL, (Serializable) list.get(arg2));
					intent.putExtras(bundle);
					intent.putExtra("myPageTag", "modifyCmdKey");
					startActivityForResult(intent, 1);
				}
			}

		});
		swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Only a pull from the top reloads. The spinner is cleared at once, and the
				// loading dialog is not used here.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					EDITTAG = -1;
					// Unchecking fires the checkbox listener, which sets every row back to -1 when
					// it was checked.
					cbEdit.setChecked(false);
					getCmdKeyList();
				}
				swipyRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddKey:
			intent.setClass(this, CMDDetailActivity.class);
			intent.putExtra("myPageTag", "creatCmdKey");
			startActivityForResult(intent, 1);
			break;
		case R.id.ivBack:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// The detail screen returning 2 triggers the same reset and reload as a pull down.
			if (resultCode == 2) {
				EDITTAG = -1;
				cbEdit.setChecked(false);
				getCmdKeyList();
			}
			break;

		default:
			break;
		}
	}
}
