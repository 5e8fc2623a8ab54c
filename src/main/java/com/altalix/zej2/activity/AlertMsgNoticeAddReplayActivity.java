/*
 * Lets the user write a reply to the work order named by the WID extra and post it to the server.
 * On the UI thread, onClick checks that the text is non-empty and at most 500 characters, then
 * addReplay sends it from a worker thread through getServerData.addReplay. The parsed result_code
 * goes to handler as a message code, and handler dismisses the loading dialog and either finishes
 * with result 2, shows a failure toast or logs out. The keyboard opens after a short delay on
 * entry and is closed before a delayed finish when leaving.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 工单添加回复
 */
public class AlertMsgNoticeAddReplayActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvTitle;
	private ImageView ivBack;
	private String wid;
	private EditText etContent;
	private Button btnReplay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_msg_add_replay);
		CurrentBaseActivity = this;
		addActivityList(AlertMsgNoticeAddReplayActivity.this);
		
		// Work-order id passed in by the caller; it is sent with every reply and stays null if the
		// WID extra is missing.
		wid = getIntent().getStringExtra("WID");

		initView();
		initEvent();
	}
	
	/**
	 * The server call blocks, so it runs on a new thread; the loading dialog shown here is
	 * dismissed only by handler, once a message code arrives.
	 */
	private void addReplay ( final String content)
	{
		loadingDialog.show();
		new Thread()
		{
			public void run() {
				String result = getServerData.addReplay(ucode, wid, content);
				LogHelper.i("addReplay", result);
				// An empty response is reported as code 0, which handler treats like code 15, with
				// the same failure toast.
				if (!MyHelper.isEmptyStr(result))
				{
					// getRawType yields the plain SimpleModel class, so Gson parses the reply into
					// that model.
					Type type = new TypeToken<SimpleModel>(){}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);
					int resultCode = simpleModel.data.result_code;
					// Only codes 14, 15 and 9 are forwarded; each becomes the message code handled
					// below.
					if (resultCode == 14)
					{
						Message msg = new Message();
						msg.what = 14;
						handler.sendEmptyMessage(14);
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
	
	private void initEvent() 
	{
		ivBack.setOnClickListener(this);
		btnReplay.setOnClickListener(this);
	}

	private void initView() 
	{
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.addreplay_title);
		ivBack = (ImageView)findViewById(R.id.ivBack);
		etContent = (EditText)findViewById(R.id.etContent);
		btnReplay = (Button)findViewById(R.id.btnReplay);
		// Filters are installed before the keyboard is scheduled, so they apply to the very first
		// typed character.
		etContentFilter();
		showkeyboard();
	}
	
	private void showkeyboard() 
	{
		// handler is an instance field, set up when the activity is constructed, so it exists
		// before onCreate reaches this call.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() 
			{
				openkeyboard(etContent);
			}
		}, Constants.SHOWKERBOARDTIME);
	}

	/**
	 * 返回
	 */
	private void toBack()
	{
		// The keyboard is closed first and finish runs only after HIDEKERBOARDTIME, so the window
		// goes away after the keyboard has been hidden.
		closekeyboard(etContent);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() 
			{
				finish();
			}
		}, Constants.HIDEKERBOARDTIME);
	}
	
	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread where
	 * views, dialogs and toasts may be touched.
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
					MyHelper.ShowToast(AlertMsgNoticeAddReplayActivity.this, getString(R.string.token_relogin));
					loginOut();
					break;
				case 14:
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
					// Result 2 is what AlertMsgNoticeInFoActivity checks for request 1 before it
					// reloads its reply list.
					setResult(2);
					finish();
					break;
				case 15:
				case 0:  //连不上服务器
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
					MyHelper.ShowToast(AlertMsgNoticeAddReplayActivity.this, getString(R.string.operate_fail));
					break;
				}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Checking for a repeat count of 0 makes a held-down back key trigger toBack only once;
		// returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			toBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.ivBack:
				toBack();
				break;
			case R.id.btnReplay:
				// The keyboard is closed whether or not the text passes the checks below.
				closekeyboard(etContent);
				String content = MyHelper.getEdString(etContent);
				if (!MyHelper.isEmptyStr(content))
				{
					// The length is counted in Java chars: 500 characters are sent, but 501 give
					// the too-long toast and nothing is sent.
					if (content.length() > 500)
					{
						MyHelper.ShowToast(AlertMsgNoticeAddReplayActivity.this, getString(R.string.input_replay_longer));
						return;
					}
					addReplay(content);
				}
				else MyHelper.ShowToast(AlertMsgNoticeAddReplayActivity.this, getString(R.string.input_replay));
				break;
			default:
				break;
		}			
	}
	
	/**
	 * 为回复输入框添加表情过滤
	 */
	private void etContentFilter() 
	{
		InputFilter[] filters = etContent.getFilters();
		// The array grows by two so all existing filters are kept. For example, with one existing
		// filter the new length is 3: index 0 is the old filter, 1 is emojiFilter and 2 is
		// emojiFilter1.
		InputFilter[] newFilters = new InputFilter[filters.length + 2];
		for (int i = 0; i < filters.length; i ++)
		{
			newFilters[i] = filters[i];
		}
		newFilters[newFilters.length - 1] = emojiFilter1;
		newFilters[newFilters.length - 2] = emojiFilter;
		etContent.setFilters(newFilters);
	}
}
