/*
 * Runs a screen for writing a suggestion. The user first picks a bound room (request 21), then a
 * suggestion type for that room's cmid (request 22), then types the text and may attach photos
 * from the camera or the album. Photos are kept in the static list Bimp.tempSelectBitmap and
 * uploaded one at a time by UploadFileTask. A broadcast reporting state 2 advances updPos to the
 * next photo. On submit, toCreat checks the inputs, joins the uploaded file URLs with "_" and lets
 * creatSuggestion post everything on a worker thread, with the outcome returned to the Handler as
 * a message code.
 */
package com.altalix.zej2.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.GvImgAdapter;
import com.altalix.zej2.business.UploadFileTask;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.BindcomlistModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.models.SuggestionTypelistModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.picutil.Bimp;
import com.altalix.zej2.picutil.ImageItem;
import com.altalix.zej2.picutil.PublicWay;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

public class SuggestionAddActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set only by request 22; its cstid is sent with the suggestion.
	 */
	private SuggestionTypelistModel suggestionTypelistModel;
	/**
	 * Set only by request 21; while it is null the type picker refuses to open, because the type
	 * list is requested by its cmid.
	 */
	private BindcomlistModel bindcomlistModel;
	private EditText tvType, tvCom;
	private LinearLayout llType, llCom;
	private GridView gvProblem;
	private View parentView;
	private Button btnCreat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in parentView so the photo popup can later be anchored to it.
		parentView = getLayoutInflater().inflate(R.layout.activity_suggestion_add, null);
		setContentView(parentView);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initEvent();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerBoradcastReceiver();
	}

	private TextView tvTitle;
	private ImageView ivBack;
	private EditText etProblem;

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.suggestion);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		btnCreat = (Button) findViewById(R.id.btnCreat);
		llType = (LinearLayout) findViewById(R.id.llType);
		llCom = (LinearLayout) findViewById(R.id.llCom);
		tvType = (EditText) findViewById(R.id.tvType);
		tvCom = (EditText) findViewById(R.id.tvCom);
		etProblem = (EditText) findViewById(R.id.etProblem);
		gvProblem = (GridView) findViewById(R.id.gvProblem);
		// The photo list is static and shared, so it is emptied before the adapter is bound,
		// giving each new suggestion an empty grid.
		clearImglist();
		picAdapter = new GvImgAdapter(this, Bimp.tempSelectBitmap, 4);
		gvProblem.setAdapter(picAdapter);
		adapterActionEvent();
	}

	private void initEvent() {

		ivBack.setOnClickListener(this);
		llType.setOnClickListener(this);
		tvType.setOnClickListener(this);
		llCom.setOnClickListener(this);
		tvCom.setOnClickListener(this);
		btnCreat.setOnClickListener(this);
	}

	/**
	 * The cap checked before a camera result is added to the list.
	 */
	private int qulaity_maxNum = PublicWay.NOTES_MAX_NUM9;
	private static final int TAKE_PICTURE = 0x000001;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// A camera photo is added only if the list is under the cap and the camera returned
			// OK. Its path is rebuilt from the photoName that photo() stored before launching the
			// camera.
			if (Bimp.tempSelectBitmap.size() < qulaity_maxNum && resultCode == RESULT_OK) {
				String fileStr = PHOTO_DIR + "/" + photoName + ".jpeg";
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeFile reads only the image size and returns no
				// pixel bitmap, so the item is identified by its path.
				opts.inJustDecodeBounds = true;
				Bitmap bm = BitmapFactory.decodeFile(fileStr, opts);
				ImageItem takePhoto = new ImageItem();
				// State 0 and progress 0 mark the photo as not yet uploaded; updPic skips only
				// items in state 2.
				takePhoto.setState(0);
				takePhoto.setProgressValue(0);
				takePhoto.setImagePath(fileStr);
				takePhoto.setBitmap(bm);
				Bimp.tempSelectBitmap.add(takePhoto);
				picAdapter.update();
				// Restarts the upload chain at index 0; items already in state 2 are stepped over,
				// so only pending photos are sent.
				updPic(0, true);
			}

			break;

		// The gallery works on the same shared list, so only the adapter needs refreshing.
		case 2:// 图片浏览返回
			if (resultCode == RESULT_OK) {
				picAdapter.notifyDataSetChanged();
			}
			break;

		case 3:
			if (resultCode == RESULT_OK) {
				picAdapter.notifyDataSetChanged();
			}
			break;
		case 21:
			if (resultCode == RESULT_OK) {
				bindcomlistModel = (BindcomlistModel) data.getSerializableExtra("BindcomlistModel");
				if (bindcomlistModel != null) {
					// Builds the room text from community, building, unit and house number, with
					// the building and unit suffixes taken from string resources.
					address = bindcomlistModel.cname + bindcomlistModel.apart_building + getString(R.string.dw_build)
							+ bindcomlistModel.apart_unit + getString(R.string.dw_unit) + bindcomlistModel.apart_housenum;
					tvCom.setText(address);
				}

			}
			break;
		case 22:
			if (resultCode == RESULT_OK) {
				suggestionTypelistModel = (SuggestionTypelistModel) data.getSerializableExtra("SuggestionTypelistModel");
				if (suggestionTypelistModel != null) {
					// aTypes is assigned only together with a non-null suggestionTypelistModel,
					// which toCreat relies on.
					aTypes = suggestionTypelistModel.csName;
					tvType.setText(aTypes);
				}

			}
			break;
		}
	}

	// 建议补充图片添加
	private GvImgAdapter picAdapter;

	private void adapterActionEvent() {

		// The param is a grid position. A position equal to the list size is the cell after the
		// last photo: it opens the camera/album popup, or shows a toast once the cap is reached.
		// Any other position opens GalleryActivity at that index with request 2.
		picAdapter.imgClickAction = new MyAction() {
			@Override
			public void OnAction(Object param) {
				super.OnAction(param);
				int num = Integer.parseInt(param.toString());
				if (num == Bimp.tempSelectBitmap.size()) {
					if (Bimp.tempSelectBitmap.size() >= PublicWay.NOTES_MAX_NUM9) {
						MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.only_choose9));
					} else {
						closekeyboard();
						initPopupview();
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					}
				} else {
					intent.setClass(CurrentBaseActivity, GalleryActivity.class);
					intent.putExtra("pos", num);
					startActivityForResult(intent, 2);
				}
			}
		};

		// Retries one photo: it resets the photo to state 0 and progress 0, then restarts the
		// upload chain at that position. The size check ignores positions that no longer exist.
		picAdapter.reupdAction = new MyAction() {
			@Override
			public void OnAction(Object param) {
				super.OnAction(param);
				int num = Integer.parseInt(param.toString());
				if (Bimp.tempSelectBitmap.size() > num) {
					ImageItem myImgItem = Bimp.tempSelectBitmap.get(num);
					myImgItem.setProgressValue(0);
					myImgItem.setState(0);
					Bimp.tempSelectBitmap.set(num, myImgItem);
					picAdapter.update();
					updPic(num, false);

				}
			}
		};
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btnCreat:
			// toCreat runs only when isFastClick returns true; otherwise a toast is shown.
			if (MyHelper.isFastClick()) {
				toCreat();
			} else {
				MyHelper.ShowToast(this, "点击过快，请稍后重试");
			}

			break;
		case R.id.ivBack:
			finish();
			break;
		case R.id.llCom:
		case R.id.tvCom:
			intent.setClass(this, SelectMyBindComActivity.class);
			startActivityForResult(intent, 21);
			break;
		case R.id.llType:
		case R.id.tvType:
			// Both branches end in break, so neither falls through to default.
			if (bindcomlistModel != null) {
				intent.setClass(this, SuggestionTypeActivity.class);
				intent.putExtra("cmid", bindcomlistModel.cmid);
				startActivityForResult(intent, 22);
				break;
			} else {
				MyHelper.ShowToast(this, getString(R.string.room_null_first));
				break;
			}

		default:
			break;
		}
	}

	private String problem, aTypes, address;

	/**
	 * Checks run in this order: type, room, text, network. The first failure shows a toast and
	 * returns, so nothing is sent.
	 */
	private void toCreat() {
		problem = MyHelper.getEdString(etProblem);
		if (MyHelper.isEmptyStr(aTypes)) {
			MyHelper.ShowToast(this, getString(R.string.suggestion_type_hint));
			return;
		}
		if (bindcomlistModel == null) {
			MyHelper.ShowToast(this, getString(R.string.sehounum_null));
			return;
		}
		if (MyHelper.isEmptyStr(problem)) {
			MyHelper.ShowToast(this, getString(R.string.suggestion_type_hint));
			return;
		}
		if (NetworkStatusHelper.IsNetworkAvailable(this)) {
			// filepath is computed at submit time, so it holds only the URLs that photos have
			// received so far.
			filepath = getAllUrl();
			creatSuggestion();
		} else {
			MyHelper.ShowToast(this, getString(R.string.check_network));
		}
	}

	/**
	 * Receives the worker thread's result codes on the thread that created the activity. Code 0
	 * means an empty response. Every handled code first closes the loading dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
			case 15:// 建议发数据失败
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.operate_fail));
				break;
			case 9:// Token问题重新登陆
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.token_relogin));
				// Code 9 shows the re-login text and then calls loginOut.
				loginOut();
				break;
			case 14:// 建议发数据成功
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Code 14 returns RESULT_OK to the caller before closing the screen.
				setResult(RESULT_OK);
				finish();
				break;
			case 50:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String errorMsg = (String) msg.obj;
				MyHelper.ShowToast(CurrentBaseActivity, errorMsg);
				break;
			}
		}

	};

	// 建议中图片所有字符串访问地址
	private String filepath;

	private void creatSuggestion() {
		// The dialog is shown on the UI thread before the request starts; the Handler closes it.
		loadingDialog.show();
		new Thread() {
			public void run() {
				// suggestionTypelistModel is non-null here, because toCreat returns early while
				// aTypes is empty.
				String result = getServerData.creatSuggestion(ucode, bindcomlistModel.cmid, problem, aTypes,
						suggestionTypelistModel.cstid, bindcomlistModel.chid, address, filepath);
				LogHelper.i("creatSuggestion", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);
					int resultCode = simpleModel.data.result_code;
					// Each recognised result_code is forwarded unchanged to the Handler.
					if (resultCode == 14) {
						handler.sendEmptyMessage(14);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					} else if (resultCode == 50) {
						// Code 50 carries the server's message text in msg.obj, and the Handler
						// shows it as the toast.
						Message msgtemp = new Message();
						msgtemp.what = 50;
						msgtemp.obj = simpleModel.data.msg;
						handler.sendMessage(msgtemp);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * 获得所有异步上传的文件地址，以下划线连接
	 */
	private String getAllUrl() {
		// Joins the file URLs that are set with "_" and drops the trailing one, e.g. "a" and "b" give "a_b_"
		// and then "a_b". An empty list gives "".
		String temp = "";
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			String url = Bimp.tempSelectBitmap.get(i).getFileurl();
			// Items without a file URL are left out entirely rather than producing an empty
			// segment.
			if (MyHelper.isEmptyStr(url)) {
				continue;
			}
			String itemTemp = url + "_";
			temp += itemTemp;
		}
		if (!MyHelper.isEmptyStr(temp)) {
			temp = temp.substring(0, temp.length() - 1);
		}
		LogHelper.i("getAllUrl", temp);
		return temp;
	}

	@Override
	protected void onRestart() {
		// Returning from another screen may have changed the shared list, so the grid is refreshed
		// and the upload chain restarted at 0 whenever photos exist.
		int num = Bimp.tempSelectBitmap.size();
		picAdapter.update();
		if (num > 0) {
			updPic(0, true);
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Empties the shared list and removes the receiver registered in onCreate.
		clearImglist();
		unregisterReceiver(mBroadcastReceiver);
	}

	private LinearLayout llPopup;
	private PopupWindow pop = null;

	/**
	 * 弹窗功能
	 */
	private void initPopupview() {
		// Writes this screen's name into the shared static tag each time the popup is built.
		Constants.UPDPIC_BROADCAST_TAG = "SuggestionAddActivity";
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		llPopup = (LinearLayout) view.findViewById(R.id.llPopup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable, so that PopupWindow closes
		// when the user touches outside it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		TextView tvCamera = (TextView) view.findViewById(R.id.tvCamera);
		TextView tvAlbum = (TextView) view.findViewById(R.id.tvAlbum);
		TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);

		tvCamera.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				try {
					// 检查相机权限
					if (ContextCompat.checkSelfPermission(BaseActivity.CurrentBaseActivity,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						MyHelper.ShowToastLongShow(BaseActivity.CurrentBaseActivity,
								getString(R.string.permission_camera));
					} else {
						photo();
						pop.dismiss();
						llPopup.clearAnimation();
					}
				} catch (Exception e) {
					MyHelper.ShowToastLongShow(BaseActivity.CurrentBaseActivity, getString(R.string.permission_camera));
				}

			}
		});

		tvAlbum.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				intent.setClass(BaseActivity.CurrentBaseActivity, PicAlbumActivity.class);
				startActivityForResult(intent, 3);
				pop.dismiss();
				llPopup.clearAnimation();
			}
		});

		tvCancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	// 文件保存的地址
	private String PHOTO_DIR = Constants.PHOTO_DIR;

	public void photo() {

		// mkdir creates only the last directory level of PHOTO_DIR.
		File file1 = new File(PHOTO_DIR);
		if (!file1.isDirectory()) {
			file1.mkdir();
		}
		// The millisecond timestamp becomes the file name and is stored so onActivityResult can
		// find the same file.
		photoName = String.valueOf(System.currentTimeMillis());
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PHOTO_DIR + "/" + photoName + ".jpeg")));
		startActivityForResult(intentCamera, TAKE_PICTURE);
	}
	// 异步上传照片
	private void updPic(int pos, boolean isReupd) {
		// Any running upload is cancelled first, so only one task runs at a time. A position past
		// the end ends the chain. An item in state 2 is skipped by recursing with the next index.
		if (Bimp.tempSelectBitmap.size() > 0) {
			if (asyncTask != null) {
				asyncTask.cancel(true);
				asyncTask = null;
			}
			if (pos <= Bimp.tempSelectBitmap.size() - 1) {
				updPos = pos;
				asyncTask = new UploadFileTask(CurrentBaseActivity, ucode, Constants.AppVersion1);
				ImageItem imageItem = Bimp.tempSelectBitmap.get(pos);
				if (imageItem.state == 2) {
					updPos += 1;
					updPic(updPos, true);
				} else {
					asyncTask.execute(imageItem);
				}

			}
		}

	}
	/**
	 * 图片异步上传
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int state = intent.getIntExtra("state", 0);
			// Each broadcast refreshes the grid. A report of state 2 moves on to the next photo.
			// For example, with 3 photos: updPos 0 becomes 1 and uploads photo 1; then 2, which
			// equals size-1, uploads photo 2; then 3, where updPic finds nothing and stops.
			if (action.equals("com.altalix.elvt.UPDPIC_BROADCAST_SUGGESTIONADD")) {
				picAdapter.notifyDataSetChanged();
				if (state == 2) {
					updPos += 1;
					if (updPos == Bimp.tempSelectBitmap.size() - 1) {
						updPic(updPos, false);
					} else {
						updPic(updPos, true);
					}
				}
			}
		}
	};
	public static Bitmap bimap;
	UploadFileTask asyncTask;
	// 这是异步上传的进度
	public static int updPos;
	String photoName;

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Must match the action string that onReceive compares against, or no upload progress
		// arrives.
		myIntentFilter.addAction("com.altalix.elvt.UPDPIC_BROADCAST_SUGGESTIONADD");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}
