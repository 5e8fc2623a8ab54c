/*
 * Shows a city list fetched from the server and returns the tapped entry's region to the caller as
 * the "selectCity" extra. On start the list loads with an empty search string if a network is
 * available; the search icon reloads it with the typed text. Each fetch runs on a plain background
 * thread that parses the JSON with Gson and reports to the handler by result code. The handler
 * updates the dialog, toasts and list on the main thread. citylists is shared: the handler
 * replaces it and the item click indexes into it.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.SelectCityAdapter;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.CityListDataModel;
import com.altalix.zej2.models.CityModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelectCityActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack, ivSearch;
	private EditText etCity;
	private ListView lvCity;
	private SelectCityAdapter adapter;
	private ArrayList<CityListDataModel> citylists = new ArrayList<CityListDataModel>();
	private String city, locationCity;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		this.addActivityList(this);
		this.initView();
		this.initData();
		this.initEvent();
	}

	private void initData() {
		// The caller's current city only feeds the title text; the fetch does not use it.
		city = getIntent().getStringExtra("City");
		locationCity = SPHelper.getString(this, "locationCity", null);
		tvTitle.setText(getString(R.string.locationcity_txt) + city);
		// With no network, no request is made and the list stays empty.
		if (NetworkStatusHelper.IsNetworkAvailable(this)) {
			getCity("");
		} else {
			MyHelper.ShowToast(this, getString(R.string.check_network));
		}
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes citylists, the same list the current adapter was built
				// from, so positions match the rows shown.
				String region = citylists.get(arg2).region;
				intent.setClass(SelectCityActivity.this,
						HomeSearchComActivity.class);
				intent.putExtra("selectCity", region);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvCity = (ListView) findViewById(R.id.lvCity);
		etCity = (EditText) findViewById(R.id.etCity);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
	}

	@Override
	public void onClick(View v) {
		// This runs for both buttons, so the keyboard closes before leaving and before a search
		// fetch starts.
		closekeyboard();
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivSearch:
			String targetCity = MyHelper.getEdString(etCity);
			getCity(targetCity);
			break;
		default:
			break;
		}

	}

	/**
	 * The loading dialog is shown on the calling thread; the network call and Gson parsing then
	 * run off the main thread, and every UI change is left to the handler.
	 */
	private void getCity(final String targetCity) {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.getCity(targetCity);
				LogHelper.i("getCity", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<CityModel>() {
					}.getRawType();
					CityModel model = gson.fromJson(result, type);
					// 14: success, 15: failure, 9: token expired
					int resultCode = model.data.result_code;
					if (resultCode == 14) {
						// The new list travels with the message, so case 14 reads the new data.
						handler.obtainMessage(14, model.data.result_data).sendToTarget();
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					// A null or empty response is reported as code 0, which the handler treats
					// like a server failure.
					handler.sendEmptyMessage(0);
				}
			}

		}.start();
	}

	/**
	 * This handler is created on the main thread as an activity field, so handleMessage runs there
	 * and may touch views. Each handled case dismisses the loading dialog first.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(SelectCityActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ArrayList<CityListDataModel> data = (ArrayList<CityListDataModel>) msg.obj;
				// A null or empty result keeps the previous list and adapter, so a search with no
				// matches leaves the earlier cities on screen.
				if (data != null && data.size() > 0) {
					citylists = data;
					adapter = new SelectCityAdapter(SelectCityActivity.this,
							citylists);
					lvCity.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				break;
			case 15:
			// A server failure (15) and an empty response (0) show the same toast.
			case 0:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(SelectCityActivity.this,
						getString(R.string.operate_fail));
				break;
			default:
				break;
			}
		}
	};
}
