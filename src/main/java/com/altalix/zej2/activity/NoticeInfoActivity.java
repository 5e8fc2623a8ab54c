/*
 * Shows one notice passed in the intent as a Serializable under "noticeModel": its title, its
 * creation time formatted by DateTimeHelper, its text and an image list. The image list is hidden
 * when the notice has no paths, and tapping an image opens MyPhotoViewActivity at that position.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.AdImageAdapter;
import com.altalix.zej2.models.NoticeslistModel;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.view.MyListView;

import java.util.ArrayList;

/**
 * 功能：通知详情
 */
public class NoticeInfoActivity extends BaseActivity implements OnClickListener {

	private TextView tvTitle;
	private TextView tvAdTitle;
	private TextView tvAdTime;
	private TextView tvAdContent;
	private MyListView lvAdImgs;
	private NoticeslistModel noticeslistModel;
	private AdImageAdapter adapter;

	/**
	 * Static, so it outlives this screen; holds the image paths of the notice whose image was last
	 * tapped.
	 */
	public static ArrayList<String> commentUrls;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_info);
		// Serves as the context for intent.setClass in the item click listener.
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvAdTitle = (TextView) findViewById(R.id.tvAdTitle);
		tvAdTime = (TextView) findViewById(R.id.tvAdTime);
		tvAdContent = (TextView) findViewById(R.id.tvAdContent);
		lvAdImgs = (MyListView) findViewById(R.id.lvAdImgs);
		ivBack = (ImageView) findViewById(R.id.ivBack);
	}

	private void initData() {
		tvTitle.setText(R.string.noticeinfo_title);
		// Without this extra nothing below fills the views, and only the screen title is set.
		noticeslistModel = (NoticeslistModel) getIntent().getSerializableExtra(
				"noticeModel");
		if (noticeslistModel != null) {
			tvAdTitle.setText(noticeslistModel.title);
			String time = DateTimeHelper
					.getDateToString(noticeslistModel.createdate);
			tvAdTime.setText(time);
			tvAdContent.setText(noticeslistModel.message);
			ArrayList<String> imglist = noticeslistModel.filePathArray;
			if (imglist != null && imglist.size() > 0) {
				adapter = new AdImageAdapter(NoticeInfoActivity.this,
						noticeslistModel.filePathArray);
				lvAdImgs.setAdapter(adapter);
			} else {
				lvAdImgs.setVisibility(View.GONE);
			}
		}
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		lvAdImgs.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list is published just before the viewer starts; "pos" is the tapped row and
				// "page" names this screen as the caller.
				commentUrls = noticeslistModel.filePathArray;
				intent.setClass(CurrentBaseActivity, MyPhotoViewActivity.class);
				intent.putExtra("pos", position);
				intent.putExtra("page", "NoticeInfoActivity");
				startActivity(intent);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		}
	}

}
