/*
 * Lets the user search communities by city and keyword, page through the results with pull
 * gestures, and pick one to return to the caller. Each query runs getServerData.searchCommunity3
 * on a worker thread and posts a coded Message to the main-thread handler. The handler fills or
 * extends the list through showlist. The fields city, cname and mypageNum hold the current query,
 * so a refresh or load-more repeats the last search rather than rereading the views. A city picked
 * in SelectCityActivity, or a press of the search icon, clears the list and restarts at page 1.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.SearchCommunityAdapter;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.SC3Model;
import com.altalix.zej2.models.ScommlistModel3;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchComActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llCity, llCom,llNoCom;
	private ListView lvResult;
	private TextView tvTitle, tvCity;
	private ImageView ivBack, ivSearch;
	private EditText etKey;
	private SwipyRefreshLayout swipyrefreshlayout;

	/**
	 * All rows on screen; when empty, showlist replaces it with the first page's list object, so
	 * the adapter and this field share one list that later pages are appended to.
	 */
	private ArrayList<ScommlistModel3> commlists = new ArrayList<ScommlistModel3>();
	private SearchCommunityAdapter adapter;
	/**
	 * Caller tag from the "Fpage" extra; "HomeFragment" makes the adapter get true and lets a tap
	 * on the already-saved community finish without a result.
	 */
	public String Fpage;
	private String SE_city, SE_cname, SE_cmid;
	/**
	 * mypageNum is the page last requested; pageSize is the highest page a bottom pull may fetch,
	 * raised to mypageNum + 1 each time a page returns rows.
	 */
	private int mypageNum = 1;
	/**
	 * Query sent by refresh and load-more; cname changes only on the search icon, so later pulls
	 * and city changes reuse the last searched keyword, not the current text box.
	 */
	private String city, cname = "";
	public int pageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_com);
		addActivityList(this);
		initView();
		Log.i("Tag", "~~!~!~!~commlists" + commlists);
		initEvent();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.bind_community);
		llCity = (LinearLayout) findViewById(R.id.llCity);
		llCity.setVisibility(View.VISIBLE);
		tvCity = (TextView) findViewById(R.id.tvCity);
		etKey = (EditText) findViewById(R.id.etKey);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);

		swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		lvResult = (ListView) findViewById(R.id.lvResult);

		llCom = (LinearLayout) findViewById(R.id.llCom);
		llNoCom = (LinearLayout) findViewById(R.id.llNoCom);

		Fpage = getIntent().getStringExtra("Fpage");
		// Saved selection from shared preferences, read once here and compared in the item click
		// handler to detect an unchanged choice.
		SE_city = SPHelper.getString(this, "SE_city", null);
		SE_cname = SPHelper.getString(this, "SE_cname", null);
		SE_cmid = SPHelper.getString(this, "SE_cmid", null);
		if (MyHelper.isEmptyStr(SE_city)) {
			city = getString(R.string.city_default);
		} else {
			city = SE_city;
		}
		tvCity.setText(city);
		// First load uses an empty keyword, so it asks for page 1 of the whole city.
		initData(mypageNum, "", city);
	}

	private void initData(int pageNum, String cname, String city) {
		// No request and no loading dialog without a network; only a toast is shown.
		if (NetworkStatusHelper.IsNetworkAvailable(SearchComActivity.this)) {
			search(pageNum, cname, city);
		} else {
			MyHelper.ShowToast(SearchComActivity.this, getString(R.string.check_network));
		}
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		llCity.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String city_new = tvCity.getText().toString().trim();
				String cname_new = commlists.get(position).cname;
				String cmid_new = commlists.get(position).cmid;
				// A result is set unless the caller is HomeFragment and city, name and cmid all
				// equal the saved ones; then finish() alone returns the default RESULT_CANCELED.
				if (MyHelper.isEmptyStr(Fpage) || !Fpage.equals("HomeFragment") || MyHelper.isEmptyStr(SE_cmid)
						|| !city_new.equals(SE_city) || !cname_new.equals(SE_cname) || !cmid_new.equals(SE_cmid)) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("communitylistModel", (Serializable) commlists.get(position));
					bundle.putString("selcctCity", tvCity.getText().toString().trim());
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});

		swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Top pull clears the rows first so showlist takes its empty-list branch and
				// rebuilds the adapter from page 1.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					if(commlists!=null){
						commlists.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					mypageNum = 1;
					initData(mypageNum, cname, city);
				} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
					// mypageNum is raised before the check, so it keeps climbing on each blocked
					// pull. Example: page 1 has rows so pageSize = 2; pull gives page 2; if that
					// is empty pageSize stays 2, and the next pull makes mypageNum 3 > 2 and only
					// toasts.
					mypageNum++;
					if (mypageNum <= pageSize) {
						initData(mypageNum, cname, city);
					} else {
						MyHelper.ShowToast(SearchComActivity.this, getString(R.string.list_no_more));
					}
				}
				// The spinner stops at once; progress is shown by loadingDialog from search().
				swipyrefreshlayout.setRefreshing(false);
			}
		});
	}

	/**
	 * 返回键关闭键盘并关闭当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the soft keyboard before leaving and consumes the key; other keys go to the
		// default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closekeyboard(etKey);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		closekeyboard(etKey);
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.llCity:
			city = tvCity.getText().toString().trim();
			intent.setClass(SearchComActivity.this, SelectCityActivity.class);
			intent.putExtra("City", city);
			// Request code 1 is the case onActivityResult handles to read "selectCity".
			startActivityForResult(intent, 1);
			break;
		case R.id.ivSearch:
			if(commlists!=null){
				commlists.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			// Only here does the keyword change; it is kept in cname for later refresh and
			// load-more pulls.
			cname=MyHelper.getEdString(etKey);
			city=tvCity.getText().toString().trim();
			mypageNum = 1;
			initData(mypageNum,cname, city);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				String newcity = data.getStringExtra("selectCity");
				// Picking the same city again does nothing; otherwise the list is cleared and page
				// 1 of the new city is loaded with the last keyword.
				if (!city.equals(newcity)) {
					tvCity.setText(newcity);
					city = newcity;
					commlists.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					mypageNum = 1;
					initData(mypageNum, cname, newcity);
				}
			}
			break;
		}
	}

	private void  showlist(ArrayList<ScommlistModel3> lists) {
		llCom.setVisibility(View.VISIBLE);
		llNoCom.setVisibility(View.GONE);
		// An empty list means a first page, so a new adapter is built; otherwise rows are appended
		// and the view scrolls to them.
		if (commlists.size() == 0) {
			if (MyHelper.isEmptyStr(Fpage) || !Fpage.equals("HomeFragment")) {
				commlists = lists;
				adapter = new SearchCommunityAdapter(SearchComActivity.this, commlists, false);
				Log.i("BILIBILI", "@@now commlist=" + commlists);
			} else {
				for (int i = 0; i < lists.size(); i++) {
					String eCmid = lists.get(i).cmid;
					if (!MyHelper.isEmptyStr(eCmid) && !MyHelper.isEmptyStr(SE_cmid)) {
						if (eCmid.equals(SE_cmid)) {
						}
					}
				}
				commlists = lists;
				adapter = new SearchCommunityAdapter(SearchComActivity.this, commlists, true);
			}
			lvResult.setAdapter(adapter);
		} else {
			for (int i = 0; i < lists.size(); i++) {
				commlists.add(lists.get(i));
			}
			adapter.notifyDataSetChanged();
			lvResult.clearFocus();
			lvResult.post(new Runnable() {
				@Override
				public void run() {
					// Posted so it runs after the list lays out the new rows. Example: 20 rows
					// held, 20 arrive, size 40, so row 20, the first new one, is placed 60 px
					// below the top.
					lvResult.setSelectionFromTop(commlists.size()-lists.size(), 60);
				}
			});
		
		}
	}

	/**
	 * Built on the main thread during field setup, so messages from the search thread are handled
	 * on the UI thread where views may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				ArrayList<ScommlistModel3> lists = (ArrayList<ScommlistModel3>) msg.obj;
				if (lists != null) {
					if (commlists != null) {
						// An empty page shows the no-community view only when nothing is listed
						// yet; with rows already shown it just means no more pages.
						if (lists.size() == 0) {
							if(commlists.size()==0){
								llCom.setVisibility(View.GONE);
								llNoCom.setVisibility(View.VISIBLE);						
							}else{
								MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.list_no_more));
							}
						} else {
							// A page with rows lets the next pull ask for the page after it.
							pageSize = mypageNum + 1;
							// showlist is reached only with a non-empty page.
							showlist(lists);
						}
					}
				}
				break;
			case 15:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(SearchComActivity.this, getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(SearchComActivity.this, getString(R.string.token_relogin));
				loginOut();
				break;
			case 0:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(SearchComActivity.this, getString(R.string.operate_fail));
				break;
			}
		}
	};

	private void search(int pageNum, final String cname, final String city) {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread; pageNum, cname and city are captured when search() is
				// called, so later field changes do not affect this request.
				String result = getServerData.searchCommunity3(ucode, cname, city, pageNum);
				LogHelper.i("searchCommunity", result);
				if (!MyHelper.isEmptyStr(result)) {
					// getRawType yields the plain SC3Model class for Gson.
					Type type = new TypeToken<SC3Model>() {
					}.getRawType();
					SC3Model sc0Model = gson.fromJson(result, type);
					int resultCode = sc0Model.data.result_code;
					// 14 carries the page rows; 15 and 9 become failure and re-login messages; an
					// empty response becomes message 0; any other code posts nothing.
					if (resultCode == 14) {
						ArrayList<ScommlistModel3> lists = new ArrayList<ScommlistModel3>();
						lists = sc0Model.data.result_data;
						Message msg = new Message();
						msg.what = 14;
						msg.obj = lists;
						handler.sendMessage(msg);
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

}
