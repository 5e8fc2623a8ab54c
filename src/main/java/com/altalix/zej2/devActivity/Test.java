/*
 * Builds an image carousel: one ImageView per URL, all loaded through ImageLoader, plus a row of
 * dot indicators. With more than one image, the ViewPager starts at a large index whose remainder
 * by the image count is 0. Auto-advance then runs through handler messages. START schedules an
 * UPDATE 3 seconds later, UPDATE moves to page mCount + 1, STOP cancels a pending UPDATE, and
 * RECORD copies the selected position into mCount. The pager's state changes send START when
 * scrolling settles and STOP when the user drags.
 */
package com.altalix.zej2.devActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.MyAdImgPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class Test extends Activity {

	/**
	 * Message codes for the handler below.
	 */
	public static final int START = -1;
	public static final int STOP = -2;
	public static final int UPDATE = -3;
	public static final int RECORD = -4;
	/**
	 * 起始页位置
	 */
	private int mCount = 0;

	private List<String> urlList;

	/**
	 * 自定义适配器
	 */
	private MyAdImgPagerAdapter mAdapter;

	private List<ImageView> mList;
	/**
	 * 图片轮播视图
	 */
	private ViewPager mViewPager;
	ViewGroup viewGroup;
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		init();
		initView();

		mAdapter = new MyAdImgPagerAdapter(mList);

		mViewPager.setAdapter(mAdapter);

		// With a single image there is no listener and no auto-advance, and the dots are hidden.
		if (urlList.size() > 1) {
			setListener();
			// Example with 4 images: MAX_VALUE / 2 = 1073741823, m = 1073741823 % 4 = 3, so the
			// start page is 1073741820, whose remainder by 4 is 0, the image whose dot is selected
			// first.
			int m = Integer.MAX_VALUE / 2 % mList.size();
			mViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - m);
			handler.sendEmptyMessage(START);
		} else {
			mViewPager.setCurrentItem(0);
			viewGroup.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		// Drops pending UPDATE messages so the pager is not moved after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void init() {
		urlList = new ArrayList<String>();
		mList = new ArrayList<ImageView>();

		urlList.add("http://203.0.113.51/attachments/appfile/c67e5be3-956f-46b1-a643-3c7f893007d7.jpg");
		urlList.add("http://203.0.113.51/attachments/appfile/c67e5be3-956f-46b1-a643-3c7f893007d7.jpg");
		urlList.add("http://203.0.113.51/attachments/appfile/c67e5be3-956f-46b1-a643-3c7f893007d7.jpg");
		urlList.add("http://203.0.113.51/attachments/appfile/c67e5be3-956f-46b1-a643-3c7f893007d7.jpg");

		// RGB_565 stores each pixel in 2 bytes instead of 4, and memory and disk caching avoid
		// loading an image again.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).displayer(new RoundedBitmapDisplayer(50)).displayer(new FadeInBitmapDisplayer(100))
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		for (int i = 0; i < urlList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(urlList.get(i), imageView, options);

			mList.add(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Prints mCount modulo the image count, the index of the current image once
					// RECORD has synced mCount.
					System.out.println("==========m==" + (mCount % mList.size()));
				}
			});
		}

	}

	private void initView() {

		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);

		initDot();

	}

	/**
	 * 初始化圆点
	 */
	private void initDot() {
		Log.e("initDot", urlList.size() + "------");
		// Dots are made one per URL; the first starts selected to match a start page whose
		// remainder is 0.
		dots = new ImageView[urlList.size()];
		for (int i = 0; i < dots.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setImageResource(R.drawable.dot_layout);
			dots[i] = imageView;
			if (i == 0) {
				dots[i].setSelected(true);
			}
			viewGroup.addView(imageView);
		}
	}

	/**
	 * 设置监听
	 * 
	 */
	private void setListener() {
		/**
		 * viewPager滑动界面的监听
		 */
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * 滑动后调用
			 */
			@Override
			public void onPageSelected(int arg0) {
				if (urlList.size() > 1) {
					// Syncing mCount to the selected position makes the next UPDATE advance from
					// the page the user swiped to.
					handler.sendMessage(Message.obtain(handler, RECORD, arg0, 0));
				}
				// 设置底部小点选中状态
				int m = arg0 % mList.size();
				for (int i = 0; i < dots.length; i++) {
					dots[i].setSelected(false);
				}
				dots[m].setSelected(true);
			}

			/**
			 * 滑动中调用
			 */
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			/**
			 * 状态改变时调用
			 */
			@Override
			public void onPageScrollStateChanged(int state) {
				// Idle restarts the 3-second wait and dragging cancels a pending advance, so
				// auto-scroll never fights a swipe.
				if (urlList.size() > 1) {
					switch (state) {
					// 什么都没做
					case ViewPager.SCROLL_STATE_IDLE:
						handler.sendEmptyMessage(START);
						break;

					// 开始滑动
					case ViewPager.SCROLL_STATE_DRAGGING:
						handler.sendEmptyMessage(STOP);
						break;
					}
				}
			}
		});

	}

	/**
	 * UPDATE does not reschedule itself; the next round comes from START, sent when the page
	 * change it started settles to idle.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START:
				handler.sendEmptyMessageDelayed(UPDATE, 3000);
				break;
			case STOP:
				handler.removeMessages(UPDATE);
				break;

			case UPDATE:
				mCount++;
				mViewPager.setCurrentItem(mCount);
				break;
			case RECORD:
				mCount = msg.arg1;
				break;

			default:
				break;
			}

		};
	};

}
