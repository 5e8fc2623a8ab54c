/*
 * Lists customer-service phone numbers for the stored cmid and offers to call the one tapped.
 * initData reads cmid from shared preferences. If the network is up, getPhone fetches the list on
 * a worker thread and posts a coded message to the main-thread handler. The handler stores the
 * list in elists and shows either the list or the no-phone layout. Item clicks read elists by
 * position and build a call dialog whose left button starts a phone call.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.altalix.zej2.adapter.ConPhoneAdapter;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.ConPhoneModel;
import com.altalix.zej2.models.ConPhonelistModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 联系客服界面
 * 
 */
public class ConPhoneActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView ivBack;
	private ListView lvConPhone;
	private LinearLayout llnophonelist;

	/**
	 * Read from preferences under SE_cmid with null as the default, and sent as is with the
	 * request.
	 */
	private String cmid;
	/**
	 * Set only by the handler on success; item clicks index into it, and the adapter is built from
	 * this same list.
	 */
	private ArrayList<ConPhonelistModel> elists; // ConPhonelistModel数组
	private ConPhoneAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_con_phone);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}

	/**
	 * 事件初始化
	 */
	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvConPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String phone = elists.get(position).phonenum;
				callDialog(phone);
			}
		});
	}

	/**
	 * 读取cmid并加载数据
	 */
	private void initData() {
		// Must be read before getPhone runs, because the request sends cmid.
		cmid = SPHelper.getString(this, "SE_cmid", null);

		// 检测网络是否连接
		if (NetworkStatusHelper.IsNetworkAvailable(this)) {
			getPhone();
		} else {
			MyHelper.ShowToast(this, getString(R.string.check_network));
		}
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.server_phone);
		lvConPhone = (ListView) findViewById(R.id.lvConPhone);
		llnophonelist = (LinearLayout) findViewById(R.id.llnophonelist);
	}

	/**
	 * 从服务器获取数据
	 */
	private void getPhone() {
		loadingDialog.show();

		new Thread() {
			@Override
			public void run() {
				String result = getServerData.getConphones(ucode, cmid);
				LogHelper.i("getConphones", result);

				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<ConPhoneModel>() {
					}.getRawType();
					ConPhoneModel model = (ConPhoneModel) gson.fromJson(result,
							type);

					// Codes 14, 15 and 9 become handler messages with the same numbers; other
					// codes post nothing.
					int resultCode = model.data.result_code;
					if (resultCode == 14) {
						Message msg = new Message();
						msg.what = 14;
						msg.obj = model.data.result_data;
						handler.sendMessage(msg);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					// A null or empty response string becomes message 0, which is handled like a
					// failed request.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Built on the main thread as an instance field, so handleMessage runs on the UI thread and
	 * can update views with data posted from the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:// 接口请求成功
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				// 初始化数据
				elists = (ArrayList<ConPhonelistModel>) msg.obj;
				// Null and empty lists both show llnophonelist; e.g. result_data with two entries
				// hides it and shows a list of those two rows.
				if (elists != null) {// 判断是否为空
					if (elists.size() == 0) {
						llnophonelist.setVisibility(View.VISIBLE);
						lvConPhone.setVisibility(View.GONE);
					} else {
						llnophonelist.setVisibility(View.GONE);
						lvConPhone.setVisibility(View.VISIBLE);
						adapter = new ConPhoneAdapter(ConPhoneActivity.this,
								elists);
						lvConPhone.setAdapter(adapter);
					}
				} else {
					llnophonelist.setVisibility(View.VISIBLE);
					lvConPhone.setVisibility(View.GONE);
				}
				break;

			case 15:// 接口请求失败
			case 0:// 网络异常
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				MyHelper.ShowToast(ConPhoneActivity.this,
						getString(R.string.operate_fail));
				break;

			case 9:// Token=过期，重新登录
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(ConPhoneActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 询问打电话
	 */
	private void callDialog(final String phone) {
		// Each tap builds a new dialog with the tapped number as its content; the left button is
		// the call action and the right button cancels.
		final Btn2BackDialog callDialog = new Btn2BackDialog(this);
		callDialog.setDialogContent(phone, getString(R.string.call),
				getString(R.string.cancel));
		callDialog.setContentTxtColor(this.getResources().getColor(
				R.color.blue_heavy));
		callDialog.leftBtnOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callDialog.dismiss();
				// The number is appended to a tel: URI, e.g. 123 becomes tel:123, and ACTION_CALL
				// places the call directly rather than opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});

		callDialog.rightBtnOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling only dismisses the dialog and changes nothing else.
				callDialog.dismiss();
			}
		});
	}

}
