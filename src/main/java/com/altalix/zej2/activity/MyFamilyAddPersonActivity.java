/*
 * Collects a name, phone number and relation for a new household member and sends the invitation
 * for a chosen house. The house arrives in the caller's extras when DataTag is 1, or comes back
 * from SelectMyBindComActivity, and is kept in bindcomlistModel. toInvitation checks the form,
 * invitation posts it from a worker thread, and handler turns the server's result into a toast or
 * a re-login. On success, handler returns RESULT_OK carrying the house back to the caller and
 * finishes.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.BindcomlistModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MatchHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MyFamilyAddPersonActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText tvAdd;
	private TextView tvTitle;
	private LinearLayout llSelectAdd;
	private ImageView ivBack;
	private RadioGroup rgIdentify;
	/**
	 * Caps the name at 4 characters; etNameFilter places it last among the name filters.
	 */
	InputFilter lenFilter = new InputFilter.LengthFilter(4);
	private EditText etName, etPhone;
	/**
	 * Filled by toInvitation on the main thread just before the worker thread starts, then read by
	 * that thread.
	 */
	private String uname, uphone;
	private Button btnCreat;
	private BindcomlistModel bindcomlistModel;
	/**
	 * relation stays 0 until a radio button is checked: 1 for rbIdentify2, 2 for rbIdentify3.
	 */
	private int DataTag,relation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_family_add_person);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.me_family);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvAdd = (EditText) findViewById(R.id.tvAdd);
		llSelectAdd = (LinearLayout) findViewById(R.id.llSelectAdd);
		rgIdentify = (RadioGroup) findViewById(R.id.rgIdentify);
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		btnCreat = (Button) findViewById(R.id.btnCreat);
		etNameFilter();
		
		// A missing extra reads as 0, so no address is prefilled and the user must pick a house.
		DataTag = getIntent().getIntExtra("DataTag", 0);
		if (DataTag == 1) {
			bindcomlistModel = (BindcomlistModel) getIntent().getSerializableExtra("BindcomlistModel");
			String address = bindcomlistModel.cname
					+ bindcomlistModel.apart_building
					+ getString(R.string.dw_build)
					+ bindcomlistModel.apart_unit
					+ getString(R.string.dw_unit)
					+ bindcomlistModel.apart_housenum;
			tvAdd.setText(address);
		}
	}
	/**
	 * Keeps the existing filters at the front and appends four more. With one existing filter, the
	 * new array of 5 is that filter, then textFilter, emojiFilter1, emojiFilter and lenFilter,
	 * applied in that order.
	 */
	private void etNameFilter() {
		// 添加 昵称 过滤器
		InputFilter[] filters = etName.getFilters();
		InputFilter[] newFilters = new InputFilter[filters.length + 4];
		for (int i = 0; i < filters.length; i++) {
			newFilters[i] = filters[i];
		}
		newFilters[newFilters.length - 3] = emojiFilter1;
		newFilters[newFilters.length - 4] = textFilter;
		newFilters[newFilters.length - 2] = emojiFilter;
		newFilters[newFilters.length - 1] = lenFilter;
		etName.setFilters(newFilters);
	}

	private void initEvent() {
		llSelectAdd.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		btnCreat.setOnClickListener(this);
		rgIdentify.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves relation unchanged.
				switch (checkedId) {
				case R.id.rbIdentify2:
					relation = 1;
					break;
				case R.id.rbIdentify3:
					relation = 2;
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSelectAdd:
			intent.setClass(MyFamilyAddPersonActivity.this,
					SelectMyBindComActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnCreat:
			toInvitation();
			break;
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 1 with RESULT_OK replaces the house; a cancel keeps the one already chosen.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                	bindcomlistModel = (BindcomlistModel) intent
    						.getSerializableExtra("BindcomlistModel");
    				if (bindcomlistModel != null) {
    					String address = bindcomlistModel.cname
    							+ bindcomlistModel.apart_building
    							+ getString(R.string.dw_build)
    							+ bindcomlistModel.apart_unit
    							+ getString(R.string.dw_unit)
    							+ bindcomlistModel.apart_housenum;
    					tvAdd.setText(address);
    				}
                }
                break;
            default:
                break;
        }
    }
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(MyFamilyAddPersonActivity.this,
						getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(MyFamilyAddPersonActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// bindcomlistModel is set whenever invitation runs, so the inherited intent field
				// carries the house back. MyFamilyActivity then reloads the members for it.
				if (bindcomlistModel != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("BindcomlistModel", bindcomlistModel);
					intent.putExtras(bundle);
				}
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 15:
			// invitation posts result code 22 as message 15 too, so both arrive here with the
			// server's text.
			case 22:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String result = (String) msg.obj;
				MyHelper.ShowToast(MyFamilyAddPersonActivity.this, result);
				break;
			}
		}
	};

	private void invitation() {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
                // Reads bindcomlistModel.chid, relation, uname and uphone, all set on the main
                // thread before start; result codes other than 14, 15, 22 and 9 post nothing.
                String json = getServerData.addFamilyPerson(ucode, bindcomlistModel.chid, relation, uname, uphone);
				LogHelper.i("addFamilyPerson", json);
				if (!MyHelper.isEmptyStr(json)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(json, type);
					int result_code = simpleModel.data.result_code;
					if (result_code == 14) {
						handler.sendEmptyMessage(14);
					} else if (result_code == 15) {
						Message message = new Message();
						message.what = 15;
						message.obj = simpleModel.data.result_msg;
						handler.sendMessage(message);
					} else if (result_code == 22) {
						Message message = new Message();
						message.what = 15;
						message.obj = simpleModel.data.result_msg;
						handler.sendMessage(message);
					} else if(result_code == 9){
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

    /**
     * The checks run in order (house, relation, empty name, empty phone, phone format), and the
     * first one that fails shows its hint and stops before any request is sent.
     */
    private void toInvitation() {
        uname = MyHelper.getEdString(etName);
        uphone = MyHelper.getEdString(etPhone);
        if (bindcomlistModel == null) {
            MyHelper.ShowToast(MyFamilyAddPersonActivity.this, getString(R.string.repair_sehouse_hint));
            return;
        }
        if(relation == 0){
        	MyHelper.ShowToast(MyFamilyAddPersonActivity.this, getString(R.string.select_identify_hint));
        	return;
        }
        if (MyHelper.isEmptyStr(uname)) {
            MyHelper.ShowToast(MyFamilyAddPersonActivity.this, getString(R.string.notename_hint));
            return;
        }
        if (MyHelper.isEmptyStr(uphone)) {
            MyHelper.ShowToast(MyFamilyAddPersonActivity.this, getString(R.string.phonenumber_hint));
            return;
        }
        if (!MatchHelper.isMobileNO(uphone)) {
            MyHelper.ShowToast(MyFamilyAddPersonActivity.this, getString(R.string.phone_error));
            return;
        }
        invitation();
    }

}
