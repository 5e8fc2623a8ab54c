/*
 * Form for adding a car: company, contact, phone, identity, plate, car details and four document
 * photos. The company, identity and plate-prefix pickers return through onActivityResult with
 * request codes 1 to 3. Album picks use codes 11 to 14, one per photo slot. Each picked photo is
 * shown and uploaded at once on its own thread, and the upload stores its URL in imgUrls. On
 * submit, toBind validates the form, then bindCar waits for the pending uploads before sending
 * everything to the server. The handler turns each outcome into a toast, a finish or a re-login.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.BindcomlistModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.models.updpicDataModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MatchHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * 添加车辆
 */
public class MyCarAddActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle, tvCom, tvIdentify, tvCarNum1;
	private ImageView ivBack;
	private ImageView[] ivImgs = new ImageView[4]; // 身份证正反面、行驶证正反面
	private EditText etName, etPhone, etCarNum2, etCartype, etCarId, etCarEngine;
	private LinearLayout llCom, llIdentify;
	private Button btnSubmit;

	private BindcomlistModel bindcomlistModel;
	/**
	 * -1 means no identity has been chosen yet; toBind refuses to submit while it is negative.
	 */
	private int identity = -1;
	/**
	 * Each slot stays empty until its upload succeeds, and whatever is here is what bindMyCars
	 * receives.
	 */
	private String[] imgUrls = {"", "", "", ""};
	/**
	 * One upload thread per photo slot; picking the same slot again replaces its entry.
	 */
	private Thread[] updThreads = new Thread[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_add);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.car_add_title);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		llCom = (LinearLayout) findViewById(R.id.llCom);
		tvCom = (TextView) findViewById(R.id.tvCom);
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		llIdentify = (LinearLayout) findViewById(R.id.llIdentify);
		tvIdentify = (TextView) findViewById(R.id.tvIdentify);
		tvCarNum1 = (TextView) findViewById(R.id.tvCarNum1);
		etCarNum2 = (EditText) findViewById(R.id.etCarNum2);
		etCartype = (EditText) findViewById(R.id.etCartype);
		etCarId = (EditText) findViewById(R.id.etCarId);
		etCarEngine = (EditText) findViewById(R.id.etCarEngine);
		ivImgs[0] = (ImageView) findViewById(R.id.ivIdcard1);
		ivImgs[1] = (ImageView) findViewById(R.id.ivIdcard2);
		ivImgs[2] = (ImageView) findViewById(R.id.ivLicense1);
		ivImgs[3] = (ImageView) findViewById(R.id.ivLicense2);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		llCom.setOnClickListener(this);
		llIdentify.setOnClickListener(this);
		tvCarNum1.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		for (int i = 0; i < ivImgs.length; i++) {
			// A final copy of the loop index for the listener. For example, the third image uses
			// request code 13.
			final int index = i;
			ivImgs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 相册选图，请求码 11~14
					Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
					intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intentAlbum, 11 + index);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		closekeyboard();
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.llCom:
			// Reuses the inherited intent; request codes 1, 2 and 3 match the cases in
			// onActivityResult.
			intent.setClass(this, SelectMyBindComActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.llIdentify:
			intent.setClass(this, SelectIdentifyActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.tvCarNum1:
			intent.setClass(this, SelectCarNumActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.btnSubmit:
			toBind();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result is ignored, so earlier choices stay in place.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case 1:
			// If no model came back, the company label keeps its text and toBind will still ask
			// for a company.
			bindcomlistModel = (BindcomlistModel) data.getSerializableExtra("BindcomlistModel");
			if (bindcomlistModel != null) {
				tvCom.setText(bindcomlistModel.cname);
			}
			break;
		case 2:
			// 身份下标与车辆信息页一致：0、1、2
			String identify = data.getStringExtra("identify");
			tvIdentify.setText(identify);
			// The returned text is compared with the three identity strings to give 0, 1 or 2.
			if (getString(R.string.identify_1).equals(identify)) {
				identity = 0;
			} else if (getString(R.string.identify_2).equals(identify)) {
				identity = 1;
			} else if (getString(R.string.identify_3).equals(identify)) {
				identity = 2;
			}
			break;
		case 3:
			tvCarNum1.setText(data.getStringExtra("carNum"));
			break;
		case 11:
		case 12:
		case 13:
		case 14:
			try {
				// Decodes the full picked image from its URI; any failure only prints a trace.
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					// The slot is requestCode minus 11. For example, 13 gives slot 2, the license
					// front.
					ivImgs[requestCode - 11].setImageBitmap(bitmap);
					updImg(requestCode - 11, bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void toBind() {
		String uname = MyHelper.getEdString(etName);
		String phone = MyHelper.getEdString(etPhone);
		String carNum1 = tvCarNum1.getText().toString().trim();
		String carNum2 = MyHelper.getEdString(etCarNum2);
		// Checks run in order; the first failing one shows its toast and stops. Car type, car id
		// and engine are not checked.
		if (bindcomlistModel == null) {
			MyHelper.ShowToast(this, getString(R.string.repair_sehouse_hint));
		} else if (MyHelper.isEmptyStr(uname)) {
			MyHelper.ShowToast(this, getString(R.string.contaces_hint));
		} else if (MyHelper.isEmptyStr(phone)) {
			MyHelper.ShowToast(this, getString(R.string.phonenumber_hint));
		} else if (!MatchHelper.isMobileNO(phone)) {
			MyHelper.ShowToast(this, getString(R.string.phone_error));
		} else if (identity < 0) {
			MyHelper.ShowToast(this, getString(R.string.select_identify_hint));
		} else if (MyHelper.isEmptyStr(carNum1)) {
			MyHelper.ShowToast(this, getString(R.string.carnum_province_null));
		} else if (MyHelper.isEmptyStr(carNum2)) {
			MyHelper.ShowToast(this, getString(R.string.car_num_null));
		} else if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
			MyHelper.ShowToast(this, getString(R.string.check_network));
		} else {
			// The plate is the picked prefix followed by the typed rest, joined with no separator.
			bindCar(uname, phone, carNum1 + carNum2, MyHelper.getEdString(etCartype),
					MyHelper.getEdString(etCarId), MyHelper.getEdString(etCarEngine));
		}
	}

	private void bindCar(final String uname, final String phone, final String carNumber,
			final String carType, final String carId, final String carEngine) {
		loadingDialog.show();
		// A snapshot of the upload threads started so far; a photo picked after submitting is not
		// waited for.
		final Thread[] pending = updThreads.clone();
		new Thread() {
			@Override
			public void run() {
				for (Thread t : pending) {
					if (t != null) {
						try {
							// Waits for each upload so its URL is in imgUrls before the request.
							// An interrupt restores the flag and moves on to the next thread.
							t.join();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
				}
				// bindcomlistModel cannot be null here, because toBind checked it before calling.
				String result = getServerData.bindMyCars(ucode, uname, phone, bindcomlistModel.chid,
						identity, carNumber, carType, imgUrls[0], imgUrls[1], imgUrls[2], imgUrls[3],
						carId, carEngine);
				LogHelper.i("bindMyCars", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel model = gson.fromJson(result, type);
					int resultCode = model.data.result_code;
					if (resultCode == 14) {
						handler.sendEmptyMessage(14);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					} else if (resultCode == 50) {
						// Code 50 carries a server message, which the handler shows as the toast
						// text.
						Message msg = new Message();
						msg.what = 50;
						msg.obj = model.data.msg;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	// 上传证件照片，成功后记下地址
	private void updImg(final int index, final Bitmap bitmap) {
		// Kept in updThreads so bindCar can join this upload later.
		updThreads[index] = new Thread() {
			@Override
			public void run() {
				String result = getServerData.updFile(ucode, bitmap, "");
				LogHelper.i("updFile", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<updpicDataModel>() {
					}.getRawType();
					updpicDataModel model = gson.fromJson(result, type);
					// Upload success is result_code 0, not the 14 used by the other calls. Success
					// returns without messaging the handler; every failure path sends 16.
					if (model.result_code == 0) {
						imgUrls[index] = model.url;
						return;
					}
				}
				handler.sendEmptyMessage(16);
			}
		};
		updThreads[index].start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including an upload failure (16), dismisses the loading dialog if it
			// is showing.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 14:
				MyHelper.ShowToast(MyCarAddActivity.this, getString(R.string.submit_ok));
				// Returns RESULT_OK to the caller through the inherited intent.
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 50:
				MyHelper.ShowToast(MyCarAddActivity.this, (String) msg.obj);
				break;
			case 15:
			case 16:
			case 0:
				MyHelper.ShowToast(MyCarAddActivity.this, getString(R.string.operate_fail));
				break;
			case 9:
				MyHelper.ShowToast(MyCarAddActivity.this, getString(R.string.token_relogin));
				loginOut();
				break;
			}
		}
	};
}
