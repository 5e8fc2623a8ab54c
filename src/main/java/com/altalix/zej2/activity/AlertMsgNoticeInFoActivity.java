/*
 * Shows one work order, passed in as a serialized AlertMsgList, in a header above a list of its
 * replies. onCreate fills the header from the extra, which also sets wid and phone, and then loads
 * the replies. getReplayData fetches the replies on a worker thread and sends the parsed list to
 * handler, which rebuilds the adapter on the UI thread. Pulling down from the top, or coming back
 * from AlertMsgNoticeAddReplayActivity with result 2, repeats that load. The call button asks for
 * confirmation before dialing the stored phone number.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.AlertMsgReplayAdapter;
import com.altalix.zej2.dialog.Btn1BackDialog;
import com.altalix.zej2.models.AlertMsgList;
import com.altalix.zej2.models.ReplayDetailModel;
import com.altalix.zej2.models.ReplayDetaillistModel;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AlertMsgNoticeInFoActivity extends BaseActivity implements View.OnClickListener
{	
	private TextView tvTitle;
	private ImageView ivBack,ivMsgstate;
	/**
	 * wid and phone are copied from the intent's AlertMsgList in initData; both stay null when the
	 * extra is missing.
	 */
	private String curDateTime,wid,phone;
	private AlertMsgList alertMsg;
	private Button btnReplay, btnCall;
	private ListView lvReplay;
	private View vHead;
	private TextView tvType, tvTime, tvDetail,tvCommunity, tvMsgstate,tvPhone;
	private AlertMsgReplayAdapter adapter;
	private SwipyRefreshLayout swipyrefreshlayout;
	/**
	 * Replaced by the list from each successful load, not appended to.
	 */
	private ArrayList<ReplayDetaillistModel> lists = new ArrayList<ReplayDetaillistModel>();
	private LinearLayout llReplay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_msg_info);
		CurrentBaseActivity = this;
		addActivityList(AlertMsgNoticeInFoActivity.this);

		// Order matters: initData writes into the header views found by initView, and it sets the
		// wid that initReplayData sends to the server.
		initView();
		initData();
		initReplayData();
		initEvent();
	}
	
	private void initReplayData()
	{
		//获取工单回复列表
		getReplayData();
	}
	
	private void initEvent()
	{
		ivBack.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnReplay.setOnClickListener(this);
		swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) 
			{
				// Only a pull from the top reloads; any other direction just stops the spinner.
				if (direction == SwipyRefreshLayoutDirection.TOP)
					initReplayData();
				// The spinner is stopped at once, without waiting for the request; the loading
				// dialog covers the wait instead.
				swipyrefreshlayout.setRefreshing(false);
			}
		});
	}

	private void initData() 
	{
		alertMsg = (AlertMsgList) getIntent().getSerializableExtra("ALERTMSGDETAIL"); 
		if (alertMsg != null)
		{
			wid = alertMsg.wid;
			int taskstatus = alertMsg.taskstatus;
			setStatus(taskstatus);
			// wtype values other than 3 or 4 leave tvType with its text from the layout.
			if(alertMsg.wtype == 3)
			{
				tvType.setText(R.string.alert_wtype3);
			}
			else if(alertMsg.wtype == 4)
			{
				tvType.setText(R.string.alert_wtype4);
			}
			tvDetail.setText(alertMsg.eqactionname);
			String community = alertMsg.apartmentnumber;
			if (!MyHelper.isEmptyStr(community))
			{
				String tips = getString(R.string.alertmsg_community).replace("{content}", community);
				tvCommunity.setText(tips);
			}
			else tvCommunity.setText(R.string.alertmsg_community_null);
			phone = alertMsg.phone;
			// A non-empty phone shows a generic label, not the number; the literal string "null"
			// gets the same no-phone text as an empty value.
			if (!MyHelper.isEmptyStr(phone))
			{
				String tips = getString(R.string.alertmsg_community_phone);
				tvPhone.setText(tips);
				if(phone.equals("null"))
				{
					tvPhone.setText(getString(R.string.alertmsg_community_nophone));
				}
			}
			else 
			{
				tvPhone.setText(getString(R.string.alertmsg_community_nophone));
			}
			
			curDateTime = DateTimeHelper.getMyCurrentDate();
			String posDateTime = alertMsg.dateyear + " " + alertMsg.datehour + ":00";
			// The code reads the three slots of getTimeDif's result as a nested choice. For
			// example {0,0,5} shows "5" followed by the minute_before text, {0,2,x} shows only
			// datehour, {1,...} shows yesterday plus datehour, {2,...} uses yesterday2, and any
			// other first value shows the full date and hour.
			int[] timeDiff = DateTimeHelper.getTimeDif(posDateTime, curDateTime);
			if (timeDiff[0] == 0)
			{
				if (timeDiff[1] == 0)
					tvTime.setText(timeDiff[2] + getString(R.string.minute_before));
				else
					tvTime.setText(alertMsg.datehour);
			}
			else if (timeDiff[0] == 1)
				tvTime.setText(getString(R.string.yesterday) + alertMsg.datehour);
			else if (timeDiff[0] == 2)
				tvTime.setText(getString(R.string.yesterday2) + alertMsg.datehour);
			else
				tvTime.setText(alertMsg.dateyear + " " +alertMsg.datehour);
		}
	}
	
	/**
	 * 设置工单状态
	 */
	private void setStatus(int taskstatus) 
	{
		// Statuses 0 and 1 share the in-progress text and icon; any other value leaves the header
		// as the layout set it.
		switch (taskstatus) 
		{
			case 0:
			case 1:
				tvMsgstate.setText(R.string.alertmsg_dealing);
				ivMsgstate.setImageResource(R.drawable.alertmsg_dealing);
				break;
			case 2:
				tvMsgstate.setText(R.string.alertmsg_dealed);
				ivMsgstate.setImageResource(R.drawable.alertmsg_dealed);
				break;
		}
	}

	private void initView() 
	{
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.alertmsg_detail_title);
		ivBack = (ImageView)findViewById(R.id.ivBack);
		swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		lvReplay = (ListView) findViewById(R.id.lvReplay);
		llReplay = (LinearLayout) findViewById(R.id.llReplay);
		btnReplay = (Button) findViewById(R.id.btnReplay);
		
		vHead = View.inflate(this, R.layout.layout_alertmsg_detail_head, null);
		// The header is added before any adapter is set, which ListView requires on older Android
		// versions; it then scrolls with the replies.
		lvReplay.addHeaderView(vHead);
		// These views live in the inflated header, not in the activity layout, so they are looked
		// up through vHead.
		tvType = (TextView) vHead.findViewById(R.id.tvType);
		tvTime = (TextView) vHead.findViewById(R.id.tvTime);
		tvDetail = (TextView) vHead.findViewById(R.id.tvDetail);
		tvCommunity = (TextView) vHead.findViewById(R.id.tvCommunity);
		ivMsgstate = (ImageView) vHead.findViewById(R.id.ivMsgstate);
		tvMsgstate = (TextView) vHead.findViewById(R.id.tvMsgstate);
		tvPhone = (TextView)vHead.findViewById(R.id.tvPhone);
		btnCall = (Button) vHead.findViewById(R.id.btnCall);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.ivBack:
				toBack();
				break;
			case R.id.btnCall:
				if (!MyHelper.isEmptyStr(phone))
					callDialog(phone);
				else MyHelper.ShowToast(this, getString(R.string.phonenumber_hint));
				break;
			case R.id.btnReplay:
				// intent is an inherited field that is reused here; request code 1 is the one
				// onActivityResult checks for.
				intent.setClass(AlertMsgNoticeInFoActivity.this, AlertMsgNoticeAddReplayActivity.class);
				intent.putExtra("WID", wid);
				startActivityForResult(intent, 1);
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			toBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回
	 */
	private void toBack()
	{
		// Result 2 is reported to whatever started this screen on every way out through toBack.
		setResult(2);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
			case 1: //回复
				// Only result 2 from the reply screen, set after a successful post, causes a
				// reload.
				if (resultCode == 2)
				{
					initReplayData();
				}
				break;
		}
	}
	
	private void getReplayData() 
	{
		loadingDialog.show();
		new Thread()
		{
			public void run() {
				// Runs off the UI thread because the call blocks; if wid is null it is sent as is.
				String result = getServerData.getReplaylist(ucode, wid);
				LogHelper.i("getReplaylist", result);
				if (!MyHelper.isEmptyStr(result))
				{
					Type type = new TypeToken<ReplayDetailModel>(){}.getRawType();
					ReplayDetailModel reModel = gson.fromJson(result, type);
					int resultCode = reModel.data.result_code;
					if (resultCode == 14)
					{
						Message msg = new Message();
						msg.what = 14;
						// The parsed reply list travels as msg.obj and is cast back to an
						// ArrayList in handler.
						msg.obj = reModel.data.result_data;
						handler.sendMessage(msg);
					}
					else if (resultCode == 15)
						handler.sendEmptyMessage(15);
					else if (resultCode == 9)
						handler.sendEmptyMessage(9);
				}
				else handler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	/**
	 * Runs on the UI thread, so it can update views and dialogs with the results sent from
	 * getReplayData.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case 9:  //重新登录
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
					MyHelper.ShowToast(AlertMsgNoticeInFoActivity.this, getString(R.string.token_relogin));
					loginOut();
					break;
				case 14:
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
					ArrayList<ReplayDetaillistModel> newLists = (ArrayList<ReplayDetaillistModel>) msg.obj;
					// When result_data is null, the dialog is still dismissed but the list and
					// adapter stay as they were.
					if (newLists != null)
					{
						lists = newLists;
						// An empty list gets one placeholder entry tagged 0 so the adapter has a
						// row to show; llReplay is not made visible in this case.
						if (lists.size() == 0)
						{
							ReplayDetaillistModel reModel = new ReplayDetaillistModel();
							reModel.tag = 0;
							lists.add(reModel);
							adapter = new AlertMsgReplayAdapter(AlertMsgNoticeInFoActivity.this, lists);
							lvReplay.setAdapter(adapter);
						}
						else
						{
							// Every real reply is tagged 1, which tells it apart from the tag-0
							// placeholder.
							for (int i = 0; i < lists.size(); i ++)
								lists.get(i).tag = 1;
							llReplay.setVisibility(View.VISIBLE);
							// A new adapter is built on every load instead of updating the old
							// one, because lists now refers to a different ArrayList.
							adapter = new AlertMsgReplayAdapter(AlertMsgNoticeInFoActivity.this, lists);
							lvReplay.setAdapter(adapter);
						}
					}
					break;
				case 15:
				case 0:  //连不上服务器
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
					MyHelper.ShowToast(AlertMsgNoticeInFoActivity.this, getString(R.string.operate_fail));
					break;
				}
		}
	};
	/**
	 * 拨打电话
	 */
	private void callDialog(final String phone)
	{
		// The dialog shows the number with the call text; only its left button is wired, and that
		// button dismisses the dialog and then dials.
		final Btn1BackDialog callDialog = new Btn1BackDialog(this);
		callDialog.setDialogContent(phone, getString(R.string.call));
		callDialog.leftBtnOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				callDialog.dismiss();
				// ACTION_CALL dials without further confirmation and needs the CALL_PHONE
				// permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});
		
	}
}
