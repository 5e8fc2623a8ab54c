/*
 * Shows a paged list of the user's comment or thumb-up messages, chosen by the Fpage intent extra,
 * and lets the user refresh, load more and open an entry. onCreate builds the views, loads page 1
 * and wires the listeners. initData checks the network and picks a request type, getMyThumbup
 * fetches and parses on a worker thread, and handler updates the list. pTag, curpage and listAll
 * are shared between the refresh listener and handler. After a successful load, leaving by the
 * back icon or back key returns the RedPointNumberModel extra with RESULT_OK.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.AlertMsgPostAdapter;
import com.altalix.zej2.models.MyThumbupModel;
import com.altalix.zej2.models.MyThumbuplistModel;
import com.altalix.zej2.models.RedPointNumberModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * @descript 系统消息，评论和点赞
 */
public class AlertMsgPostActivity extends BaseActivity {
	private TextView tvTitle;
	//页面和菜单对应
	private String Fpage;
	private ListView lvInfo;
	private ImageView ivBack;
	private ArrayList<MyThumbuplistModel> elist;
	
	/**
	 * Set by the refresh listener and read by handler: 0 means the next page replaces listAll, 1
	 * means it is appended.
	 */
	private int pTag;
	/**
	 * Starts at 1; a top pull resets it and a bottom pull adds one, so after pages 1 and 2 the
	 * next bottom pull asks for page 3.
	 */
	private int curpage;//当前页
	private int perpage = 20;//每页显示条数
	private LinearLayout lllist,llnolist;
	private AlertMsgPostAdapter adapter;
	private ArrayList<MyThumbuplistModel> listAll = new ArrayList<MyThumbuplistModel>();
	private SwipyRefreshLayout swipyrefreshlayout;	
	private RedPointNumberModel redPointNumberModel;	
	//判断请求更新是否成功
	private boolean isRefreshOk = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_msg_post);
		CurrentBaseActivity = this;
		this.addActivityList(this);
		initView();		
		curpage = 1;
		initData(this.curpage);
		initEvent();
	}
	
	private void initView() {
		// Fpage sets both the title and the request type; any value other than the two matched
		// strings keeps the thumb-up title and makes initData send no request.
		this.Fpage = getIntent().getStringExtra("Fpage");
		this.tvTitle = (TextView) findViewById(R.id.tvTitle);
		this.tvTitle.setText(R.string.sys_thumbup);
		this.ivBack = (ImageView) findViewById(R.id.ivBack);
		this.lvInfo = (ListView) findViewById(R.id.lvInfo);		
		this.lllist = (LinearLayout) findViewById(R.id.lllist);
		this.llnolist = (LinearLayout) findViewById(R.id.llnolist);
		this.swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		// May be null, in which case getMyThumbup skips zeroing and storing the counts.
		this.redPointNumberModel = (RedPointNumberModel) getIntent().getSerializableExtra("RedPointNumberModel");
		if(!MyHelper.isEmptyStr(this.Fpage)){		
			if(this.Fpage.equals("rlComment")){
				tvTitle.setText(R.string.sys_comment);
			}else if(this.Fpage.equals("rlThumbUp")){
				tvTitle.setText(R.string.sys_thumbup);
			}
		}
	}
	
	private void initData(int curpage) {
		// With no network only a toast is shown, and the loading dialog is never opened.
		if(!NetworkStatusHelper.IsNetworkAvailable(AlertMsgPostActivity.this)){
			MyHelper.ShowToast(AlertMsgPostActivity.this, getString(R.string.check_network));
			return;
		}else{
			// Comment lists send request type 90 and thumb-up lists send 89.
			if(!MyHelper.isEmptyStr(this.Fpage)){	
				if(this.Fpage.equals("rlComment")){
					getMyThumbup(90,curpage);
				}else if(this.Fpage.equals("rlThumbUp")){
					getMyThumbup(89,curpage);
				}
			}		
		}		
	}

	private void initEvent() {
		this.ivBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The model, whose counter getMyThumbup may have zeroed, goes back to the caller
				// only after a successful load; otherwise no result is set.
				if(isRefreshOk){
					Bundle bundle = new Bundle();  
					bundle.putSerializable("RedPointNumberModel", redPointNumberModel); 
			        intent.putExtras(bundle); 
			        setResult(RESULT_OK, intent);	
				}
				AlertMsgPostActivity.this.finish();
			}
		});
		
		swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// A top pull restarts at page 1 in replace mode, and a bottom pull asks for the
				// next page in append mode.
				if(direction == SwipyRefreshLayoutDirection.TOP){
					pTag = 0;
					if(listAll != null ){
						listAll.clear();
						lvInfo.setAdapter(adapter);
					}					
					curpage = 1;
					initData(curpage);
				}else if(direction == SwipyRefreshLayoutDirection.BOTTOM){
					pTag = 1;
					if(elist != null){
						LogHelper.i("alists00", ""+listAll.size());						
					}					
					curpage = curpage+1;
					initData(curpage);
				}				
				// The spinner stops at once; the loading dialog opened by getMyThumbup shows
				// progress from here on.
				swipyrefreshlayout.setRefreshing(false);
			}
		});
		
		lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent.setClass(CurrentBaseActivity,NoteInfoActivity.class);	
				Bundle bundle = new Bundle();
				bundle.putString("Fpage", "AlertMsgPostActivity");
				// position indexes listAll, the list behind the adapter that handler sets; request
				// code 3 is matched again in onActivityResult.
				bundle.putSerializable("ALERTMSGPOSTMODEL", (Serializable) listAll.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 3);	
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 2 for request 3 or 2 reloads page 1 in replace mode; other results
		// leave the list as it is.
		switch (resultCode) {
		case 2:
			if(requestCode == 3 || requestCode == 2){
				//刷新数据
				pTag = 0;
				curpage = 1;
				initData(1);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same result logic as the back icon; other keys reach the
		// false return without finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isRefreshOk){
				Bundle bundle = new Bundle();  
				bundle.putSerializable("RedPointNumberModel", redPointNumberModel); 
		        intent.putExtras(bundle); 
		        setResult(RESULT_OK, intent);	
			}
			this.finish();
		}
		return false;
	}
	
	/**
	 * Runs the request on a worker thread because Android forbids network calls on the main
	 * thread, and the results go back through handler. The loading dialog shown here is dismissed
	 * by handler cases 14, 15, 9 and 0, and any other result code is sent as 0.
	 */
	private void getMyThumbup(final int atype, final int page) {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.getMyThumbup(atype,ucode,page,perpage);
				LogHelper.i("getMyThumbup", result);
				if (!MyHelper.isEmptyStr(result)) {
					// getRawType yields the MyThumbupModel class, so gson parses the whole body
					// into that model.
					Type type = new TypeToken<MyThumbupModel>() {
					}.getRawType();
					MyThumbupModel myThumbupModel = null;
					try {
						myThumbupModel = gson.fromJson(result, type);
					} catch (JsonParseException e) {
						LogHelper.i("getMyThumbup", "" + e.getMessage());
					}
					// A parse error leaves myThumbupModel null, so malformed JSON and a missing
					// data field both end as message 0.
					if (myThumbupModel == null || myThumbupModel.data == null) {
						handler.sendEmptyMessage(0);
						return;
					}
					int rcode = myThumbupModel.data.result_code;
					if (rcode == 14) {
						// Code 14 is the only branch that sets isRefreshOk and sends list data.
						isRefreshOk = true;
						//给消息个数表写值，记录那些信息已经被点击
						if(!MyHelper.isEmptyStr(Fpage) && redPointNumberModel != null){							
							if(Fpage.equals("rlComment")){
								redPointNumberModel.bbsComtNumber = 0;//评论
							}else if(Fpage.equals("rlThumbUp")){
								redPointNumberModel.bbsUpNumber = 0;//点赞
							}
							dbDao.updRedpointNumberModel(redPointNumberModel);
						}
						Message msg = new Message();
						msg.what = 14;
						// handler casts this object to ArrayList<MyThumbuplistModel>.
						msg.obj = myThumbupModel.data.result_data;
						handler.sendMessage(msg);
					} else if (rcode == 15) {
						handler.sendEmptyMessage(15);
					} else if (rcode == 9) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	/**
	 * Created without a looper argument while the activity is built, so its messages run on that
	 * thread and may touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				elist =(ArrayList<MyThumbuplistModel>) msg.obj;
				if(elist != null){
					// In replace mode an empty page shows the empty view; a non-empty page becomes
					// listAll itself, with adapter mode 1 for comments and 0 for thumb-ups.
					if(pTag == 0){
						if(elist.size() == 0){
							llnolist.setVisibility(View.VISIBLE);
							lllist.setVisibility(View.GONE);
						}else if(elist.size() > 0){
							llnolist.setVisibility(View.GONE);
							lllist.setVisibility(View.VISIBLE);
							listAll =elist;										
							if(Fpage.equals("rlComment")){
								adapter = new AlertMsgPostAdapter(CurrentBaseActivity,listAll,1);
							}else if(Fpage.equals("rlThumbUp")){
								adapter = new AlertMsgPostAdapter(CurrentBaseActivity,listAll,0);
							}
							lvInfo.setAdapter(adapter);
						}
					}else{
						// In append mode an empty page only shows a toast when rows are already
						// listed.
						if(elist.size() == 0){
							if(listAll.size() > 0){
								MyHelper.ShowToast(CurrentBaseActivity,getString(R.string.list_no_more));
							}
						}else if(elist.size() > 0){
							LogHelper.i("alists11", ""+listAll.size());							
							listAll.addAll(elist);	
							LogHelper.i("alists22", ""+listAll.size());							
							if(Fpage.equals("rlComment")){
								adapter = new AlertMsgPostAdapter(CurrentBaseActivity,listAll,1);
							}else if(Fpage.equals("rlThumbUp")){
								adapter = new AlertMsgPostAdapter(CurrentBaseActivity,listAll,0);
							}
							lvInfo.setAdapter(adapter);	
							// Puts the first new row 60 pixels from the top: with 20 rows shown
							// and 20 appended, listAll holds 40 and row 20 is selected.
							lvInfo.setSelectionFromTop(listAll.size()-elist.size(), 60);
						}
					}
				}else{
					// A null list counts as no more data when rows exist, and as an empty list
					// otherwise.
					if(listAll.size() > 0){
						MyHelper.ShowToast(CurrentBaseActivity,getString(R.string.list_no_more));
					}else{
						llnolist.setVisibility(View.VISIBLE);
						lllist.setVisibility(View.GONE);						
					}
				}				
				break;
			case 15:
			// Code 15, unknown codes and empty or unparsable replies all end in the same failure
			// toast.
			case 0:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}				
				MyHelper.ShowToast(CurrentBaseActivity,getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CurrentBaseActivity,getString(R.string.token_relogin));
				// Code 9 shows a re-login prompt and then calls loginOut.
				loginOut();
				break;
			default:
				break;
			}
		}

	};
	
}
