/*
 * Lists the user's devices whose etype is 1 as boxes, and lets the user open the code-scanning
 * screen for one of them or start adding a new box. initData fetches the device list on a
 * background thread only when a network is available. The thread filters the reply into listBox
 * and posts it to handler, which shows either the list with its count or the empty layout. Item
 * clicks read listBox by position, so they rely on the adapter having been built from that same
 * list.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.adapter.BoxAdapter;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.models.GetDevModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Bind2BoxListActivity extends BaseActivity implements
		OnClickListener {
	private TextView tvTitle, tvBoxNum;
	private ImageView ivBack;
	private LinearLayout llAddBox, llNoBox, llBoxlist;
	private Button btnNoBoxAdd;
	private ListView lvBox;
	/**
	 * Filled by the fetch thread; handler then assigns it the posted object, which is this same
	 * list, and item clicks index into it.
	 */
	private ArrayList<GetDevListModel> listBox = new ArrayList<GetDevListModel>();
	private BoxAdapter boxAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind2_box_list);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		// When offline only a toast is shown; the loading dialog never appears and both list
		// layouts stay as laid out.
		if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
			MyHelper.ShowToast(this, getString(R.string.check_network));
		} else {
			getBox();
		}

	}

	/**
	 * 获取盒子列表
	 */
	private void getBox() {
		loadingDialog.show();
		new Thread() {
			public void run() {
				String deviceResult = getServerData.getAllDeviceList(ucode);
				LogHelper.i("getDeviceList", deviceResult);
				if (!MyHelper.isEmptyStr(deviceResult)) {
					Type typeDev = new TypeToken<GetDevModel>() {
					}.getRawType();
					GetDevModel getDevModel =
							(GetDevModel) gson.fromJson(deviceResult, typeDev);
					int result_code = getDevModel.data.result_code;
					if (result_code == 14) {
						ArrayList<GetDevListModel> list =
								getDevModel.data.elist;
						// A null elist counts as no boxes: message 14 is still sent with an empty
						// listBox, so handler shows llNoBox.
						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								// Example: a reply with etypes 1, 2, 1 adds the first and third
								// entries. The new GetDevListModel is replaced at once by the list
								// element, so listBox holds the reply's own objects.
								if (list.get(i).etype == 1) {
									GetDevListModel getDevListModel =
											new GetDevListModel();
									getDevListModel = list.get(i);
									listBox.add(getDevListModel);
								}
							}
						}
						Message msg = new Message();
						msg.what = 14;
						// obj is listBox itself, so handler receives the same list the thread
						// filled.
						msg.obj = listBox;
						handler.sendMessage(msg);
					} else if (result_code == 15) {
						handler.sendEmptyMessage(15);
					} else if (result_code == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.box_list);

		llBoxlist = (LinearLayout) findViewById(R.id.llBoxlist);
		llNoBox = (LinearLayout) findViewById(R.id.llNoBox);
		llAddBox = (LinearLayout) findViewById(R.id.llAddBox);
		tvBoxNum = (TextView) findViewById(R.id.tvBoxNum);
		lvBox = (ListView) findViewById(R.id.lvBox);
		btnNoBoxAdd = (Button) findViewById(R.id.btnNoBoxAdd);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		llAddBox.setOnClickListener(this);
		btnNoBoxAdd.setOnClickListener(this);
		lvBox.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// With eonline 0, the box eid is stored under BOXEID in preferences and also
				// passed as an extra, and MipcaActivityCapture opens with myPageTag 1 and request
				// code 1; with eonline 1 the box_offline toast shows, and any other value does
				// nothing.
				if (listBox.get(arg2).eonline == 0) {
					String boxEid = listBox.get(arg2).eid;
					SPHelper.putString(Bind2BoxListActivity.this,
							Constants.BOXEID, boxEid);
					intent.setClass(Bind2BoxListActivity.this,
							MipcaActivityCapture.class);
					intent.putExtra("myPageTag", 1);
					intent.putExtra(Constants.BOXEID, boxEid);
					startActivityForResult(intent, 1);
				} else if (listBox.get(arg2).eonline == 1) {
					MyHelper.ShowToast(Bind2BoxListActivity.this,
							getString(R.string.box_offline));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.llAddBox:
			// Both add controls, the header row and the button in the empty layout, open the same
			// Bind2BoxTip1Activity.
			MyHelper.showActivity(Bind2BoxTip1Activity.class, true);
			break;
		case R.id.btnNoBoxAdd:
			MyHelper.showActivity(Bind2BoxTip1Activity.class, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread during construction, so the views can be updated here from the
	 * thread's messages.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2BoxListActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;
			case 0:
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(Bind2BoxListActivity.this,
						getString(R.string.operate_fail));
				break;
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Example: two filtered boxes make the list visible, hide llNoBox and set tvBoxNum
				// to "(2)".
				listBox = (ArrayList<GetDevListModel>) msg.obj;
				if (listBox != null) {
					if (listBox.size() > 0) {
						llBoxlist.setVisibility(View.VISIBLE);
						llNoBox.setVisibility(View.GONE);
						boxAdapter =
								new BoxAdapter(Bind2BoxListActivity.this,
										listBox);
						lvBox.setAdapter(boxAdapter);
						tvBoxNum.setText("(" + listBox.size() + ")");
					} else {
						llBoxlist.setVisibility(View.GONE);
						llNoBox.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		};
	};
}
