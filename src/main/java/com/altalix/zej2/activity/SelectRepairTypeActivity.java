/*
 * Lets the user pick one or more repair types from a two-level list and returns them to the
 * caller. onCreate reads the Fpage and cmid extras, and only when both are set does initData fetch
 * the groups on a worker thread. The handler then fills lvType1 with the groups and lvType2 with
 * the children of the selected group. Tapping a group rebuilds the child list, and tapping a child
 * toggles it and rebuilds aTypes from types. groupPos, types and aTypes are shared between these
 * callbacks, and confirm returns aTypes as the repairType result.
 */
package com.altalix.zej2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.RepairTypeChildAdapter;
import com.altalix.zej2.adapter.RepairTypeGroupAdapter;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.RepairTypeChildlistModel;
import com.altalix.zej2.models.RepairTypeGrouplistModel;
import com.altalix.zej2.models.RepairTypeModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 类的描述：报修类型
 */
public class SelectRepairTypeActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvTitle;
	private ImageView ivBack;
	private ListView lvType1, lvType2;
	private Button btnConfirm;
	private TextView tvTypes;

	/**
	 * Groups from the last successful fetch; each group's lowRep holds its child types, and
	 * selectState is 1 only for the group whose children are shown.
	 */
	private ArrayList<RepairTypeGrouplistModel> glist;
	private ArrayList<RepairTypeChildlistModel> clist;
	private RepairTypeGroupAdapter gAdapter;
	private RepairTypeChildAdapter cAdapter;
	/**
	 * Names of the picked children in tap order; it is not cleared when another group is shown, so
	 * picks from several groups add up here.
	 */
	private ArrayList<String> types = new ArrayList<String>();

	/**
	 * aTypes is types joined with a full-width comma; it starts empty, so confirming before any
	 * pick shows a hint instead of returning.
	 */
	String Fpage, aTypes = "", cmid = "";
	private int groupPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_repair_type);
		CurrentBaseActivity = SelectRepairTypeActivity.this;
		addActivityList(SelectRepairTypeActivity.this);
		initView();
		Fpage = getIntent().getStringExtra("Fpage");
		cmid = getIntent().getStringExtra("cmid");
		if (!MyHelper.isEmptyStr(Fpage)) {
			if (MyHelper.isEmptyStr(cmid)) {
				MyHelper.ShowToast(SelectRepairTypeActivity.this,
						getString(R.string.room_null_first));
			} else {
				// The caller decides the type sent to the server: 1 for CreatFamActivity, 0 for
				// CreatPubActivity; any other Fpage loads nothing.
				if (Fpage.equals("CreatFamActivity")) {
					initData(1, cmid);
				} else if (Fpage.equals("CreatPubActivity")) {
					initData(0, cmid);
				}

			}
		}

		initEvent();

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.repair_type);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lvType1 = (ListView) findViewById(R.id.lvType1);
		lvType2 = (ListView) findViewById(R.id.lvType2);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		tvTypes = (TextView) findViewById(R.id.tvTypes);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnConfirm:
			if (MyHelper.isEmptyStr(aTypes)) {
				MyHelper.ShowToast(SelectRepairTypeActivity.this,
						getString(R.string.repair_type_hint));
			} else {
				intent.putExtra("repairType", aTypes);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		}

	}

	private void gAdapterEvent() {
		gAdapter.gItemAction = new MyAction() {
			@Override
			public void OnAction(Object param) {
				super.OnAction(param);
				// param is the tapped group's index; initGroupData marks only that group and
				// stores it in groupPos before the child list is rebuilt.
				int pos = Integer.parseInt(param.toString());
				initGroupData(glist, pos);
				gAdapter.notifyDataSetChanged();
				// A new child adapter replaces the old one, so cAdapterEvent must run again to
				// attach the child callback to it.
				cAdapter = new RepairTypeChildAdapter(
						SelectRepairTypeActivity.this, glist.get(pos).lowRep);
				lvType2.setAdapter(cAdapter);
				cAdapterEvent();
			}
		};
	}

	/**
	 * param1 is the child index and param2 a state value: 0 adds the child's name to types, any
	 * other value removes it.
	 */
	private void cAdapterEvent() {
		cAdapter.cItemAction = new MyAction() {

			@Override
			public void OnAction(Object param1, Object param2) {
				super.OnAction(param1, param2);
				int pos = Integer.parseInt(param1.toString());
				int state = Integer.parseInt(param2.toString());
				initChildData(glist.get(groupPos).lowRep, pos);
				cAdapter.notifyDataSetChanged();

				String nameType = glist.get(groupPos).lowRep.get(pos).name;
				if (state == 0) {
					// There is no check for an existing entry, so equal names can be added twice;
					// remove drops only the first match.
					types.add(nameType);
				} else {
					if (types.contains(nameType))
						types.remove(nameType);
				}
				// The text is rebuilt from scratch on each tap, e.g. types [A, B] gives "A，B，" and
				// the trailing comma is cut to "A，B"; an empty list keeps "".
				aTypes = "";
				for (int i = 0; i < types.size(); i++) {
					aTypes += types.get(i) + "，";
				}
				if (types.size() == 0) {
					aTypes = "";
				} else {
					aTypes = aTypes.substring(0, aTypes.length() - 1);
				}
				tvTypes.setText(aTypes);
			}
		};
	}

	/**
	 * Marks the group at pos with 1 and all others with 0; groupPos is only updated when the list
	 * has at least one element.
	 */
	private void initGroupData(ArrayList<RepairTypeGrouplistModel> glist1,
			int pos) {
		for (int i = 0; i < glist1.size(); i++) {
			groupPos = pos;
			RepairTypeGrouplistModel gModel = glist1.get(i);
			if (i == pos) {
				gModel.selectState = 1;
			} else {
				gModel.selectState = 0;
			}
			glist1.set(i, gModel);
		}
	}

	private void initChildData(
			ArrayList<RepairTypeChildlistModel> clist1, int pos) {
		for (int i = 0; i < clist1.size(); i++) {
			RepairTypeChildlistModel cModel = clist1.get(i);
			if (i == pos) {
				if (cModel.selectState == 0) {
					cModel.selectState = 1;
				} else if (cModel.selectState == 1) {
					cModel.selectState = 0;
				}
			}
			clist1.set(i, cModel);
		}
	}

	/**
	 * Result code 14 sends result_data as msg.obj, 15 and 9 are passed on as they are, and an
	 * empty response sends 0.
	 */
	private void initData(final int type, final String cmid) {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = getServerData.getRepairTypes(ucode, type, cmid);// 报修类型
				LogHelper.i("getRepairTypes", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type1 = new TypeToken<RepairTypeModel>() {
					}.getRawType();
					RepairTypeModel resultModel = gson
							.fromJson(result, type1);
					int resultJ = resultModel.data.result_code;
					if (resultJ == 14) {
						Message msg = new Message();
						msg.what = 14;
						msg.obj = resultModel.data.result_data;
						handler.sendMessage(msg);
					} else if (resultJ == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultJ == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Built on the thread that creates the activity, so handleMessage runs there and may touch
	 * views; each case first dismisses the loading dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 返回结果处理
			case 0:
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(SelectRepairTypeActivity.this,
						getString(R.string.operate_fail));
				break;

			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				glist = (ArrayList<RepairTypeGrouplistModel>) msg.obj;
				if (glist != null && glist.size() > 0) {
					// Selecting the first group by default also sets groupPos to 0 before any
					// child tap can read it.
					initGroupData(glist, 0);
					gAdapter = new RepairTypeGroupAdapter(
							SelectRepairTypeActivity.this, glist);
					lvType1.setAdapter(gAdapter);

					clist = glist.get(0).lowRep;// 默认选中第一个一级类型，显示其下二级类型
					// If the first group has no children, cAdapter stays null and the child
					// callback is wired only after a group is tapped.
					if (clist != null) {
						cAdapter = new RepairTypeChildAdapter(
								SelectRepairTypeActivity.this, clist);
						lvType2.setAdapter(cAdapter);
					}
					if (gAdapter != null) {
						gAdapterEvent();
					}
					if (cAdapter != null) {
						cAdapterEvent();
					}
				}

				break;
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(SelectRepairTypeActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;

			}
		}
	};
}
