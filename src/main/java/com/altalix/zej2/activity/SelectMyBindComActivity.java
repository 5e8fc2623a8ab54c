/*
 * Loads the communities bound to the code in ucode from the server and shows them in a list, or
 * shows an empty-state layout if there are none. The tapped entry goes back to the caller as a
 * serialized "BindcomlistModel" extra. The fetch starts in onCreate on a background thread, which
 * parses the JSON with Gson and posts a result code to the handler. The handler runs on the main
 * thread, swaps the two layouts and binds the adapter. elists stays null until the success message
 * arrives and is then shared with the item click handler.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.SelectBindcomAdapter;
import com.altalix.zej2.models.BindcomModel;
import com.altalix.zej2.models.BindcomlistModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelectMyBindComActivity extends BaseActivity {

	private TextView tvTitle;
	private ImageView ivBack;
	private LinearLayout llbind, llnobind;
	private ListView lvMybindcom;
	private SelectBindcomAdapter adapter;
	/**
	 * This is set only in the handler's success case; the click listener reads it by row position.
	 */
	private ArrayList<BindcomlistModel> elists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellect_my_bind_com);
		CurrentBaseActivity = this;
		addActivityList(this);
		this.initView();
		// Starting the fetch before listeners are attached misses no clicks: the list has no rows
		// until the handler binds an adapter, and queued messages are handled only after onCreate
		// returns.
		this.getMyBindcom();
		this.initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle.setText(R.string.select_add);
		llbind = (LinearLayout) findViewById(R.id.llbind);
		llnobind = (LinearLayout) findViewById(R.id.llnobind);
		lvMybindcom = (ListView) findViewById(R.id.lvMybindcom);
	}

	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		lvMybindcom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bd = new Bundle();
				// The element is cast to Serializable for the Bundle; a model class that does not
				// implement it would throw ClassCastException here.
				bd.putSerializable("BindcomlistModel", (Serializable) elists.get(arg2));
				intent.putExtras(bd);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getMyBindcom() {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.getMyBindcom(ucode);
				LogHelper.i("getMyBindcom", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<BindcomModel>() {
					}.getRawType();
					BindcomModel model = gson.fromJson(result, type);
					// 14: success, 15: failure, 9: token expired
					int resultCode = model.data.result_code;
					if (resultCode == 14) {
						// The list travels in msg.obj, so the handler gets it without this thread
						// writing activity fields.
						Message m = new Message();
						m.what = 14;
						m.obj = (ArrayList<BindcomlistModel>) model.data.result_data;
						handler.sendMessage(m);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					// A null or empty response maps to code 0 and ends in the same failure toast
					// as code 15.
					handler.sendEmptyMessage(0);
				}
			}

		}.start();
	}

	Handler handler = new Handler() {
		// msg.obj is cast back to the list type that getMyBindcom posted; the annotation silences
		// the warning for that generic cast.
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(SelectMyBindComActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				elists = (ArrayList<BindcomlistModel>) msg.obj;
				// A null list and an empty list both show the no-bind layout and hide the list.
				// Only a non-empty list gets a new adapter.
				if (elists != null) {
					if (elists.size() == 0) {
						llnobind.setVisibility(View.VISIBLE);
						llbind.setVisibility(View.GONE);
					} else if (elists.size() > 0) {
						llnobind.setVisibility(View.GONE);
						llbind.setVisibility(View.VISIBLE);
						adapter = new SelectBindcomAdapter(
								SelectMyBindComActivity.this, elists);
						lvMybindcom.setAdapter(adapter);
					}
				} else {
					llnobind.setVisibility(View.VISIBLE);
					llbind.setVisibility(View.GONE);
				}
				break;
			case 15:
			case 0:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(SelectMyBindComActivity.this,
						getString(R.string.operate_fail));
				break;
			default:
				break;
			}
		}
	};
}
