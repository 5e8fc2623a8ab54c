/*
 * Shows every device image in one grid so the user can pick photos into the app-wide selection
 * list Bimp.tempSelectBitmap. The image buckets from AlbumHelper are flattened into dataList, and
 * the grid adapter marks items found in the shared list. Items picked on this screen are also
 * tracked locally so Cancel can undo them. Back opens the folder screen, Preview opens
 * GalleryActivity, and OK returns RESULT_OK. Broadcasts and the gallery result both refresh the
 * grid.
 */
package com.altalix.zej2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.PicAlbumGridViewAdapter;
import com.altalix.zej2.picutil.AlbumHelper;
import com.altalix.zej2.picutil.Bimp;
import com.altalix.zej2.picutil.ImageBucket;
import com.altalix.zej2.picutil.ImageItem;
import com.altalix.zej2.picutil.PublicWay;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;
import java.util.List;

public class PicAlbumActivity extends BaseActivity implements View.OnClickListener {
	private GridView gvAlbum;
	private Button btnCancel, btnPreview, btnOK;
	private TextView tvNoPic;
	private ArrayList<ImageItem> dataList;
	private LinearLayout llBack;
	/**
	 * Static so PicImageFile can replace it too; each onCreate here reloads it.
	 */
	public static List<ImageBucket> contentList;
	/**
	 * Placeholder image decoded again on every onCreate and kept in a static field.
	 */
	public static Bitmap bitmap = null;
	private PicAlbumGridViewAdapter gridImageAdapter;
	private AlbumHelper helper;
	private Intent intent;
	// 本页新选中的图片，取消时从全局选择中撤销
	private ArrayList<ImageItem> tempSelectBitmap = new ArrayList<>();

	/**
	 * Redraws the grid when another screen broadcasts "data.broadcast.action" after changing the
	 * shared selection; it is unregistered in onDestroy.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// 当他的onReceive方法被调用的时候，
		// 同时将intent传递给onReceive方法，这样通过intent就可以得到值.
		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		addActivityList(this);
		CurrentBaseActivity = this;
		IntentFilter intentFilter = new IntentFilter("data.broadcast.action");
		registerReceiver(broadcastReceiver, intentFilter);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_null);
		// init must run first because initEvent, initListener and isShowOkBt use the views and
		// adapter it creates.
		init();
		initEvent();
		initListener();
		isShowOkBt();
	}

	private void init() {
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<>();
		// Joins all buckets into one flat list, so a grid position maps directly to an index in
		// dataList.
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}
		llBack = (LinearLayout) findViewById(R.id.llBack);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnPreview = (Button) findViewById(R.id.btnPreview);
		btnOK = (Button) findViewById(R.id.btnOK);
		tvNoPic = (TextView) findViewById(R.id.tvNoPic);
		gvAlbum = (GridView) findViewById(R.id.gvAlbum);
		gvAlbum.setEmptyView(tvNoPic);
		intent = getIntent();
		intent.getExtras();
		// The adapter gets the shared list itself, so changes made elsewhere show up after
		// notifyDataSetChanged.
		gridImageAdapter = new PicAlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap);
		gvAlbum.setAdapter(gridImageAdapter);
		btnOK.setText(getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + ")");
	}

	private void initEvent() {
		llBack.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			MyHelper.showActivity(PicImageFile.class, true);
			finish();
			break;

		case R.id.btnCancel:
			if (tempSelectBitmap.size() > 0) {
				// Walks backwards so removing an entry does not shift entries not yet checked;
				// only items picked on this screen are removed.
				for (int i = Bimp.tempSelectBitmap.size() - 1; i >= 0; i--) {
					if (tempSelectBitmap.contains(Bimp.tempSelectBitmap.get(i))) {
						Bimp.tempSelectBitmap.remove(Bimp.tempSelectBitmap.get(i));
					}
				}
			}
			finish();
			break;

		case R.id.btnPreview:
			if (Bimp.tempSelectBitmap.size() > 0) {
				// Reuses the launching intent, so its extras are passed on to the gallery too.
				intent.putExtra("position", "1");
				intent.setClass(PicAlbumActivity.this, GalleryActivity.class);
				// Only opens when something is selected; request code 2 is matched in
				// onActivityResult.
				startActivityForResult(intent, 2);
			}
			break;

		case R.id.btnOK:
			PicAlbumActivity.this.setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// The gallery may have removed images, so the grid is redrawn whatever the resultCode.
			gridImageAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	/**
	 * Returns true only if the item was selected and has now been removed, which also updates the
	 * count on OK.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			btnOK.setText(getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + ")");
			return true;
		}
		return false;
	}

	/**
	 * Turns Preview and OK on, blue and clickable, or off, gray and unclickable, depending on
	 * whether the shared selection is empty.
	 */
	public void isShowOkBt() {
		if (Bimp.tempSelectBitmap.size() > 0) {
			btnOK.setText(getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + ")");
			btnPreview.setPressed(true);
			btnOK.setPressed(true);
			btnPreview.setClickable(true);
			btnOK.setClickable(true);
			btnOK.setTextColor(Color.WHITE);
			btnPreview.setTextColor(Color.WHITE);
			btnPreview.setBackground(getResources().getDrawable(R.drawable.pic_facus_blue));
			btnOK.setBackground(getResources().getDrawable(R.drawable.pic_facus_blue));
		} else {
			btnOK.setText(getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + ")");
			btnPreview.setPressed(false);
			btnPreview.setClickable(false);
			btnOK.setPressed(false);
			btnOK.setClickable(false);
			btnOK.setTextColor(Color.parseColor("#E1E0DE"));
			btnPreview.setTextColor(Color.parseColor("#E1E0DE"));
			btnPreview.setBackground(getResources().getDrawable(R.drawable.pic_unfocus_gray));
			btnOK.setBackground(getResources().getDrawable(R.drawable.pic_unfocus_gray));
		}
	}

	@Override
	protected void onRestart() {
		// Recomputes button state on return, since another screen may have changed the selection.
		isShowOkBt();
		super.onRestart();
	}

	private void initListener() {
		gridImageAdapter.setOnItemClickListener(new PicAlbumGridViewAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(final ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt) {
				// With the limit reached, every tap ends unchecked: a selected item is removed,
				// and a new one is refused with a toast.
				if (Bimp.tempSelectBitmap.size() >= PublicWay.NOTES_MAX_NUM9) {
					toggleButton.setChecked(false);
					chooseBt.setVisibility(View.GONE);
					if (!removeOneData(dataList.get(position))) {
						MyHelper.ShowToast(PicAlbumActivity.this, getString(R.string.only_choose9));
					}
					return;
				}

				if (isChecked) {
					// Recorded in both lists so Cancel can undo the picks made here.
					tempSelectBitmap.add(dataList.get(position));
					chooseBt.setVisibility(View.VISIBLE);
					Bimp.tempSelectBitmap.add(dataList.get(position));
					btnOK.setText(getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + ")");
				} else {
					if (tempSelectBitmap.contains(dataList.get(position))) {
						tempSelectBitmap.remove(dataList.get(position));
					}
					Bimp.tempSelectBitmap.remove(dataList.get(position));
					chooseBt.setVisibility(View.GONE);
					btnOK.setText(getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + ")");
				}
				isShowOkBt();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike Cancel, Back keeps the picks made on this screen.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

}
