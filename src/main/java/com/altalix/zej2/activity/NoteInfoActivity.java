/*
 * Shows one posted note with its comments, and lets the user like it, comment on it, and delete,
 * report or block it. The caller picks the data source through the "Fpage" extra: a square-list
 * note or a like-alert note, which fills the header and supplies the note id for every server
 * call. Each server call runs on a plain background Thread, parses the JSON with gson and posts a
 * numbered message to the main-thread handler, which updates the views and flags. Those flags,
 * with the shown counts, become the activity result when leaving through toBack.
 */
package com.altalix.zej2.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.CommemtsAdapter;
import com.altalix.zej2.adapter.ImageShowGdieViewAdapter;
import com.altalix.zej2.fragment.SquareFragment;
import com.altalix.zej2.models.CommentModel;
import com.altalix.zej2.models.CommentlistModel;
import com.altalix.zej2.models.LoginDataModel;
import com.altalix.zej2.models.MyThumbuplistModel;
import com.altalix.zej2.models.NoteslistModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.CircleImageView;
import com.altalix.zej2.view.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoteInfoActivity extends BaseActivity implements View.OnClickListener {
	private View parentView;
	private LinearLayout llReplay;
	private ListView lvComments;
	private View vHead;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvContent;
	private TextView tvNumComments;
	private TextView tvNumThumbs;
	private TextView tvTitle;
	private ImageView ivMore;
	private MyGridView gvNotes;
	private int pTag;
	/**
	 * Page size sent with every comment request; the same 60 is not tied to COMMENT_MAXLEN.
	 */
	private int perpage = 60;
	/**
	 * Holds only the most recently received page; handler case 14 replaces it on each response.
	 */
	private ArrayList<CommentlistModel> elist = new ArrayList<CommentlistModel>();
	/**
	 * All comments shown in the list, either replaced by a first page (pTag 0) or grown by
	 * appended pages (pTag 1); the adapter is rebuilt over it each time.
	 */
	private ArrayList<CommentlistModel> listAll = new ArrayList<CommentlistModel>();
	private CommemtsAdapter adapter;
	private PopupWindow popupWindow;
	private Button btnSend;

	private EditText etContent;
	private InputMethodManager imm;
	private PopupWindow reportPop = null;
	private LinearLayout llReportPop;
	private SwipyRefreshLayout swipyrefreshlayout;
	/**
	 * Decides the menu: own notes offer delete, others offer report and block.
	 */
	private boolean isMyNote;
	private NoteslistModel noteslistModel;
	private ImageView ivThumbsUp;
	private ImageView ivComment;
	private MyThumbuplistModel myThumbuplistModel;
	private String Fpage;
	private CircleImageView civHead;
	private ImageView ivBack;
	/**
	 * isResult marks that something changed here; isComment and isThumbup record what changed, and
	 * toBack turns them into the result code.
	 */
	private boolean isResult;
	private boolean isComment;
	private boolean isThumbup;
	/**
	 * Character limit appended to the comment input's filters in initLayoutChat.
	 */
	private int COMMENT_MAXLEN = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater()
				.inflate(R.layout.activity_note_info, null);
		setContentView(parentView);
		CurrentBaseActivity = this;
		addActivityList(this);
		// Order matters: initView reads the intent models that getComments later uses for the note
		// id, so data loading must come after it.
		initView();
		initData(0);
		initEvent();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivMore = (ImageView) findViewById(R.id.ivMore);
		ivMore.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.notesInfo_title);
		swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		lvComments = (ListView) findViewById(R.id.lvComments);
		llReplay = (LinearLayout) findViewById(R.id.llReplay);
		vHead = View.inflate(this, R.layout.layout_noteinfo_head, null);
		lvComments.addHeaderView(vHead);
		tvName = (TextView) findViewById(R.id.tvName);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvNumComments = (TextView) findViewById(R.id.tvNumComments);
		tvNumThumbs = (TextView) findViewById(R.id.tvNumThumbs);
		ivThumbsUp = (ImageView) findViewById(R.id.ivThumbsUp);
		ivComment = (ImageView) findViewById(R.id.ivComment);

		gvNotes = (MyGridView) findViewById(R.id.gvNotes);

		civHead = (CircleImageView) findViewById(R.id.civHead);
		// Only "SquareFragment" and "AlertMsgPostActivity" are recognised; any other or empty
		// value leaves both models null and the header unfilled.
		Fpage = getIntent().getStringExtra("Fpage");

		if (!MyHelper.isEmptyStr(Fpage)) {
			if (Fpage.equals("SquareFragment")) {
				noteslistModel = (NoteslistModel) getIntent()
						.getSerializableExtra("NOTESLISTMODEL");
				setViewFromSquare(noteslistModel);
			} else if (Fpage.equals("AlertMsgPostActivity")) {
				myThumbuplistModel = (MyThumbuplistModel) getIntent()
						.getSerializableExtra("ALERTMSGPOSTMODEL");
				setViewFromAlertMsg(myThumbuplistModel);
			}
		}
	}

	/**
	 * lastBacid is a cursor, not a page number: 0 asks for the first page, otherwise the bacid of
	 * the last loaded comment is passed so the server returns the comments after it.
	 */
	private void initData(int lastBacid) {
		if (NetworkStatusHelper.IsNetworkAvailable(this)) {
			getComments(lastBacid, perpage); // 评论列表
		} else {
			MyHelper.ShowToast(this, getString(R.string.check_network));
		}
	}

	/**
	 * Alert notes are always the user's own, so the avatar and name come from the locally stored
	 * user record for ucode and isMyNote is forced true. No image grid is filled on this path.
	 */
	private void setViewFromAlertMsg(MyThumbuplistModel myThumbuplistModel) {
		if (myThumbuplistModel != null) {
			LoginDataModel ld = dbDao.getUser(ucode);
			if (ld != null) {
				Picasso.with(this).load(ld.headurl).skipMemoryCache()
						.config(Bitmap.Config.RGB_565)
						.resize(UIHelper.dip2px(this, 80), UIHelper.dip2px(this, 80))
						.centerInside().placeholder(R.drawable.head_default)
						.error(R.drawable.head_default).into(civHead);
				tvName.setText(ld.username);
			}
			isMyNote = true;
			String time = DateTimeHelper.getDateToString(myThumbuplistModel.createdate);
			tvTime.setText(time);
			tvContent.setText(myThumbuplistModel.message);
			// Only 0 and 1 change the icon; any other value keeps the layout's default image.
			if (myThumbuplistModel.myPush == 0) {
				ivThumbsUp.setImageResource(R.drawable.thumbs_up);
			} else if (myThumbuplistModel.myPush == 1) {
				ivThumbsUp.setImageResource(R.drawable.thumbs_up_check);
			}
			tvNumComments.setText("" + myThumbuplistModel.commentNumber);
			tvNumThumbs.setText("" + myThumbuplistModel.pushUpNumber);

		}

	}

	private void setViewFromSquare(NoteslistModel noteslistModel) {
		if (noteslistModel != null) {
			Picasso.with(this).load(noteslistModel.userHeadImg).skipMemoryCache()
					.config(Bitmap.Config.RGB_565)
					.resize(UIHelper.dip2px(this, 80), UIHelper.dip2px(this, 80))
					.centerInside().placeholder(R.drawable.head_default)
					.error(R.drawable.head_default).into(civHead);
			// A note counts as the user's own only when uid equals 1.
			if (noteslistModel.uid == 1) {
				isMyNote = true;
			} else {
				isMyNote = false;
			}
			tvName.setText(noteslistModel.uname);
			String time = DateTimeHelper.getDateToString(noteslistModel.createdate);
			tvTime.setText(time);
			tvContent.setText(noteslistModel.message);
			if (noteslistModel.myPush == 0) {
				ivThumbsUp.setImageResource(R.drawable.thumbs_up);
			} else if (noteslistModel.myPush == 1) {
				ivThumbsUp.setImageResource(R.drawable.thumbs_up_check);
			}
			tvNumComments.setText("" + noteslistModel.commentNumber);
			tvNumThumbs.setText("" + noteslistModel.pushUpNumber);

			ArrayList<String> images = noteslistModel.filePathArray;
			// A null list leaves the grid as the layout sets it; an empty list hides it.
			if (images != null) {
				if (images.size() == 0) {
					gvNotes.setVisibility(View.GONE);
				} else {
					gvNotes.setVisibility(View.VISIBLE);
					ImageShowGdieViewAdapter adapter = new ImageShowGdieViewAdapter(
							this, images);
					gvNotes.setAdapter(adapter);
				}
			}
		}
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		ivThumbsUp.setOnClickListener(this);
		ivComment.setOnClickListener(this);

		swipyrefreshlayout
				.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(SwipyRefreshLayoutDirection direction) {
						// Pull from the top restarts from the first page; pull from the bottom
						// loads the next page after the last loaded comment, e.g. with 60 comments
						// whose last bacid is 137, the request uses 137.
						if (direction == SwipyRefreshLayoutDirection.TOP) {
							pTag = 0;// 向下拉
							if (listAll != null) {
								listAll.clear();
							}
							initData(0);
						} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
							pTag = 1;// 向上拉
							int lastBacid = 0;
							if (listAll != null) {
								if (listAll.size() > 0) {
									lastBacid = listAll.get(listAll.size() - 1).bacid;
									LogHelper.i("alists00", listAll.size() + "lastBacid:" + lastBacid);
								}
							}
							initData(lastBacid);
						}
						// The spinner is stopped at once; progress is shown instead by
						// loadingDialog, which getComments opens and the handler closes.
						swipyrefreshlayout.setRefreshing(false);
					}
				});

		gvNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The photo viewer reads the image list through this static field, with the tapped
				// position passed as "pos".
				SquareFragment.commentUrls = noteslistModel.filePathArray;
				intent.setClass(NoteInfoActivity.this, MyPhotoViewActivity.class);
				intent.putExtra("pos", position);
				intent.putExtra("page", "SquareFragment");
				startActivity(intent);
			}
		});
	}

	/**
	 * Result code mapping: comment only gives 1, like only 2, both 3, neither 0. If nothing
	 * changed, no result is set and the activity just finishes.
	 */
	private void toBack() {
		// 标识返回数据
		// 1、评论,next 2、点赞 Next 3：都有 back：0
		int resultValue = 0;

		if (isResult) {
			if (isComment) {
				if (isThumbup) {
					resultValue = 3;
				} else {
					resultValue = 1;
				}
			} else {
				if (isThumbup) {
					resultValue = 2;
				} else {
					resultValue = 0;
				}
			}

			intent.putExtra("resultValue", resultValue);

			// Counts are read back from the header text, so they include the local like increment
			// and the totals from the last comment load.
			intent.putExtra("comentNum", tvNumComments.getText().toString());

			intent.putExtra("thumbupNum", tvNumThumbs.getText().toString());
			setResult(RESULT_FIRST_USER, intent);

		}
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
		}

		// Returning false leaves the key unconsumed, so default handling still runs after toBack.
		return false;
	}

	/**
	 * Message codes: 200 like done, 201 comment sent, 202 note deleted, 203 user blocked, 14
	 * comment page arrived, 15 server failure, 9 bad token, 0 empty response.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				isResult = true;
				isThumbup = true;
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ivThumbsUp.setImageResource(R.drawable.thumbs_up_check);
				// The like count is bumped locally rather than reloaded, e.g. "5" becomes 6.
				int thumbsNum = Integer.parseInt(tvNumThumbs.getText().toString()
						.trim()) + 1;
				tvNumThumbs.setText("" + thumbsNum);
				break;
			case 201:
				isResult = true;
				isComment = true;
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// After a new comment, the list reloads from the first page so the comment appears
				// and the totals refresh.
				pTag = 0;
				initData(0);
				break;
			case 202:
				// Delete and block both return result code 2 and skip toBack, so the comment and
				// like flags are not reported.
				setResult(2);
				finish();
				break;
			case 203:
				setResult(2);
				finish();
				break;

			case 14:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (elist != null) {

					// Note that the null check above tests the previous page; the new page
					// replaces it only here.
					elist = (ArrayList<CommentlistModel>) msg.obj;
					if (elist != null) {
						if (pTag == 0) {
							// An empty first page becomes one placeholder row tagged 0, while real
							// rows are tagged 1, so the adapter always has one entry to draw.
							if (elist.size() == 0) {
								CommentlistModel cModel = new CommentlistModel();
								cModel.tag = 0;
								elist.add(cModel);
								listAll = elist;
								adapter = new CommemtsAdapter(NoteInfoActivity.this, listAll);
								lvComments.setAdapter(adapter);
							} else {
								// Note totals are taken from the first returned row, so every
								// non-empty page refreshes the header counts.
								tvNumComments.setText(elist.get(0).commentNumber + "");
								tvNumThumbs.setText(elist.get(0).pushUpNumber + "");
								for (int i = 0; i < elist.size(); i++) {
									elist.get(i).tag = 1;
								}
								listAll = elist;
								llReplay.setVisibility(View.VISIBLE);
								adapter = new CommemtsAdapter(NoteInfoActivity.this, listAll);
								lvComments.setAdapter(adapter);
							}

						} else {
							// An empty later page means the end was reached; the toast shows only
							// when something is already listed.
							if (elist.size() == 0) {
								if (listAll.size() > 0) {
									MyHelper.ShowToast(NoteInfoActivity.this,
											getString(R.string.list_no_more));
								}
							} else if (elist.size() > 0) {
								tvNumComments.setText(elist.get(0).commentNumber + "");
								tvNumThumbs.setText(elist.get(0).pushUpNumber + "");
								for (int i = 0; i < elist.size(); i++) {
									elist.get(i).tag = 1;
								}
								LogHelper.i("alists11", listAll.size() + "");
								listAll.addAll(elist);
								LogHelper.i("alists22", listAll.size() + "");
								llReplay.setVisibility(View.VISIBLE);
								adapter = new CommemtsAdapter(NoteInfoActivity.this, listAll);
								lvComments.setAdapter(adapter);
								// Scrolls so the first appended row sits 60 px from the top, e.g.
								// with 60 old and 20 new rows, listAll holds 80 and position 60 is
								// selected. ListView positions include the header view.
								lvComments
										.setSelectionFromTop(listAll.size() - elist.size(), 60);
							}
						}
					}
				}
				break;
			case 15:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(NoteInfoActivity.this,
						getString(R.string.operate_fail));
				break;
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(NoteInfoActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;
			case 0:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(NoteInfoActivity.this,
						getString(R.string.operate_fail));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMore:
			// The menu is rebuilt on each tap so its labels follow the current isMyNote.
			initReportPopView();
			reportPop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.ivBack:
			toBack();
			break;

		case R.id.tv1:
			reportPop.dismiss();
			int baiid = 0;
			// The note id comes from whichever model the source page supplied; it stays 0 if Fpage
			// is unknown.
			if (!MyHelper.isEmptyStr(Fpage)) {
				if (Fpage.equals("SquareFragment")) {
					baiid = noteslistModel.baiid;
				} else if (Fpage.equals("AlertMsgPostActivity")) {
					baiid = myThumbuplistModel.baiid;
				}
			}

			if (isMyNote) {
				// 删除自己投稿
				deleteMyNote(baiid);
			} else {
				// 投诉
				intent.setClass(this, NoteReportActivity.class);
				intent.putExtra("baiid", baiid);
				startActivity(intent);
			}

			break;
		case R.id.tv2:
			reportPop.dismiss();
			int baiid1 = 0;
			// The note's baiid is resolved the same way as for tv1 and passed to setBlackUser.
			if (!MyHelper.isEmptyStr(Fpage)) {
				if (Fpage.equals("SquareFragment")) {
					baiid1 = noteslistModel.baiid;
				} else if (Fpage.equals("AlertMsgPostActivity")) {
					baiid1 = myThumbuplistModel.baiid;
				}
			}
			// 拉黑
			setBlackUser(baiid1);
			break;

		case R.id.ivComment:// 评论
			showCommentsView();
			break;
		case R.id.btnSend:
			// Blank or whitespace-only text is not sent, but the input is cleared either way.
			String message = etContent.getText().toString().trim();
			if (!MyHelper.isEmptyStr(Fpage)) {
				int bid;
				if (Fpage.equals("SquareFragment")) {
					bid = noteslistModel.baiid;
					if (!MyHelper.isEmptyStr(message)) {
						sendComments(bid, message);
					}
				} else if (Fpage.equals("AlertMsgPostActivity")) {
					bid = myThumbuplistModel.baiid;
					if (!MyHelper.isEmptyStr(message)) {
						sendComments(bid, message);
					}
				}
			}

			etContent.setText(""); // 清除显示
			break;

		case R.id.ivThumbsUp:// 点赞
			if (Fpage.equals("SquareFragment")) {
				Log.e("TAG", "myPush" + noteslistModel.myPush);
				// thumbsUp sets myPush to 1 on success, so a second tap shows the already-liked
				// toast instead of sending again.
				if (noteslistModel.myPush == 0) {
					thumbsUp(noteslistModel.baiid);
				} else {
					MyHelper.ShowToast(NoteInfoActivity.this,
							getString(R.string.have_thumbs));
				}
			} else if (Fpage.equals("AlertMsgPostActivity")) {
				Log.e("TAG", "myPush" + myThumbuplistModel.myPush);
				if (myThumbuplistModel.myPush == 0) {
					thumbsUp(myThumbuplistModel.baiid);
				} else {
					MyHelper.ShowToast(NoteInfoActivity.this,
							getString(R.string.have_thumbs));
				}
			}

			break;

		default:
			break;
		}
	}

	private void initReportPopView() {
		reportPop = new PopupWindow(NoteInfoActivity.this);
		View view = getLayoutInflater().inflate(
				R.layout.item_popupwindows_report, null);

		llReportPop = (LinearLayout) view.findViewById(R.id.llPopup);
		// Setting a background drawable together with outside-touchable lets taps outside the menu
		// dismiss it.
		reportPop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		reportPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		reportPop.setBackgroundDrawable(new BitmapDrawable());
		reportPop.setFocusable(true);
		reportPop.setOutsideTouchable(true);
		reportPop.setContentView(view);
		View line1 = view.findViewById(R.id.line1);

		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);
		TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		// Own notes hide the second option and its divider, leaving tv1 as delete.
		if (isMyNote) {
			tv1.setText(R.string.delete);
			tv2.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);

		} else {
			tv1.setText(R.string.report);
			tv2.setText(R.string.black_user);

		}
		// tv1 and tv2 go to this activity's onClick, which handles them by id; cancel only
		// dismisses the menu.
		tv1.setOnClickListener(NoteInfoActivity.this);
		tv2.setOnClickListener(NoteInfoActivity.this);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reportPop.dismiss();
			}
		});
	}

	/**
	 * 评论窗口
	 */
	private void showCommentsView() {
		showPopwindow();
	}

	/**
	 * 弹出回复popupwindow
	 */
	private View showPopwindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View replycontentlayout = mLayoutInflater.inflate(R.layout.layout_chat,
				null);

		getWindow().getDecorView().getWidth();

		// Full width, content height; each tap on the comment icon builds a new popup and a new
		// input.
		popupWindow = new PopupWindow(replycontentlayout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setContentView(replycontentlayout);
		initLayoutChat(replycontentlayout);

		popupWindow.setOutsideTouchable(true);
		// Translucent black backdrop behind the input bar.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// With focus, touch and outside touch enabled, tapping outside the bar dismisses it.
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

		popupWindow.showAtLocation((View) findViewById(R.id.ivComment), Gravity.BOTTOM,
				0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Hides the keyboard for the activity window once the input popup closes.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		return replycontentlayout;
	}

	private void initLayoutChat(View view) {
		btnSend = (Button) view.findViewById(R.id.btnSend);
		etContent = (EditText) view.findViewById(R.id.etContent);
		etContent.setHint("评论");
		// The limit is added to the filters the layout already set instead of replacing them, so
		// any existing filters still apply.
		InputFilter lenFilter = new InputFilter.LengthFilter(COMMENT_MAXLEN);
		InputFilter[] filters = etContent.getFilters();
		InputFilter[] newFilters = new InputFilter[filters.length + 1];
		for (int i = 0; i < filters.length; i++) {
			newFilters[i] = filters[i];
		}
		newFilters[newFilters.length - 1] = lenFilter;
		etContent.setFilters(newFilters);
		etContent.requestFocus();
		btnSend.setOnClickListener(this);
		// Delayed by 150 ms and posted through the main-thread handler, so the keyboard is toggled
		// after the popup and focus request are in place.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm = (InputMethodManager) etContent.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 150);

		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed text is checked, so whitespace-only input keeps Send disabled with the
				// grey style.
				String content = etContent.getText().toString().trim();

				if (!TextUtils.isEmpty(content)) {
					btnSend.setEnabled(true);
					btnSend.setBackgroundResource(R.drawable.btn_send);
					btnSend.setTextColor(getResources().getColor(R.color.white));
				} else {
					btnSend.setEnabled(false);
					btnSend.setBackgroundResource(R.drawable.gray_bg_nor);
					btnSend.setTextColor(getResources().getColor(
							R.color.chat_text_send));
				}
			}
		});

	}

	/**
	 * Shows the loading dialog, then on a worker thread maps server code 14 to message 200, 15 to
	 * 15 and 9 to 9. Other codes post nothing. An empty response posts 0.
	 */
	private void thumbsUp(final int baiid) {
		loadingDialog.show();
		new Thread() {
			public void run() {
				String result = getServerData.thumbcUp(ucode, baiid);
				LogHelper.i("thumbsup", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);

					int resultCode = simpleModel.data.result_code;
					switch (resultCode) {
					case 14: // 成功

						// The models are updated here on the worker thread before the handler is
						// told, so the myPush check in onClick sees the new state.
						if (noteslistModel != null) {
							noteslistModel.myPush = 1;
						}
						if (myThumbuplistModel != null) {
							myThumbuplistModel.myPush = 1;
						}
						handler.sendEmptyMessage(200);
						break;

					case 15: // 失败
						handler.sendEmptyMessage(15);
						break;
					case 9: // 非法令牌
						handler.sendEmptyMessage(9);
						break;
					default:
						break;
					}
				} else {
					handler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	/**
	 * Same flow as thumbsUp, but success maps to 201, which triggers a first-page reload.
	 */
	private void sendComments(final int baiid, final String message) {

		loadingDialog.show();
		new Thread() {

			public void run() {
				String result = getServerData.sendComments(ucode, baiid, message);
				LogHelper.i("sendComments", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);

					int resultCode = simpleModel.data.result_code;
					switch (resultCode) {
					case 14: // 成功
						handler.sendEmptyMessage(201);
						break;

					case 15: // 失败
						handler.sendEmptyMessage(15);
						break;
					case 9: // 非法令牌
						handler.sendEmptyMessage(9);
						break;
					default:
						break;
					}
				} else {
					handler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	/**
	 * currentPage carries the bacid cursor from initData. On success the parsed comment list is
	 * posted as message 14 with the list in msg.obj.
	 */
	private void getComments(final int currentPage, final int perpage) {
		loadingDialog.show();
		new Thread() {

			public void run() {
				String result = null;
				// If Fpage matches neither source, result stays null and the empty-response branch
				// posts 0.
				if (!MyHelper.isEmptyStr(Fpage)) {
					if (Fpage.equals("SquareFragment")) {
						result = getServerData.getComments(ucode,
								noteslistModel.baiid, currentPage, perpage);
					} else if (Fpage.equals("AlertMsgPostActivity")) {
						result = getServerData.getComments(ucode,
								myThumbuplistModel.baiid, currentPage, perpage);
					}
				}

				LogHelper.i("getcomments ", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<CommentModel>() {
					}.getRawType();
					CommentModel commentModel = gson.fromJson(result, type);

					int resultCode = commentModel.data.result_code;
					switch (resultCode) {
					case 14: // 成功
						Message msg = new Message();
						msg.what = 14;
						msg.obj = commentModel.data.result_data;
						handler.sendMessage(msg);
						break;

					case 15: // 失败
						handler.sendEmptyMessage(15);
						break;
					case 9: // 非法令牌
						handler.sendEmptyMessage(9);
						break;
					default:
						break;
					}
				} else {
					handler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	// 删除自己发布的内容
	private void deleteMyNote(final int baiid) {

		new Thread() {
			public void run() {
				String result = getServerData.deleteMyNote(ucode, baiid);
				LogHelper.i("deleteMyNote", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);

					int resultCode = simpleModel.data.result_code;
					switch (resultCode) {
					case 14: // 成功
						handler.sendEmptyMessage(202);
						break;

					case 15: // 失败
						handler.sendEmptyMessage(15);
						break;
					case 9: // 非法令牌
						handler.sendEmptyMessage(9);
						break;
					default:
						break;
					}
				} else {
					handler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	/**
	 * 拉黑用户
	 */
	private void setBlackUser(final int blackuid) {
		// On success, message 203 closes the activity with result code 2, like a delete.
		loadingDialog.show();

		new Thread() {

			public void run() {
				// The trailing 0 is passed unchanged to setBlacklist.
				String result = getServerData
						.setBlacklist(ucode, blackuid, 0);
				LogHelper.i("setBlacklist ++", result);
				if (!MyHelper.isEmptyStr(result)) {
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson.fromJson(result, type);

					int resultCode = simpleModel.data.result_code;
					switch (resultCode) {
					case 14: // 成功
						handler.sendEmptyMessage(203);
						break;

					case 15: // 失败
						handler.sendEmptyMessage(15);
						break;
					case 9: // 非法令牌
						handler.sendEmptyMessage(9);
						break;
					default:
						break;
					}
				} else {
					handler.sendEmptyMessage(0);
				}

			}
		}.start();
	}
}
