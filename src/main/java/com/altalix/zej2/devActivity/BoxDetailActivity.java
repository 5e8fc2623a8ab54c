/*
 * Shows one box's details and lets the user refresh, rename or unbind it, with each server call
 * made on a background thread. The box id is read from shared preferences during view setup and
 * cleared when the activity is destroyed. getBoxDetail, renameBox and unbindBox parse the JSON
 * reply and post a message code to the handler, which updates views, shows toasts or finishes the
 * activity. The rename flag and the eonline value kept from the last detail reply decide what the
 * back actions return and whether the more menu opens.
 */
package com.altalix.zej2.devActivity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.adapter.HlvBoxChildAdapter;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.dialog.EditTextDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.BoxChildEqModel;
import com.altalix.zej2.models.BoxDataModel;
import com.altalix.zej2.models.BoxEqModel;
import com.altalix.zej2.models.BoxModel;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.NameHelper;
import com.altalix.zej2.view.HorizontalListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BoxDetailActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout rlBar;
	private ImageView ivBack, ivMore, ivRefresh;
	private TextView tvTitle, tvCName, tvCNum;
	private HorizontalListView hLvLock;
	private Btn2BackDialog unbindDialog;
	private LinearLayout llUnBindPop, llRename;
	private HlvBoxChildAdapter adapter;
	private EditTextDialog renameDialog;
	private String newName, eid;
	private TextView tvNoLock;
	private Animation rotateAnimation;
	/**
	 * Copied from the last detail reply and 0 before any reply; onClick opens the popup only at 0,
	 * shows the offline toast only at 1, and does nothing for other values.
	 */
	private int eonline;
	PopupWindow popupWindow;
	View popview;
	private BoxDataModel boxDataModel;
	private BoxEqModel boxEqModel = new BoxEqModel();
	private ArrayList<BoxChildEqModel> list = new ArrayList<BoxChildEqModel>();
	/**
	 * Set only by the refresh icon, so the handler stops the spinner and shows the refresh toast
	 * for user refreshes but not for the first load from onCreate.
	 */
	private boolean isRefresh = false;
	/**
	 * Set after a successful rename so that both back paths return RESULT_OK to the caller.
	 */
	private boolean RENAMEBOX = false;
	/**
	 * Created during construction on the main thread, so its cases may touch views while the
	 * worker threads only send codes: 14 for details, 0 and 15 for failure, 9 for an ended
	 * session, 120 for renamed, 121 for unbound.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Only code 14 carries an object, the BoxModel.data that getBoxDetail parsed.
				boxDataModel = (BoxDataModel) msg.obj;
				boxEqModel = boxDataModel.equipment;
				list = boxDataModel.childeq;
				tvCName.setText(boxEqModel.ename);
				tvCNum.setText(boxEqModel.enumber);
				eonline = boxEqModel.eonline;
				// isRefresh is set together with startRotate(), so rotateAnimation is never null
				// when stopRotate() runs here.
				if (isRefresh) {
					isRefresh = false;
					stopRotate();
					MyHelper.ShowToast(BoxDetailActivity.this, getString(R.string.refresh_ok));
				}
				// A null list leaves both views as they were; an empty list swaps the horizontal
				// list for the no-lock text.
				if (list != null) {
					if (list.size() == 0) {
						hLvLock.setVisibility(View.GONE);
						tvNoLock.setVisibility(View.VISIBLE);
					} else {
						hLvLock.setVisibility(View.VISIBLE);
						tvNoLock.setVisibility(View.GONE);
						// A fresh adapter is built for each reply, so a refresh replaces the whole
						// child list.
						adapter = new HlvBoxChildAdapter(BoxDetailActivity.this, list);
						hLvLock.setAdapter(adapter);
					}
				}

				break;
			case 0:
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Stops the spinner too, otherwise a failed refresh would leave the icon turning
				// forever.
				if (isRefresh) {
					isRefresh = false;
					stopRotate();
				}
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(BoxDetailActivity.this, getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(BoxDetailActivity.this, getString(R.string.token_relogin));
				// The token message is shown first and control then goes to loginOut.
				loginOut();
				break;
			case 120:
				RENAMEBOX = true;
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				tvCName.setText(newName);
				break;
			case 121:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Unbinding tells the caller to reload through RESULT_OK and closes this screen.
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_detail);
		addActivityList(this);
		initView();
		// Without a network no request is made and the loading dialog stays hidden, but listeners
		// are still attached below so the refresh icon can retry.
		if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
			MyHelper.ShowToast(this, getString(R.string.check_network));
		} else {
			loadingDialog.show();
			initData();
		}
		initEvent();
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
		llRename.setOnClickListener(this);
	}

	private void initView() {
		rlBar = (RelativeLayout) findViewById(R.id.rlBar);
		rlBar.setBackgroundColor(getResources().getColor(R.color.transparent));
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.control_detail);
		ivMore = (ImageView) findViewById(R.id.ivMore);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivMore.setVisibility(View.VISIBLE);
		// Read once here and used by every request; the null default means a missing key gives a
		// null id.
		eid = SPHelper.getString(this, Constants.EID, null);
		llRename = (LinearLayout) findViewById(R.id.llRename);
		tvCName = (TextView) findViewById(R.id.tvCName);
		tvCNum = (TextView) findViewById(R.id.tvCNum);
		hLvLock = (HorizontalListView) findViewById(R.id.hLvLock);
		ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
		tvNoLock = (TextView) findViewById(R.id.tvNoLock);
	}

	private void initData() {
		getBoxDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the stored id when this screen ends.
		SPHelper.putString(this, Constants.EID, "");
	}

	private void getBoxDetail() {
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread; results reach the views only through the handler.
				String boxResult = getServerData.getBoxDetail(ucode, eid);
				LogHelper.i("getBoxDetail", boxResult);
				if (!MyHelper.isEmptyStr(boxResult)) {
					// The token's raw type is the BoxModel class itself, since the token has no
					// type arguments.
					Type typeBox = new TypeToken<BoxModel>() {
					}.getRawType();
					BoxModel boxModel = gson.fromJson(boxResult, typeBox);
					int result_code = boxModel.data.result_code;
					// Codes 14, 15 and 9 send their own message, and any other code sends 0.
					if (result_code == 14) {
						Message msg = new Message();
						msg.what = 14;
						msg.obj = boxModel.data;
						handler.sendMessage(msg);
					} else if (result_code == 15) {
						handler.sendEmptyMessage(15);
					} else if (result_code == 9) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			// RESULT_OK is sent only if a rename succeeded; otherwise the caller gets the default
			// result.
			if (RENAMEBOX) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.ivMore:
			if (eonline == 0) {
				showPopView();
			} else if (eonline == 1) {
				MyHelper.ShowToast(this, getString(R.string.lock_offline));
			}
			break;
		// This id lives in the popup layout and is wired to this listener in showPopView.
		case R.id.llUnBindPop:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			showUnbindDialog();
			break;
		case R.id.ivRefresh:
			// The flag must be set before the request so that the reply handler knows to stop the
			// spinner.
			isRefresh = true;
			startRotate();
			getBoxDetail();
			break;
		case R.id.llRename:
			showRenameDialog();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key act once; it mirrors the back icon's
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (RENAMEBOX) {
				setResult(RESULT_OK);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void unbindBox() {
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.unbindLock(48, ucode, eid, Constants.AppVersion1);
				LogHelper.i("unbindLock", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);
					int result_code = simpleModel.data.result_code;
					// Success is mapped to 121 rather than 14 so the handler finishes the screen
					// instead of reading the message as detail data.
					if (result_code == 14) {
						handler.sendEmptyMessage(121);
					} else if (result_code == 15) {
						handler.sendEmptyMessage(15);
					} else if (result_code == 9) {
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

	private void showUnbindDialog() {
		unbindDialog = new Btn2BackDialog(this);
		// Left is cancel and right is confirm; only the right button starts the unbind.
		unbindDialog.setDialogContent(getString(R.string.unbind_box_dialogcontent), getString(R.string.cancel), getString(R.string.confirm));
		unbindDialog.rightBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unbindDialog.dismiss();
				// Network is checked again at confirm time, since it may have dropped after the
				// screen opened.
				if (NetworkStatusHelper.IsNetworkAvailable(BoxDetailActivity.this)) {
					unbindBox();
				} else {
					MyHelper.ShowToast(BoxDetailActivity.this, getString(R.string.check_network));
				}
			}
		});
		unbindDialog.leftBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unbindDialog.dismiss();

			}
		});
	}

	private void showPopView() {
		// The popup and its view are rebuilt on each call, so no state carries over between
		// openings.
		popview = LayoutInflater.from(this).inflate(R.layout.layout_pop_boxdetail, null);
		popupWindow = new PopupWindow(popview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// A background is set together with outside-touchable so touches outside the popup can
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(ivMore);
		}
		// Outside touches dismiss the popup and are consumed; any other touch returns false and
		// goes on to the popup's own views.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		// The unbind row sends its clicks to this activity's onClick, which closes the popup
		// before showing the dialog.
		llUnBindPop = (LinearLayout) popview.findViewById(R.id.llUnBindPop);
		llUnBindPop.setOnClickListener(this);
	}

	private void showRenameDialog() {
		renameDialog = new EditTextDialog(this, 15);
		// Here the order is reversed: save is the left button and cancel the right.
		renameDialog.setDialogContent(getString(R.string.rename), getString(R.string.save), getString(R.string.cancel));
		renameDialog.leftBtnOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkStatusHelper.IsNetworkAvailable(BoxDetailActivity.this)) {
					MyHelper.ShowToast(BoxDetailActivity.this, getString(R.string.check_network));
				} else {
					newName = renameDialog.getText();
					// An empty name is rejected before it is encoded or sent, and the dialog stays
					// open.
					if (MyHelper.isEmptyStr(newName)) {
						MyHelper.ShowToast(BoxDetailActivity.this, getString(R.string.input_null));
					} else {
						 String newName_hex = NameHelper.name2Hex(newName);
						 LogHelper.i("lockName_hex", newName_hex+","+newName_hex.length());
						 // The limit applies to the length of the hex form, not the typed
						 // characters; a hex string over 30 characters keeps the dialog open with
						 // a toast.
						 if (newName_hex.length() > 30) {
							 MyHelper.ShowToast(BoxDetailActivity.this, getString(R.string.name_longer));
						 } else {
							// The dialog closes only once the name passes both checks.
							renameDialog.dismiss();
							renameBox(newName);
						 }
					}

				}
			}
		});
		renameDialog.rightBtnOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				renameDialog.dismiss();
			}
		});
	}

	protected void renameBox(final String newBoxName) {
		new Thread() {
			@Override
			public void run() {
				String result = getServerData.renameBox(eid, ucode, newBoxName);
				LogHelper.i("renameBox", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);
					int result_code = simpleModel.data.result_code;
					if (result_code == 14) {
						// The success message is queued first, then the local device record is
						// updated with the new name on this worker thread.
						handler.sendEmptyMessage(120);

						// 更新数据库
						GetDevListModel devListModel = dbDao.getDev(eid);
						devListModel.ename = newBoxName;
						dbDao.updDevModel(devListModel);
					} else if (result_code == 15) {
						handler.sendEmptyMessage(15);
					} else if (result_code == 9) {
						handler.sendEmptyMessage(9);
					}

				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void startRotate() {
		// Pivots at half the view's width and height, so the icon spins about its centre; a repeat
		// count of -1 repeats without end at 1800 ms per turn.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateAnimation.setRepeatCount(-1);
		rotateAnimation.setDuration(1800);
		ivRefresh.startAnimation(rotateAnimation);
	}

	private void stopRotate() {
		// Cancel is the only thing that ends the endless spin started by startRotate.
		rotateAnimation.cancel();
	}
}
