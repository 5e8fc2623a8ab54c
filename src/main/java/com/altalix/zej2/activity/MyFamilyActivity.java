/*
 * Shows the members of one household the user picks, and lets them remove members or invite new
 * ones. Picking a house opens SelectMyBindComActivity. The BindcomlistModel it returns decides, by
 * its relation value, between the member list (0 or 1) and a single card for the logged-in user
 * (2). Worker threads in getMyFamily and delPerson parse the server JSON and post message codes to
 * handler, which updates the loading dialog, list1 and adapter on the main thread. The pos field
 * links a delete tap to the row removed when the server confirms it.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.MyFamily1Adapter;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.BindcomlistModel;
import com.altalix.zej2.models.LoginDataModel;
import com.altalix.zej2.models.MyFamily1listModel;
import com.altalix.zej2.models.MyFamilyModel;
import com.altalix.zej2.models.MyFamilylistModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.CircleImageView;
import com.altalix.zej2.view.ListViewCompat;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyFamilyActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle, tvRight, tvIdentify, tvName,
			tvPhone;
	private EditText tvAdd;
	private ImageView  ivBack;
	private ListViewCompat lvPersons;
	private LinearLayout llSelectAdd, lllist;
	private CircleImageView civHead;
	private View rlOneView,linef;
	/**
	 * Raw member rows from the last successful getMyFamily response.
	 */
	private ArrayList<MyFamilylistModel> list;
	/**
	 * Rows shown by adapter; index i matches index i of list, because setLiset1 copies them in
	 * order.
	 */
	private ArrayList<MyFamily1listModel> list1;
	private MyFamily1Adapter adapter;
	/**
	 * Last house chosen, null until a selection returns; onClick uses it to decide whether the
	 * invite screen gets a house.
	 */
	private BindcomlistModel bindcomlistModel;
	private int chid;
	/**
	 * Index of the last row whose delete was tapped; read again when the delete response arrives
	 * as message 200.
	 */
	int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_family);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		ivBack = (ImageView) findViewById(R.id.ivBack);

		tvTitle.setText(R.string.me_family);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(R.string.invitation);

		tvAdd = (EditText) findViewById(R.id.tvAdd);
		lvPersons = (ListViewCompat) findViewById(R.id.lvPersons);
		llSelectAdd = (LinearLayout) findViewById(R.id.llSelectAdd);
		lllist = (LinearLayout) findViewById(R.id.lllist);

		rlOneView = findViewById(R.id.rlOneView);
		civHead = (CircleImageView) findViewById(R.id.civHead);
		tvIdentify = (TextView) findViewById(R.id.tvIdentify);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		linef = findViewById(R.id.linef);

	}

	private void initEvent() {
		tvRight.setOnClickListener(this);
		llSelectAdd.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAdd:
		case R.id.llSelectAdd:
			// The address field and its row both open the house selector with request code 1.
			intent.setClass(MyFamilyActivity.this,
					SelectMyBindComActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvRight:
			intent.setClass(MyFamilyActivity.this,
					MyFamilyAddPersonActivity.class);
			// With a house chosen, the invite screen gets it and DataTag 1 so it can prefill the
			// address; otherwise DataTag 0 makes that screen ask for one.
			if (bindcomlistModel != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("BindcomlistModel", bindcomlistModel);
				bundle.putInt("DataTag", 1);
				intent.putExtras(bundle);
			}else {
				intent.putExtra("DataTag", 0);
			}
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so a RESULT_OK from the selector or from the
		// invite screen both land here. After a successful invite, the add screen returns the same
		// house and the member list reloads. Any other resultCode leaves the screen unchanged.
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				bindcomlistModel = (BindcomlistModel) data
						.getSerializableExtra("BindcomlistModel");
				if (bindcomlistModel != null) {
					int relation = bindcomlistModel.relation;
					switch (relation) {
					case 0:
					case 1:
						rlOneView.setVisibility(View.GONE);
						lllist.setVisibility(View.VISIBLE);
						tvRight.setVisibility(View.VISIBLE);
						linef.setVisibility(View.VISIBLE);
						chid = bindcomlistModel.chid;
						// With cname "A", building "3", unit "2" and housenum "501", this gives
						// "A3", then the dw_build text, then "2", then the dw_unit text, then
						// "501".
						String address = bindcomlistModel.cname
								+ bindcomlistModel.apart_building
								+ getString(R.string.dw_build)
								+ bindcomlistModel.apart_unit
								+ getString(R.string.dw_unit)
								+ bindcomlistModel.apart_housenum;
						tvAdd.setText(address);
						getMyFamily(chid);
						break;
					case 2:
						rlOneView.setVisibility(View.VISIBLE);
						lllist.setVisibility(View.GONE);
						chid = bindcomlistModel.chid;
						String address2 = bindcomlistModel.cname
								+ bindcomlistModel.apart_building
								+ getString(R.string.dw_build)
								+ bindcomlistModel.apart_unit
								+ getString(R.string.dw_unit)
								+ bindcomlistModel.apart_housenum;
						tvAdd.setText(address2);
						// Relation 2 shows only the logged-in user's own record from the local
						// database, looked up by ucode; if it is missing, the card keeps whatever
						// it showed before.
						LoginDataModel loginDataModel = dbDao.getUser(ucode);
						if (loginDataModel != null) {
							tvName.setText(loginDataModel.username);
							tvPhone.setText(loginDataModel.phone);
							tvIdentify.setText(R.string.identify_3);
							Picasso.with(MyFamilyActivity.this)
									.load(loginDataModel.headurl)
									.skipMemoryCache()
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.head_default)
									.error(R.drawable.head_default)
									.into(civHead);
							linef.setVisibility(View.GONE);
						}
						// The invite button is hidden for relation 2 but shown again when a
						// relation 0 or 1 house is chosen.
						tvRight.setVisibility(View.GONE);
						break;
					}
				}
			}
			break;
		}
	}

	/**
	 * Runs on the main thread. Codes: 0 is an empty response, 15 a failed list load, 9 an expired
	 * token, 14 the member list, 200 a confirmed delete, 500 a server error text, and 201 a
	 * refused delete with its message.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(MyFamilyActivity.this,
						getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(MyFamilyActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				list = (ArrayList<MyFamilylistModel>) msg.obj;
				// An empty or null result replaces list1 and the adapter with empty ones, so no
				// rows from the previous house stay shown.
				if (list != null && list.size() > 0) {
					list1 = new ArrayList<MyFamily1listModel>();
					setLiset1(list1, list);
					adapter = new MyFamily1Adapter(MyFamilyActivity.this, list1);
					lvPersons.setAdapter(adapter);
					// The adapter passes the tapped row index as obj; an obj of "2" sets pos to 2.
					adapter.delAction = new MyAction() {

						@Override
						public void OnAction(Object obj) {
							pos = Integer.parseInt(obj.toString());
							// Rows with relation 0 are refused here without any server request.
							if (list1.get(pos).relation == 0) {
								MyHelper.ShowToast(MyFamilyActivity.this,
										getString(R.string.not_delowner));
							}else {
								delPerson(ucode, list1.get(pos).chid,
										list1.get(pos).uid);
							}
						}
					};
				} else {
					list1 = new ArrayList<MyFamily1listModel>();
					adapter = new MyFamily1Adapter(MyFamilyActivity.this, list1);
					lvPersons.setAdapter(adapter);
				}
				break;
			case 200:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Removes the row at pos from list1 only; list keeps the old raw rows until the
				// next reload.
				if (list1 != null) {
					list1.remove(pos);
					adapter.notifyDataSetChanged();
				}
				break;
			case 500:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String error = (String) msg.obj;
				MyHelper.ShowToast(MyFamilyActivity.this, error);
				break;
			case 201:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String result = (String) msg.obj;
				MyHelper.ShowToast(MyFamilyActivity.this, result);
				break;
			}
		}
	};

	/**
	 * The first argument receives ucode from the delete action. error_code is checked before
	 * result_code: a nonzero error_code posts 500 with data.error. With error_code 0, result codes
	 * other than 14, 15 and 9 post nothing.
	 */
	private void delPerson(final String uid, final int chid, final String deluid) {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
                String json = getServerData.delPerson(uid, chid, deluid);
				LogHelper.i("delPerson", json);
				if (!MyHelper.isEmptyStr(json)) {
					// getRawType yields the SimpleModel class itself, which is enough for Gson
					// because the model has no type parameters.
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(json, type);
					int error_code = simpleModel.error_code;
					if (error_code == 0) {
						int result_code = simpleModel.data.result_code;
						if (result_code == 14) {
							handler.sendEmptyMessage(200);
						} else if (result_code == 15) {
							Message message = new Message();
							message.what = 201;
							message.obj = simpleModel.data.result_msg;
							handler.sendMessage(message);
						} else if(result_code == 9){
							handler.sendEmptyMessage(9);
						}
					} else {
						Message message = new Message();
						message.what = 500;
						message.obj = simpleModel.data.error;
						handler.sendMessage(message);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	
	/**
	 * Only data.result_code is read here. 14 hands result_data to handler as the member list, 15
	 * and 9 map to the same codes, an empty response becomes 0, and any other code posts nothing.
	 */
	private void getMyFamily(final int chid) {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
                String json = getServerData.getMyFamilys(ucode, chid);
				LogHelper.i("getMyFamilys", json);
				if (!MyHelper.isEmptyStr(json)) {
					Type type = new TypeToken<MyFamilyModel>() {
					}.getRawType();
					MyFamilyModel myFamilyModel = gson.fromJson(json, type);
					int result_code = myFamilyModel.data.result_code;
					if (result_code == 14) {
						Message message = new Message();
						message.what = 14;
						message.obj = myFamilyModel.data.result_data;
						handler.sendMessage(message);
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
	 * Copies each raw row field by field into a new MyFamily1listModel and appends it, so list1
	 * grows by list.size() entries in the same order.
	 */
	private void setLiset1(ArrayList<MyFamily1listModel> list1,	ArrayList<MyFamilylistModel> list) {
		for (int i = 0; i < list.size(); i++) {
			MyFamily1listModel listModel = new MyFamily1listModel();
			listModel.status = list.get(i).status;
			listModel.note = list.get(i).note;
			listModel.createtime = list.get(i).createtime;
			listModel.uid = list.get(i).uid;
			listModel.chid = list.get(i).chid;
			listModel.tname = list.get(i).tname;
			listModel.chtid = list.get(i).chtid;
			listModel.tphone = list.get(i).tphone;
			listModel.tidcardnum = list.get(i).tidcardnum;
			listModel.headurl = list.get(i).headurl;
			listModel.relation = list.get(i).relation;
			list1.add(listModel);
		}
	}

}
