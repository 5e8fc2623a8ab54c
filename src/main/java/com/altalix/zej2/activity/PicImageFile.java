/*
 * Lists the device's image folders in a grid, with a Cancel label that closes the screen. Before
 * the folder adapter is built, the bucket list is reloaded into the static
 * PicAlbumActivity.contentList. Back closes the screen the same way as Cancel.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.FolderAdapter;
import com.altalix.zej2.picutil.AlbumHelper;

public class PicImageFile extends BaseActivity implements View.OnClickListener {
	private TextView tvCancel, tvHeaderTitle;
	private GridView gvPicFolder;
	private FolderAdapter folderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_file);
		addActivityList(this);
		CurrentBaseActivity = this;
		initView();
		initEvent();
	}

	private void initEvent() {
		tvCancel.setOnClickListener(this);
	}

	private void initView() {
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		gvPicFolder = (GridView) findViewById(R.id.gvPicFolder);
		tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Reloads the shared bucket list before the adapter is created; FolderAdapter is given
		// only the context.
		PicAlbumActivity.contentList = helper.getImagesBucketList(false);
		folderAdapter = new FolderAdapter(PicImageFile.this);
		gvPicFolder.setAdapter(folderAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes right away, as tapping Cancel does, then passes the key to the default
			// handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
