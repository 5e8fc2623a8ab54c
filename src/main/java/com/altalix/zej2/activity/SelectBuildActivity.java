/*
 * Walks the user through a three-step choice of building, unit and room for one community and
 * returns the picked values to the caller. curStep records which step a request is for; getBuilds
 * queries getServerData.getAparts on a worker thread with the parents chosen so far, and the
 * handler shows the list for that step. Build and unit taps move to the next step, and a room tap
 * ends the activity with RESULT_OK and extras "SE_build", "SE_unit" and "SE_room".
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
import com.altalix.zej2.adapter.SelectBuildAdapter;
import com.altalix.zej2.models.HomeBuildModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 房源选择界面（楼栋/单元/房间）
 */
public class SelectBuildActivity extends BaseActivity {

	private ImageView ivBack;
	private LinearLayout llNolist;
	private TextView tvTitle;
	private ListView lvBuild, lvUnit, lvRoom;
	private ArrayList<String> list_build, list_unit, list_room;
	private SelectBuildAdapter adapter_build, adapter_unit, adapter_room;
	private String cmid, Fpage;
	private String build, unit, room;
	/**
	 * curStep is 1, 2 or 3 for building, unit or room and is set before each request so the
	 * handler knows which list the reply fills; ownerType is passed to every request unchanged.
	 */
	private int curStep, ownerType;// 当前列表步骤

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_build);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvBuild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				build = list_build.get(position);
				// The step is set before the request because the handler reads curStep when the
				// reply arrives, not when it was sent.
				curStep = 2;
				// An empty unit asks for the units of the chosen building; step 3 passes both to
				// get its rooms.
				getBuilds(build, "");
			}
		});

		lvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				unit = list_unit.get(position);
				curStep = 3;
				getBuilds(build, unit);
			}
		});

		lvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				room = list_room.get(position);
				// Retargets the shared intent for known callers; any other or empty tag leaves it
				// unchanged, and the extras and result are set either way.
				if (!MyHelper.isEmptyStr(Fpage)) {
					switch (Fpage) {
					case "RentalInfoActivity":
						intent.setClass(SelectBuildActivity.this, RentalInfoActivity.class);
						break;
					case "BindCommunityActivity":
						intent.setClass(SelectBuildActivity.this, BindCommunityActivity.class);
						break;
					}
				}
				intent.putExtra("SE_build", build);
				intent.putExtra("SE_unit", unit);
				intent.putExtra("SE_room", room);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		cmid = getIntent().getStringExtra("cmid");
		ownerType = getIntent().getIntExtra("ownerType", 0);
		Fpage = getIntent().getStringExtra("Fpage");
		// Without a community id no request is sent, so no list is filled.
		if (!MyHelper.isEmptyStr(cmid)) {
			curStep = 1;
			// Empty building and unit ask for the building list.
			getBuilds("", "");
		}
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvBuild = (ListView) findViewById(R.id.lvBuild);
		lvUnit = (ListView) findViewById(R.id.lvUnit);
		lvRoom = (ListView) findViewById(R.id.lvRoom);
		llNolist = (LinearLayout) findViewById(R.id.llNolist);
	}

	/**
	 * 无列表数据时隐藏所有列表并显示空视图
	 */
	private void setNolistView() {
		lvBuild.setVisibility(View.GONE);
		lvUnit.setVisibility(View.GONE);
		lvRoom.setVisibility(View.GONE);
		llNolist.setVisibility(View.VISIBLE);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();

				// Each step shows only its own list and title and keeps the previous lists' data,
				// so a later step replaces only its own adapter.
				if (curStep == 1) {
					lvBuild.setVisibility(View.VISIBLE);
					lvUnit.setVisibility(View.GONE);
					lvRoom.setVisibility(View.GONE);
					llNolist.setVisibility(View.GONE);
					tvTitle.setText(R.string.se_build);
					list_build = (ArrayList<String>) msg.obj;
					// Only a null result_data shows the empty view; an empty list gives an adapter
					// with no rows.
					if (list_build != null) {
						adapter_build = new SelectBuildAdapter(SelectBuildActivity.this, list_build);
						lvBuild.setAdapter(adapter_build);
					} else {
						setNolistView();
					}
				} else if (curStep == 2) {
					lvBuild.setVisibility(View.GONE);
					lvUnit.setVisibility(View.VISIBLE);
					lvRoom.setVisibility(View.GONE);
					llNolist.setVisibility(View.GONE);
					tvTitle.setText(R.string.se_unit);
					list_unit = (ArrayList<String>) msg.obj;
					if (list_unit != null) {
						adapter_unit = new SelectBuildAdapter(SelectBuildActivity.this, list_unit);
						lvUnit.setAdapter(adapter_unit);
					} else {
						setNolistView();
					}
				} else if (curStep == 3) {
					lvBuild.setVisibility(View.GONE);
					lvUnit.setVisibility(View.GONE);
					lvRoom.setVisibility(View.VISIBLE);
					llNolist.setVisibility(View.GONE);
					tvTitle.setText(R.string.se_room);
					list_room = (ArrayList<String>) msg.obj;
					if (list_room != null) {
						adapter_room = new SelectBuildAdapter(SelectBuildActivity.this, list_room);
						lvRoom.setAdapter(adapter_room);
					} else {
						setNolistView();
					}
				}
				break;
			case 0:
			case 15:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(SelectBuildActivity.this, getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(SelectBuildActivity.this, getString(R.string.token_relogin));
				loginOut();
				break;
			}

		}
	};

	/**
	 * 获取Building/Unit/Room数据
	 */
	private void getBuilds(final String apart_building, final String apart_unit) {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread; cmid and ownerType come from the starting intent.
				String result = getServerData.getAparts(ucode, cmid, ownerType, apart_building, apart_unit);
				LogHelper.i("getBuilds", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<HomeBuildModel>() {
					}.getRawType();
					HomeBuildModel homeBuildModel = gson.fromJson(result, type);
					int resultCode = homeBuildModel.data.result_code;
					// Success code 14 is posted as 200 with the string list; 15 and an empty
					// response both toast a failure, 9 forces a re-login, and any other code posts
					// nothing.
					if (resultCode == 14) {
						Message msg = new Message();
						msg.what = 200;
						msg.obj = homeBuildModel.data.result_data;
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
