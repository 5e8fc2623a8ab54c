/*
 * Shows a paged list of suggestions fetched from the server and opens a detail screen when a row
 * is tapped. getSuggestion runs the request on a background thread, parses the JSON with Gson, and
 * posts the server's result code to handler. On the main thread, handler hides the loading dialog
 * and either passes the page to setData, shows an error, or logs the user out. The fields pTag and
 * currentpage are shared between the refresh listener, initData and setData, so each request must
 * set them before calling getSuggestion. Opening this screen, returning to it, or coming back from
 * the create screen reloads page one.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.SuggestionAdapter;
import com.altalix.zej2.models.SuggestionModel;
import com.altalix.zej2.models.SuggestionlistModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvTitle;
	private ImageView ivBack;
	private Button btnCreat;
	private ListView lvSuggestion;
	private SuggestionAdapter adapter;
	private SwipyRefreshLayout swipyRefreshLayout;
	private ArrayList<SuggestionlistModel> listAll=new ArrayList<SuggestionlistModel>();
	/**
	 * Holds the last page delivered by handler; it is not the list shown in the ListView.
	 */
	private ArrayList<SuggestionlistModel> elist;// 接收下拉刷新获取的数据
	private LinearLayout llSuggestions,llNoSuggestion;
	/**
	 * 0 means replace the list with page one; 1 means append the next page. setData reads it only
	 * when the response arrives, so it must be set before the request starts.
	 */
	private int pTag; //上拉加载下拉刷新标识
	/**
	 * Page size sent with every request; the server pages in blocks of this many items.
	 */
	private int currentpage=1;
	private int perpage=20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		CurrentBaseActivity=this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
		
	}

	private void initView(){
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.suggestion_list);
		ivBack=(ImageView)findViewById(R.id.ivBack);
		btnCreat=(Button)findViewById(R.id.btnCreat);
		lvSuggestion=(ListView)findViewById(R.id.lvSuggestion);
		swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		llSuggestions=(LinearLayout)findViewById(R.id.llSuggestions);
		llNoSuggestion=(LinearLayout)findViewById(R.id.llNoSuggestion);
	}
	
	private void initEvent(){
		ivBack.setOnClickListener(this);
		btnCreat.setOnClickListener(this);
		lvSuggestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// Reuses the intent inherited from the base class. The row position indexes
				// listAll, which is the same list the adapter was built from in setData.
				intent.setClass(CurrentBaseActivity, SuggestionInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("SuggestionlistModel", (Serializable) listAll.get(paramInt));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Pulling down resets to page one and clears the rows. Pulling up requests the
				// page after currentpage and appends it.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					pTag=0;
					if(listAll!=null)
						listAll.clear();
					currentpage=1;
					getSuggestion(currentpage);
				} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
					pTag=1;
					if(elist!=null){
						LogHelper.i("alists00", listAll.size()+"");
					}
					currentpage++;
					getSuggestion(currentpage);
				}
				// The swipe spinner is stopped right away, because progress is shown by
				// loadingDialog until handler dismisses it.
				swipyRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnCreat:
			intent.setClass(this, SuggestionAddActivity.class);
			// Request code 1 is matched in onActivityResult so the list reloads when the create
			// screen closes.
			startActivityForResult(intent, 1);
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求吗来区别
		switch (requestCode) {
		//创建或更改意见返回后，刷新列表
		case 1:
			initData();
			break;
		}
	}
	private void initData(){
		// With no network, no request is made and the list keeps its current contents.
		if(NetworkStatusHelper.IsNetworkAvailable(this)){
			pTag=0;
			currentpage=1;
			getSuggestion(1);
		}else{
			MyHelper.ShowToast(this, getString(R.string.check_network));
		}
	}
	
	/**
	 * A null page shows either "no more" or the empty view, depending on whether rows are already
	 * shown. An empty page in refresh mode shows the empty view. An empty page in append mode only
	 * shows a toast, and only if rows exist.
	 */
	private void setData(ArrayList<SuggestionlistModel> elist){
		if(elist==null){
			if(listAll.size()>0){
				MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.list_no_more));
			}else{
				llNoSuggestion.setVisibility(View.VISIBLE);
				llSuggestions.setVisibility(View.GONE);
			}
		}else{
			if(pTag==0){
				if(elist.size()==0){
					llNoSuggestion.setVisibility(View.VISIBLE);
					llSuggestions.setVisibility(View.GONE);
				}else if(elist.size()>0){
					listAll=elist;
					adapter=new SuggestionAdapter(CurrentBaseActivity, listAll);
					llNoSuggestion.setVisibility(View.GONE);
					llSuggestions.setVisibility(View.VISIBLE);
					lvSuggestion.setAdapter(adapter);
				}
			}else{
				if(elist.size()==0){
					if(listAll.size()>0){
						MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.list_no_more));
					}
				}else if(elist.size()>0){ 
					listAll.addAll(elist);
					adapter=new SuggestionAdapter(CurrentBaseActivity, listAll);
					llNoSuggestion.setVisibility(View.GONE);
					llSuggestions.setVisibility(View.VISIBLE);
					lvSuggestion.setAdapter(adapter);
					// Scrolls to the first new row 60 px below the top. For example, 20 shown rows
					// plus a 20-row page gives 40 total, so the list selects position 40 - 20 =
					// 20.
					lvSuggestion.setSelectionFromTop(listAll.size()-elist.size(), 60);
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes to the foreground, so the list is reset to page one.
		initData();
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs there and can
	 * touch views. Message codes match the server's result_code, plus 0 for an empty response.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:
				if(loadingDialog.isShowing()){
        			loadingDialog.dismiss();
        		}
				elist=(ArrayList<SuggestionlistModel>) msg.obj;
            	if(elist!=null){
            		setData(elist);
            	}
				break;
			case 15:
			case 0:
				if(loadingDialog.isShowing()){
        			loadingDialog.dismiss();
        		}
				MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.operate_fail));
				break;
			case 9:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.token_relogin));
				// Code 9 means the token is no longer accepted, so the session is ended after the
				// toast.
				loginOut();
				break;
			}
		}
	};
	/**
	 * The parameter hides the field, so the page requested is fixed when the thread starts, even
	 * if a later swipe changes the field.
	 */
	private void getSuggestion(final int currentpage){
		loadingDialog.show();
		new Thread(){
			@Override
			public void run(){
		       String Result=getServerData.getSuggestion(ucode,"",currentpage,perpage);
		       LogHelper.i("getSuggestion", Result);
		       if(!MyHelper.isEmptyStr(Result)){
		    	   // getRawType yields SuggestionModel.class, which Gson uses to parse the whole
		    	   // response object.
		    	   Type type=new TypeToken<SuggestionModel>(){}.getRawType();
					SuggestionModel suggestionModel=(SuggestionModel) gson.fromJson(Result, type);
					int resultCode=suggestionModel.data.result_code;
					if(resultCode==14){
						Message msg=new Message();
						msg.what=14;
						// result_data becomes the ArrayList that case 14 in handler casts and
						// passes to setData.
						msg.obj=suggestionModel.data.result_data;
						handler.sendMessage(msg);
					}else if(resultCode==15){
						handler.sendEmptyMessage(15);
					}else if(resultCode==9){
						handler.sendEmptyMessage(9);
					}
		       }else{
		    	   handler.sendEmptyMessage(0);
		       }
			}
		}.start();
	}
}
