/*
 * Shows the Bluetooth key users of the current lock as an expandable list grouped by registration
 * and status, with the manager's masked phone number above it. getBTUsers fetches the users on a
 * worker thread and posts a result code to handler, which on code 14 runs the grouping chain
 * getGroupList, groupChildrenByState and getGroupAd and hands the result to the adapter. Group
 * order, child lookup and group titles all depend on childData having consecutive keys from 0.
 * Adding a user, or returning from a user's detail screen with result 2, reloads the list.
 */
package com.altalix.zej2.devActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.adapter.ExBtKeyAdapter;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.BTFamilyListModel;
import com.altalix.zej2.models.BTLockModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.CircleImageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BTKeyActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle;//顶部title
	private ImageView ivBack;//返回
	private Button btnAddUser;//添加用户
	private CircleImageView ivmHead;
	private TextView tvmState,tvmName,tvmPhone;

	private String eid;

	private SwipyRefreshLayout swipyrefreshlayout;
	private ExpandableListView exLvBtKey;

	private ArrayList<BTFamilyListModel> list=new ArrayList<BTFamilyListModel>();//蓝牙用户列表

	private ExBtKeyAdapter adapter;
	/**
	 * Holds one status label per user, duplicates included; it is only used to test which groups
	 * exist.
	 */
	private ArrayList<String> grouplists=new ArrayList<String>();
	/**
	 * Holds the group titles in the same order as the keys of childData, so index i titles the
	 * users in childData.get(i).
	 */
	private ArrayList<String> grouplistsAd=new ArrayList<String>();//分组群组
	/**
	 * Keys are 0, 1, 2... with no gaps, one per non-empty group, in the fixed order set by
	 * groupChildrenByState.
	 */
	private Map<Integer, ArrayList<BTFamilyListModel>>childData=new HashMap<Integer, ArrayList<BTFamilyListModel>>();//parant-child数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_btkey);
		CurrentBaseActivity=BTKeyActivity.this;

		addActivityList(BTKeyActivity.this);

		// eid must be read before initData, because getBTUsers sends it to the server.
		eid=SPHelper.getString(this, Constants.EID, null);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		tvTitle=((TextView)findViewById(R.id.tvTitle));
		tvTitle.setText(R.string.lock_bt);
		ivBack=((ImageView)findViewById(R.id.ivBack));
		ivmHead=((CircleImageView)findViewById(R.id.ivmHead));
		btnAddUser=((Button)findViewById(R.id.btnAddUser));
		tvmState=((TextView)findViewById(R.id.tvmState));
		tvmName=(TextView)findViewById(R.id.tvmName);
		tvmPhone=(TextView)findViewById(R.id.tvmPhone);

		swipyrefreshlayout=((SwipyRefreshLayout)findViewById(R.id.swipyrefreshlayout));
		exLvBtKey=(ExpandableListView)findViewById(R.id.exLvBtKey);
	}

	private void initData() {
		//管理员信息赋值
		dbDao.getUser(ucode);
		ivmHead.setImageResource(R.drawable.head_lock_yellow);
		String mPhone = SPHelper.getString(BTKeyActivity.this, Constants.UPHONE, null);
		//手机号中间四位打码
		String xPhone = mPhone.substring(0, 3) + "****" + mPhone.substring(mPhone.length() - 4, mPhone.length());
		tvmPhone.setText(xPhone);

		//获取所有蓝牙用户数据
		if (!NetworkStatusHelper.IsNetworkAvailable(BTKeyActivity.this)) {
			MyHelper.ShowToast(BTKeyActivity.this, getString(R.string.check_network));
		}else {
			getBTUsers();
		}
	}

	//获取所有蓝牙用户
	private void getBTUsers(){
		loadingDialog.show();
		// The server call runs off the main thread, so the result goes back through handler, which
		// runs on the main thread and is the only place that touches views.
		new Thread(){
			public void run() {
				String usersResult=getServerData.getBTUsers(ucode, eid);
				LogHelper.i("getBTUsers", usersResult);
				if(!MyHelper.isEmptyStr(usersResult)){
					// getRawType yields the plain BTLockModel class, which is enough because the
					// model itself is not generic.
					Type typeBT=new TypeToken<BTLockModel>() {}.getRawType();
					BTLockModel btLockModel=(BTLockModel)gson.fromJson(usersResult, typeBT);
					int resultCode=btLockModel.data.result_code;
					// Result codes 14, 15 and 9 send their own message; any other code sends 0.
					// 14 carries the family list in msg.obj.
					if(resultCode==14){
						Message msg=new Message();
						msg.what=14;
						msg.obj=btLockModel.data.myfamily;
						handler.sendMessage(msg);
					}else if(resultCode==15){
						handler.sendEmptyMessage(15);
					}else if(resultCode==9){
						handler.sendEmptyMessage(9);//异地登录，强制退出
					}else{
						handler.sendEmptyMessage(0);
					}
				}else{
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * Every message first hides the loading dialog shown by getBTUsers; codes 0 and 15 both report
	 * failure, and 9 signs the user out.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 0:
			case 15:
				if(BTKeyActivity.this.loadingDialog.isShowing()){
					BTKeyActivity.this.loadingDialog.dismiss();
				}
				MyHelper.ShowToast(BTKeyActivity.this,getString(R.string.operate_fail));
				break;
			case 9:
				if(BTKeyActivity.this.loadingDialog.isShowing()){
					BTKeyActivity.this.loadingDialog.dismiss();
				}
				MyHelper.ShowToast(BTKeyActivity.this,getString(R.string.token_relogin));
				loginOut();//异地登录，强制退出
				break;
			case 14:	
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// The adapter and both group lists are rebuilt from scratch each time, so a reload
				// replaces rather than merges the previous result.
				list=(ArrayList<BTFamilyListModel>)msg.obj;
				if(list!=null){
					grouplists=getGroupList(list);
					childData=groupChildrenByState(grouplists,list);
					grouplistsAd=getGroupAd(childData);
					adapter=new ExBtKeyAdapter(BTKeyActivity.this, grouplistsAd,childData);
					exLvBtKey.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Every group is expanded, so all users are visible without tapping a header.
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						exLvBtKey.expandGroup(i);
					}
				}	
			default:
				break;
			}
		};
	};

	private void initEvent() {
		ivBack.setOnClickListener(BTKeyActivity.this);
		btnAddUser.setOnClickListener(BTKeyActivity.this);

		exLvBtKey.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// groupPosition indexes childData directly, which works because the adapter was
				// built with childData and titles in the same order.
				BTFamilyListModel btModel=childData.get(groupPosition).get(childPosition);
				// Users in BTKEY_STATE3 cannot be opened; a toast is shown and the click is still
				// consumed by returning true.
				if(btModel.status== Constants.BTKEY_STATE3){
					MyHelper.ShowToast(BTKeyActivity.this,getString(R.string.bt_not_del));
				}else{
					intent.setClass(BTKeyActivity.this, BTUserDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable(Constants.CMDKEYLISTMODEL, btModel);
					intent.putExtras(bundle);
					// Request code 1 is shared with the add-user screen so onActivityResult
					// handles both the same way.
					startActivityForResult(intent, 1);
				}
				return true;
			}
		});

		swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Only a pull from the top reloads; the refresh spinner is hidden at once because
				// the loading dialog shows progress instead.
				if(direction==SwipyRefreshLayoutDirection.TOP){
					getBTUsers();			
				}
				swipyrefreshlayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnAddUser:
			intent.setClass(BTKeyActivity.this,AddBTUserActivity.class);
			startActivityForResult(intent,1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:
			// Result code 2 from either child screen means the user list changed and must be
			// fetched again.
			if(resultCode==2){
				getBTUsers();
			}
			break;
		}
	}

	/**
	 * STATE2 and STATE5 map to the same label, so those users end up in one group. An unregistered
	 * user gets the not-registered label whatever the status, and any other register value or an
	 * unmatched status gives an empty string.
	 */
	private String parseStrFromState(int reg,int state){
		String stateStr="";
		if(reg==Constants.BTKEY_REGISTER1){
			if(state==Constants.BTKEY_STATE0){
				stateStr=getString(R.string.btkey_statu0);
			}else if(state== Constants.BTKEY_STATE1){
				stateStr=getString(R.string.btkey_statu1);
			}else if(state==Constants.BTKEY_STATE2||state== Constants.BTKEY_STATE5){
				stateStr=getString(R.string.btkey_statu5);
			}else if(state==Constants.BTKEY_STATE3){
				stateStr=getString(R.string.btkey_statu3);
			}else if(state==Constants.BTKEY_STATE4){
				stateStr=getString(R.string.btkey_statu4);
			}
		}else if(reg==Constants.BTKEY_REGISTER0){
			stateStr=getString(R.string.not_register);
		}

		return stateStr;
	}

	//2、设置分组
	private ArrayList<String> getGroupList(ArrayList<BTFamilyListModel>list){
		// A user whose status matches none of the branches adds no label, and a label repeats once
		// per user that has it.
		ArrayList<String> grouplists=new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).register==Constants.BTKEY_REGISTER1){
				if(list.get(i).status==Constants.BTKEY_STATE0){
					grouplists.add(parseStrFromState(list.get(i).register, Constants.BTKEY_STATE0));	
				}else if(list.get(i).status==Constants.BTKEY_STATE2||list.get(i).status==Constants.BTKEY_STATE3){
					grouplists.add(parseStrFromState(list.get(i).register, list.get(i).status));	
				}else if(list.get(i).status== Constants.BTKEY_STATE1){
					grouplists.add(parseStrFromState(list.get(i).register, Constants.BTKEY_STATE1));
				}else if(list.get(i).status==Constants.BTKEY_STATE4){
					grouplists.add(parseStrFromState(list.get(i).register, Constants.BTKEY_STATE4));
				}else if(list.get(i).status==Constants.BTKEY_STATE5){
					grouplists.add(parseStrFromState(list.get(i).register, Constants.BTKEY_STATE5));
				}
			}else if(list.get(i).register==Constants.BTKEY_REGISTER0){//未注册
				grouplists.add(parseStrFromState(list.get(i).register, Constants.BTKEY_STATE0));
			}
		}

		return grouplists;
	}

	//3、将childList根据state更改
	private Map<Integer, ArrayList<BTFamilyListModel>> groupChildrenByState(ArrayList<String>grouplists,ArrayList<BTFamilyListModel>childlists){
		// i only advances when a group is stored, which keeps the keys consecutive.
		int i=0;
		Map<Integer, ArrayList<BTFamilyListModel>>groupData=new HashMap<Integer, ArrayList<BTFamilyListModel>>();
		if(grouplists.contains(getString(R.string.btkey_statu0))){
			ArrayList<BTFamilyListModel>list1=new ArrayList<BTFamilyListModel>();
			for(int j=0;j<childlists.size();j++){
				String stateStr=parseStrFromState(childlists.get(j).register, childlists.get(j).status);
				if(stateStr.equals(getString(R.string.btkey_statu0))){
					list1.add(childlists.get(j));
				}
			}	
			groupData.put(i, list1);	
			i++;
		}  

		if(grouplists.contains(getString(R.string.btkey_statu5))){
			ArrayList<BTFamilyListModel>list1=new ArrayList<BTFamilyListModel>();
			for(int j=0;j<childlists.size();j++){
				String stateStr=parseStrFromState(childlists.get(j).register, childlists.get(j).status);
				if(stateStr.equals(getString(R.string.btkey_statu5))){
					list1.add(childlists.get(j));
				}
			}	
			groupData.put(i, list1);	
			i++;
		}

		if(grouplists.contains(getString(R.string.btkey_statu3))){
			ArrayList<BTFamilyListModel>list1=new ArrayList<BTFamilyListModel>();
			for(int j=0;j<childlists.size();j++){
				String stateStr=parseStrFromState(childlists.get(j).register, childlists.get(j).status);
				if(stateStr.equals(getString(R.string.btkey_statu3))){
					list1.add(childlists.get(j));
				}
			}	
			groupData.put(i, list1);	
			i++;
		}

		if(grouplists.contains(getString(R.string.btkey_statu4))){
			ArrayList<BTFamilyListModel>list1=new ArrayList<BTFamilyListModel>();
			for(int j=0;j<childlists.size();j++){
				String stateStr=parseStrFromState(childlists.get(j).register, childlists.get(j).status);
				if(stateStr.equals(getString(R.string.btkey_statu4))){
					list1.add(childlists.get(j));
				}
			}	
			groupData.put(i, list1);	
			i++;
		}

		if(grouplists.contains(getString(R.string.btkey_statu1))){
			ArrayList<BTFamilyListModel>list1=new ArrayList<BTFamilyListModel>();
			for(int j=0;j<childlists.size();j++){
				String stateStr=parseStrFromState(childlists.get(j).register, childlists.get(j).status);
				if(stateStr.equals(getString(R.string.btkey_statu1))){
					list1.add(childlists.get(j));
				}
			}	
			groupData.put(i, list1);	
			i++;
		}

		if(grouplists.contains(getString(R.string.not_register))){
			ArrayList<BTFamilyListModel>list1=new ArrayList<BTFamilyListModel>();
			for(int j=0;j<childlists.size();j++){
				String stateStr=parseStrFromState(childlists.get(j).register, childlists.get(j).status);
				if(stateStr.equals(getString(R.string.not_register))){
					list1.add(childlists.get(j));
				}
			}	
			groupData.put(i, list1);	
			i++;
		}

		return groupData;
	}

	//4、得到分组标题列表
	private ArrayList<String> getGroupAd(Map<Integer,ArrayList<BTFamilyListModel>>groupData){
		ArrayList<String> groupList=new ArrayList<String>();
		ArrayList<BTFamilyListModel> list=new ArrayList<BTFamilyListModel>();
		for(int i=0;i<groupData.size();i++){
			list=groupData.get(i);
			int state2=list.get(0).status;
			int reg2=list.get(0).register;
			String state2Str=parseStrFromState(reg2, state2);
			groupList.add(state2Str);
		}

		return groupList;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
