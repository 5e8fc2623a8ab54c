/*
 * Runs a form for filing a repair report: the user picks a community and a repair type in child
 * activities, types an address and a problem, and attaches photos from the camera or an album.
 * Attached images sit in the shared list Bimp.tempSelectBitmap and are uploaded one at a time by
 * updPic. Each upload's outcome arrives as a broadcast, and the receiver moves updPos on to the
 * next image. On submit, the fields are checked, the uploaded file URLs are joined into one
 * string, and creatPub posts the report on a worker thread. The server's result code is then
 * passed to the handler, which either closes the screen or shows an error.
 */
package com.altalix.zej2.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.GvImgAdapter;
import com.altalix.zej2.business.UploadFileTask;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.ScommlistModel3;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.picutil.Bimp;
import com.altalix.zej2.picutil.ImageItem;
import com.altalix.zej2.picutil.PublicWay;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;

public class CreatPubActivity extends BaseActivity implements View.OnClickListener {
	private View parentView;
	private TextView tvTitle;
	private ImageView ivBack;
	private EditText tvCom;
	private EditText tvType;
	private EditText etProblem;
	private EditText etDesdd;
	private MyGridView gvProblem;
	private Button btnCreat;

	String photoName;
	public static int updPos;
	public static Bitmap bimap;
	UploadFileTask asyncTask;

	private LinearLayout llPopup;
	private LinearLayout llPsecom;
	private LinearLayout llPtype;

	public String desAdd, problem, aTypes, filepath;

	/**
	 * Request code for the camera intent started in photo(). The other request codes are literals:
	 * 2 for the gallery, 3 for the album, 21 for the community and 22 for the repair type.
	 */
	private static final int TAKE_PICTURE = 0x000001;
	private GvImgAdapter picAdapter;
	/**
	 * Upper limit on attached images. A camera result is added only while the list is below this
	 * size.
	 */
	private int qulaity_maxNum = PublicWay.NOTES_MAX_NUM9;
	private PopupWindow pop = null;

	private ScommlistModel3 scommlistModel;

	private String PHOTO_DIR = Constants.PHOTO_DIR;

	/**
	 * Built on the main thread, so results posted by the creatPub worker thread are handled on the
	 * UI thread. The codes match server result codes, plus 0 for an empty response. 14 closes the
	 * screen with RESULT_OK, 9 logs the user out, and 0 or 15 only shows a failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CreatPubActivity.this, getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(CreatPubActivity.this, getString(R.string.token_relogin));
				loginOut();
				break;
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_creat_pub, null);
		setContentView(parentView);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initEvent();
		registerBoradcastReceiver();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.repailr_pub);
		ivBack = (ImageView) findViewById(R.id.ivBack);

		llPsecom = (LinearLayout) findViewById(R.id.llPsecom);
		llPtype = (LinearLayout) findViewById(R.id.llPtype);

		tvCom = (EditText) findViewById(R.id.tvCom);
		tvType = (EditText) findViewById(R.id.tvType);
		etProblem = (EditText) findViewById(R.id.etProblem);
		etDesdd = (EditText) findViewById(R.id.etDesdd);
		gvProblem = (MyGridView) findViewById(R.id.gvProblem);

		btnCreat = (Button) findViewById(R.id.btnCreat);

		// Bimp.tempSelectBitmap is static. It is cleared here so that images left over from an
		// earlier screen are not shown or uploaded.
		clearImglist();
		picAdapter = new GvImgAdapter(this, Bimp.tempSelectBitmap, 4);
		gvProblem.setAdapter(picAdapter);

		adapterActionEvent();
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		llPsecom.setOnClickListener(this);
		tvCom.setOnClickListener(this);
		llPtype.setOnClickListener(this);
		tvType.setOnClickListener(this);
		btnCreat.setOnClickListener(this);
	}

	/**
	 * The adapter reports a cell position as its param. A position equal to the list size is the
	 * cell after the last image, which starts adding a picture. Any lower position opens that
	 * image in GalleryActivity.
	 */
	private void adapterActionEvent() {
		picAdapter.imgClickAction = new MyAction() {
			@Override
			public void OnAction(Object param) {
				super.OnAction(param);
				int pos = Integer.parseInt(param.toString());
				if (pos == Bimp.tempSelectBitmap.size()) {
					// With 9 images already attached, the user gets a toast and no picker.
					if (Bimp.tempSelectBitmap.size() >= PublicWay.NOTES_MAX_NUM9) {
						MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.only_choose9));
					} else {
						closekeyboard();

						initPopupview();

						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					}
				} else {
					intent.setClass(CurrentBaseActivity, GalleryActivity.class);
					intent.putExtra("pos", pos);
					startActivityForResult(intent, 2);
				}
			}
		};

		// Retry for one image: its progress and state are reset to 0 and the upload chain restarts
		// at that position. Positions at or past the list size are ignored.
		picAdapter.reupdAction = new MyAction() {
			@Override
			public void OnAction(Object param) {
				super.OnAction(param);
				int pos = Integer.parseInt(param.toString());
				if (Bimp.tempSelectBitmap.size() > pos) {
					ImageItem myImgItem = Bimp.tempSelectBitmap.get(pos);
					myImgItem.setProgressValue(0);
					myImgItem.setState(0);
					Bimp.tempSelectBitmap.set(pos, myImgItem);
					picAdapter.update();
					picAdapter.update();
					updPic(pos, false);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.llPsecom:
		case R.id.tvCom:
			intent.setClass(CreatPubActivity.this, SearchComActivity.class);
			intent.putExtra("Fpage", "CreatPubActivity");
			startActivityForResult(intent, 21);
			break;
		// A repair type can be chosen only after a community, because the community's cmid is
		// passed to SelectRepairTypeActivity.
		case R.id.llPtype:
		case R.id.tvType:
			if (scommlistModel != null) {
				intent.setClass(CreatPubActivity.this, SelectRepairTypeActivity.class);
				intent.putExtra("Fpage", "CreatPubActivity");
				intent.putExtra("cmid", scommlistModel.cmid);
				startActivityForResult(intent, 22);
			} else {
				MyHelper.ShowToast(CreatPubActivity.this, getString(R.string.room_null_first));
			}
			break;
		case R.id.btnCreat:
			toCreatPub();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// resultCode -1 is Activity.RESULT_OK. The path is rebuilt from photoName, which
			// photo() set before launching the camera, so the two must stay in step.
			if (Bimp.tempSelectBitmap.size() < qulaity_maxNum && resultCode == -1) {
				String filePath = PHOTO_DIR + "/" + photoName + ".jpeg";

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeFile reads only the image size and returns no
				// pixel data. The item's reference to the photo is the file path.
				opts.inJustDecodeBounds = true;

				Bitmap bm = BitmapFactory.decodeFile(filePath, opts);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setState(0);
				takePhoto.setProgressValue(0);
				takePhoto.setImagePath(filePath);
				takePhoto.setBitmap(bm);
				Bimp.tempSelectBitmap.add(takePhoto);
				picAdapter.update();
				// Restarts uploading from index 0. Items already in state 2 are skipped by updPic,
				// so only the new photo and any unfinished ones are sent.
				updPic(0, true);
			}
			break;
		case 2:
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
				// The community result must be present before the type picker or submit will
				// proceed. tvCom shows only its name.
				scommlistModel = (ScommlistModel3) data.getSerializableExtra("communitylistModel");
				if (scommlistModel != null) {
					String cname = scommlistModel.cname;
					tvCom.setText(cname);
				}
			}
			break;
		case 22:
			if (resultCode == RESULT_OK) {
				aTypes = data.getStringExtra("repairType");
				tvType.setText(aTypes);
			}
			break;
		}
	}

	/**
	 * Checks run in a fixed order, and only the first failure is reported: community, repair type,
	 * address, problem, then network.
	 */
	private void toCreatPub() {
		desAdd = MyHelper.getEdString(etDesdd);
		problem = MyHelper.getEdString(etProblem);

		if (scommlistModel == null) {
			MyHelper.ShowToast(CreatPubActivity.this, getString(R.string.repair_secom_hint));
		} else if (MyHelper.isEmptyStr(aTypes)) {
			MyHelper.ShowToast(CreatPubActivity.this, getString(R.string.repair_type_hint));
		} else if (MyHelper.isEmptyStr(desAdd)) {
			MyHelper.ShowToast(CreatPubActivity.this, "地址描述不能为空");
		} else if (MyHelper.isEmptyStr(problem)) {
			MyHelper.ShowToast(CreatPubActivity.this, getString(R.string.repair_desproblem_hint));
		} else {
			if (NetworkStatusHelper.IsNetworkAvailable(CreatPubActivity.this)) {
				filepath = getAllUrl();

				// Image_State 0 allows submitting, and 1 blocks it with a toast that the images
				// have not finished uploading. Any other value does nothing.
				if (Constants.Image_State == 0) {
					// MyHelper.isFastClick() returning true is what lets the request go out;
					// otherwise the user is told to wait.
					if (MyHelper.isFastClick()) {
						creatPub();
					} else {
						MyHelper.ShowToast(CreatPubActivity.this, "点击过快，请稍后重试");
					}
				} else if (Constants.Image_State == 1) {
					MyHelper.ShowToast(CreatPubActivity.this, "图片还未上传成功");
				}
			} else {
				MyHelper.ShowToast(CreatPubActivity.this, getString(R.string.check_network));
			}
		}

	}

	/**
	 * The network call runs off the main thread. Result codes other than 14, 15 and 9 post no
	 * message, so the handler does nothing for them.
	 */
	private void creatPub() {
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.creatRepair(ucode, 0, desAdd, filepath, problem, aTypes, scommlistModel.cmid, 0, "", "", "");

				LogHelper.i("creatPubRepair", result);
				if (!MyHelper.isEmptyStr(result)) {
					// getRawType() yields SimpleModel.class, so gson parses the response straight
					// into SimpleModel.
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);
					int resultCode = simpleModel.data.result_code;
					if (resultCode == 14) {
						handler.sendEmptyMessage(14);
					} else if (resultCode == 15) {
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Joins each image's file URL with "_" as a separator. For URLs a and b, the loop builds
	 * "a_b_" and the last character is cut, giving "a_b". With no images the result stays "" and
	 * nothing is cut.
	 */
	private String getAllUrl() {

		String result = "";
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			String itemTemp = Bimp.tempSelectBitmap.get(i).getFileurl() + "_";
			result += itemTemp;
		}

		if (!MyHelper.isEmptyStr(result)) {
			result = result.substring(0, result.length() - 1);
		}

		LogHelper.i("getAllUrl", result);

		return result;
	}

	@Override
	protected void onRestart() {
		// Coming back to the screen refreshes the grid and resumes the upload chain from the first
		// image if any are attached.
		int num = Bimp.tempSelectBitmap.size();
		LogHelper.e("onRestart", num + "");
		picAdapter.update();

		if (num > 0) {
			updPic(0, true);
		}

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared static image list so it does not carry into the next screen. It also
		// unregisters the receiver registered in onCreate.
		clearImglist();
		unregisterReceiver(mBroadcastReceiver);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void initPopupview() {
		// Sets the tag before the camera or album is opened.
		Constants.UPDPIC_BROADCAST_TAG = "CreatPubActivity";

		// A new popup is built each time the add cell is tapped.
		pop = new PopupWindow(CreatPubActivity.this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		llPopup = (LinearLayout) view.findViewById(R.id.llPopup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside touchability lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		TextView tvCamera = (TextView) view.findViewById(R.id.tvCamera);
		TextView tvAlbum = (TextView) view.findViewById(R.id.tvAlbum);
		TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);

		tvCamera.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.CUPCAKE)
			@Override
			public void onClick(View v) {

				try {
					// Without camera permission, only a toast is shown and the popup stays open.
					// An exception during the check shows the same toast.
					if (ContextCompat.checkSelfPermission(CreatPubActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						MyHelper.ShowToastLongShow(CurrentBaseActivity, getString(R.string.permission_camera));
					} else {
						photo();
						pop.dismiss();
						llPopup.clearAnimation();
					}
				} catch (Exception e) {
					MyHelper.ShowToastLongShow(CurrentBaseActivity, getString(R.string.permission_camera));
				}
			}
		});

		tvAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.setClass(CreatPubActivity.this, PicAlbumActivity.class);
				startActivityForResult(intent, 3);
				pop.dismiss();
				llPopup.clearAnimation();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	@SuppressLint("SdCardPath")
	public void photo() {
		File photoDir = new File(PHOTO_DIR);
		if (!photoDir.isDirectory()) {
			photoDir.mkdir();
		}

		// The current time in milliseconds names the file, so each capture gets a new name under
		// PHOTO_DIR.
		photoName = String.valueOf(System.currentTimeMillis());
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PHOTO_DIR + "/" + photoName + ".jpeg")));
		startActivityForResult(intentCamera, TAKE_PICTURE);
	}

	/**
	 * Uploads images in sequence starting at pos. Any running task is cancelled first, so only one
	 * upload is active. Items in state 2 are skipped by recursing to the next index. For states 2,
	 * 2, 0, a call with pos 0 skips two items and executes the task for index 2. A pos past the
	 * last index does nothing.
	 */
	private void updPic(int pos, boolean isReupd) {
		if (Bimp.tempSelectBitmap.size() > 0) {
			if (asyncTask != null) {
				asyncTask.cancel(true);
				asyncTask = null;
			}

			if (pos <= Bimp.tempSelectBitmap.size() - 1) {
				updPos = pos;
				asyncTask = new UploadFileTask(CurrentBaseActivity, ucode, Constants.AppVersion1);

				ImageItem imageItem = Bimp.tempSelectBitmap.get(pos);

				// state 2: already uploaded, move on to the next image
				if (imageItem.state == 2) {
					updPos++;
					updPic(updPos, true);
				} else {
					asyncTask.execute(imageItem);
				}
			}
		}
	}

	/**
	 * Each image's upload result comes in through this broadcast. The grid is refreshed on every
	 * message. Only state 2 advances updPos, and both branches continue the chain at the new
	 * index. When updPos passes the last index, updPic stops.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int state = intent.getIntExtra("state", 0);

			if (action.equals("com.altalix.elvt.UPDPIC_BROADCAST_CREATPUBREPAIR")) {
				picAdapter.notifyDataSetChanged();
				if (state == 2) {
					updPos++;
					if (updPos == Bimp.tempSelectBitmap.size() - 1) {
						updPic(updPos, false);
					} else {
						updPic(updPos, true);
					}
				}
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.altalix.elvt.UPDPIC_BROADCAST_CREATPUBREPAIR");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Pairs with the analytics session tracking through MobclickAgent.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
