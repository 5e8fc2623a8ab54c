/*
 * Shows a searchable list of visitors grouped under expandable day headers, and opens a detail
 * screen for a tapped visitor. Each load runs getVisitors on a background thread, which posts a
 * result code to handler. handler passes the returned rows to showhis, which rebuilds grouplists,
 * childData and the adapter from them. The cached rows aLists, the day names grouplists and the
 * index-keyed childData must stay in step, because the adapter and the child click listener both
 * read childData by group index.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.ExVicitorAdapter;
import com.altalix.zej2.models.VisitorModel;
import com.altalix.zej2.models.VisitorlistModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VisitorActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;// 返回图标
	private TextView tvTitle;// 标题
	private ImageView ivSearch;// 搜索图标
	private EditText etVisitor;// 搜索关键字
	private FrameLayout flNoData;
	private FrameLayout flVisitors;
	private SwipyRefreshLayout swipyrefreshlayout;
	private ExpandableListView exLvVisitors;

	private ExVicitorAdapter adapter;
	private String keyWorlds;// 搜索关键字
	/**
	 * Chooses how showhis merges a response: 0 rebuilds, 1 replaces after a pull from the top, and
	 * 2 appends. It keeps its last value across searches, so a search made after a pull still
	 * takes the replace path.
	 */
	private int refreshTag;// 刷新标记 0 无
	// 1下拉
	// 2上拉
	private ArrayList<VisitorlistModel> eList = new ArrayList<VisitorlistModel>();
	/**
	 * Every row shown so far. The append path adds new rows here and regroups the whole list, so
	 * earlier days keep their rows.
	 */
	private ArrayList<VisitorlistModel> aLists = new ArrayList<VisitorlistModel>();// 缓存数据
	private ArrayList<String> grouplists = new ArrayList<String>();
	/**
	 * Rows for each day, keyed by the index of that day in grouplists. A day with no rows gets no
	 * key.
	 */
	private Map<Integer, ArrayList<VisitorlistModel>> childData = new HashMap<Integer, ArrayList<VisitorlistModel>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor);
		CurrentBaseActivity = this;
		addActivityList(CurrentBaseActivity);
		initView();
		initData("");
		initEvent();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.visitor);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		etVisitor = (EditText) findViewById(R.id.etVisitor);
		flNoData = (FrameLayout) findViewById(R.id.flNoData);
		flVisitors = (FrameLayout) findViewById(R.id.flVisitors);
		swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		exLvVisitors = (ExpandableListView) findViewById(R.id.exLvVisitors);
	}

	private void initData(String str) {
		// Without a connection only a toast appears, and the current list stays as it is.
		if (NetworkStatusHelper.IsNetworkAvailable(this)) {
			getVisitors(str);
		} else {
			MyHelper.ShowToast(this, getString(R.string.check_network));
		}
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// The keyword is read again on each pull, so a refresh repeats the search typed in
				// the box.
				keyWorlds = MyHelper.getEdString(etVisitor);
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					refreshTag = 1;
					initData(keyWorlds);
				} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
				}
				// The spinner stops at once; from then on loadingDialog, opened by getVisitors,
				// shows the progress.
				swipyrefreshlayout.setRefreshing(false);
			}
		});
		/**
		 * 子列表选项监听，进入详情页面
		 */
		exLvVisitors.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition is used directly as the childData key, which matches how
				// groupChildrenByDay numbers the groups.
				VisitorlistModel visitorlistModel = childData.get(groupPosition)
						.get(childPosition);
				if (visitorlistModel != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("VisitorlistModel", visitorlistModel);
					// The inherited intent object is reused. The model goes in as a Serializable
					// extra under the key that VisitorInfoActivity reads back.
					intent.setClass(CurrentBaseActivity, VisitorInfoActivity.class);
					intent.putExtras(bundle);
					CurrentBaseActivity.startActivity(intent);
				}
				return false;
			}
		});
	}

	/**
	 * 点击事件
	 * */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			this.finish();
			break;
		case R.id.ivSearch:
			// Search hides the keyboard first, then reloads with the typed keyword; refreshTag is
			// left unchanged.
			closekeyboard(etVisitor);
			keyWorlds = MyHelper.getEdString(etVisitor);
			initData(keyWorlds);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取访客列表
	 * **/
	private void getVisitors(final String str) {
		// The dialog opens before the thread starts, and every handler branch closes it.
		loadingDialog.show();
		new Thread() {
			public void run() {
				// The network call runs off the main thread. Its results reach the views only
				// through handler messages.
				String result = getServerData.getVisitors(ucode, str);
				LogHelper.i("getVisitors", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<VisitorModel>() {
					}.getRawType();
					VisitorModel visitorModel = gson.fromJson(result, type);
					int resultCode = visitorModel.data.result_code;
					// Code 14 carries the visitor rows and 9 means the login has expired. Code 15,
					// any other code and an empty response all become message 0, which shows the
					// generic failure toast.
					if (resultCode == 14) {
						Message msg = new Message();
						msg.what = 14;
						msg.obj = visitorModel.data.result_data;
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
			};
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// msg.obj is the result_data list from the response. A null list skips the update
				// and leaves the screen unchanged.
				eList = (ArrayList<VisitorlistModel>) msg.obj;
				if (eList != null && childData != null) {
					// An empty result hides the list unless more rows are being appended to a
					// shown list. In that case the previous groups stay on screen.
					if (eList.size() == 0) {
						if (childData.size() == 0 || refreshTag != 2) {
							flNoData.setVisibility(View.VISIBLE);
							flVisitors.setVisibility(View.GONE);
						}
					} else {
						showhis(eList);
					}
				}
				break;
			case 0:
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CurrentBaseActivity,
						getString(R.string.operate_fail));
				break;
			case 9:
				// 登录失效
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CurrentBaseActivity,
						getString(R.string.token_relogin));
				loginOut();
				break;
			}
		};
	};

	/**
	 * Swaps in a fresh adapter built from the new rows and the chosen merge mode, then expands the
	 * groups. An empty childData counts as a first load whatever refreshTag says, so the first
	 * response always builds from scratch.
	 */
	private void showhis(ArrayList<VisitorlistModel> childlists) {
		flNoData.setVisibility(View.GONE);
		flVisitors.setVisibility(View.VISIBLE);
		if (childData.size() == 0) {
			aLists = childlists;
			grouplists = getGroupList(childlists);
			childData = groupChildrenByDay(grouplists, childlists);

			adapter = new ExVicitorAdapter(CurrentBaseActivity, grouplists,
					childData);
			exLvVisitors.setAdapter(adapter);
		} else {
			if (refreshTag == 2) {// 上拉加载
				// 先追加组名
				ArrayList<String> groups = getGroupList(childlists);
				for (int i = 0; i < groups.size(); i++) {
					grouplists.add(groups.get(i));
				}
				// 先追加子列表到缓存列表
				for (int i = 0; i < childlists.size(); i++) {
					aLists.add(childlists.get(i));
				}

				childData = groupChildrenByDay(grouplists, aLists);

				// 更新适配器
				adapter = new ExVicitorAdapter(CurrentBaseActivity, grouplists,
						childData);
				exLvVisitors.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				// Example: with 5 days shown and a page holding 3 days, grouplists grows to 8 and
				// this passes 8 - 3 = 5, the index of the first appended day, placed 60 pixels
				// below the top.
				exLvVisitors.setSelectionFromTop(grouplists.size()
						- groups.size(), 60);

			} else if (refreshTag == 1) {// 下拉刷新
				// The old collections are cleared and then replaced by the new rows, so nothing
				// from the previous load is kept.
				aLists.clear();
				grouplists.clear();
				childData.clear();
				aLists = childlists;
				grouplists = getGroupList(childlists);

				childData = groupChildrenByDay(grouplists, childlists);

				adapter = new ExVicitorAdapter(CurrentBaseActivity, grouplists,
						childData);
				exLvVisitors.setAdapter(adapter);
			} else if (refreshTag == 0) {// 初次加载
				aLists.clear();
				grouplists.clear();
				childData.clear();
				aLists = childlists;

				grouplists = getGroupList(childlists);

				childData = groupChildrenByDay(grouplists, childlists);

				adapter = new ExVicitorAdapter(CurrentBaseActivity, grouplists,
						childData);
				exLvVisitors.setAdapter(adapter);
			}
		}

		// 将所有组都展开
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			exLvVisitors.expandGroup(i);
		}
	}

	/**
	 * 获取group列表
	 * 
	 * @param childlists
	 * @return ArrayList<String>
	 * */
	private ArrayList<String> getGroupList(ArrayList<VisitorlistModel> childlists) {
		// Collects the distinct visit_day values in order of first appearance: the first row seeds
		// the list and later passes add each unseen day. Example: rows dated A, A, B, A give [A,
		// B], and an empty list gives an empty result.
		ArrayList<String> grouplist = new ArrayList<String>();
		for (int i = 0; i < childlists.size(); i++) {
			if (grouplist.size() == 0) {
				if (i == 0) {
					grouplist.add(childlists.get(i).visit_day);
				} else {
					if (i > 0
							&& !childlists.get(i).visit_day
									.equals(childlists.get(i - 1).visit_day)) {
						grouplist.add(childlists.get(i).visit_day);
					}
				}
			} else {
				for (int j = 0; j < childlists.size(); j++) {
					if (!grouplist.contains(childlists.get(j).visit_day)) {
						grouplist.add(childlists.get(j).visit_day);
					}
				}
			}
		}
		return grouplist;
	}

	/**
	 * 按时间分组
	 * **/
	private Map<Integer, ArrayList<VisitorlistModel>> groupChildrenByDay(
			ArrayList<String> grouplists, ArrayList<VisitorlistModel> list) {
		// Builds each group by scanning all rows for a matching visit_day, so rows keep their
		// order within a day. Example: days [A, B] and rows A1, B1, A2 give {0: [A1, A2], 1:
		// [B1]}.
		Map<Integer, ArrayList<VisitorlistModel>> childData = new HashMap<Integer, ArrayList<VisitorlistModel>>();
		for (int j = 0; j < grouplists.size(); j++) {
			ArrayList<VisitorlistModel> myList = new ArrayList<VisitorlistModel>();
			for (int j2 = 0; j2 < list.size(); j2++) {
				if (grouplists.get(j).equals(list.get(j2).visit_day)) {
					myList.add(list.get(j2));
				}
			}
			if (myList.size() > 0) {
				childData.put(j, myList);
			}
		}
		return childData;
	}
}
