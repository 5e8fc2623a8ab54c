/*
 * Full-screen pager over the images held in the static list Bimp.tempSelectBitmap, opened at the
 * index passed as "pos". One PhotoView is built per item, showing its in-memory bitmap or loading
 * its fileurl with Picasso, and the views go to MyPageAdapter. The title shows "current/total".
 * Delete removes the current item from both Bimp.tempSelectBitmap and the view list and keeps
 * Bimp.max in step. Deleting the only item clears the list, sends the "data.broadcast.action"
 * broadcast and closes the screen. Because the selection lives in Bimp's static fields, every
 * change here is seen by any other code that reads them after this screen closes.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.MyPageAdapter;
import com.altalix.zej2.picutil.Bimp;
import com.altalix.zej2.picutil.ImageItem;
import com.altalix.zej2.piczoom.PhotoView;
import com.altalix.zej2.piczoom.PhotoViewAttacher;
import com.altalix.zej2.piczoom.ViewPagerFixed;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 浏览照片
 */

public class GalleryActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle,tvRight;//标题、删除
    private ImageView ivBack;//返回
    private Button btnSetConvert;//设为封面
    private Button btnOK;//ok键
    /**
     * Index i holds the page for Bimp.tempSelectBitmap.get(i); delete removes the same index from
     * both so they stay aligned.
     */
    private ArrayList<View> listViews = null;
    private ViewPagerFixed pager;
    private MyPageAdapter adapter;
    private String Fpage;//判断从哪个页面跳转过来的

    /**
     * Index of the page on screen; set from the intent, then updated by onPageSelected, and used
     * by delete and set-cover.
     */
    private int position;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Updates position and the title, e.g. arg0 = 2 with five items gives "3/5". It then gives
        // each PhotoView child currently in the pager a new attacher at FIT_CENTER. An exception
        // is printed and the loop goes on to the next child.
        public void onPageSelected(int arg0) {
            position = arg0;
            tvTitle.setText((position + 1) + "/" + Bimp.tempSelectBitmap.size());
            final int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                View imageView = pager.getChildAt(i);
                if (imageView != null) {
                    try {
                        if (imageView instanceof PhotoView) {
                            PhotoViewAttacher mAttacher;
                            mAttacher = new PhotoViewAttacher((PhotoView) imageView);
                            mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // initData reads the views that initView finds, and initEvent attaches listeners to them,
        // so this order is required.
        initView();
        initData();
        initEvent();
    }

    private void viewAdoutNum() {

        isShowOkBt();
        tvTitle.setText((position + 1) + "/" + Bimp.tempSelectBitmap.size());
    }

    private void initData() {
        btnSetConvert.setVisibility(View.GONE);
        // Defaults to the first image when no "pos" extra is passed.
        position = getIntent().getIntExtra("pos", 0);
        Fpage = getIntent().getStringExtra("Fpage");
        // Sets the title and OK button from the intent position before any page event fires.
        viewAdoutNum();
        pager.setOnPageChangeListener(pageChangeListener);
        // Views are built in list order so page i shows tempSelectBitmap item i.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            initListViews(Bimp.tempSelectBitmap.get(i));
        }
        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        pager.setCurrentItem(position);

    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.delete);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnSetConvert = (Button) findViewById(R.id.btnSetConvert);
        btnOK = (Button) findViewById(R.id.btnOK);
        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        btnSetConvert.setOnClickListener(this);
        btnOK.setOnClickListener(this);
    }

    private void initListViews(ImageItem imageItem) {
        // Created on first use, so the list exists only once at least one item has been added.
        if (listViews == null)
            listViews = new ArrayList<View>();

        PhotoView imageView = new PhotoView(this);
        imageView.setBackgroundColor(0xff000000);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String fileurl = imageItem.getFileurl();
        Bitmap bitmap = imageItem.getBitmap();
        // A bitmap already in memory is shown directly. Otherwise Picasso loads fileurl scaled
        // inside a 320dp square in RGB_565, bypassing its memory cache, with ac_loadimgerror shown
        // while loading and on failure.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Picasso.with(this)
                    .load(fileurl)
                    .skipMemoryCache()
                    .config(Bitmap.Config.RGB_565)
                    .resize(UIHelper.dip2px(this, 320), UIHelper.dip2px(this, 320))
                    .centerInside()
                    .placeholder(R.drawable.ac_loadimgerror)
                    .error(R.drawable.ac_loadimgerror)
                    .into(imageView);
        }
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listViews.add(imageView);
    }

    // 是否显示图片选择数量
    public void isShowOkBt() {
        // With three items the button reads the finish label plus "(3)", is clickable and white.
        // With none it turns grey and unclickable, and its label is left as it was.
        if (Bimp.tempSelectBitmap.size() > 0) {
            btnOK.setText(getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + ")");
            btnOK.setPressed(true);
            btnOK.setClickable(true);
            btnOK.setTextColor(Color.WHITE);
        } else {
            btnOK.setPressed(false);
            btnOK.setClickable(false);
            btnOK.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                finish();
                break;
            case R.id.btnSetConvert://设置为封面
                // Index 0 is already the cover, so only a toast is shown.
                if (position == 0) {
                    MyHelper.ShowToast(GalleryActivity.this, getString(R.string.been_cover));
                } else {
                    // Moves the item to the front; the decrement and increment of Bimp.max cancel
                    // out. [A, B, C] at position 2 becomes [C, A, B], and result -1 (RESULT_OK) is
                    // returned.
                    ImageItem imgItem = Bimp.tempSelectBitmap.get(position);
                    Bimp.tempSelectBitmap.remove(position);
                    Bimp.max--;
                    Bimp.tempSelectBitmap.add(0, imgItem);
                    Bimp.max++;
                    setResult(-1);
                    finish();
                }
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvRight:
                // Deleting the only page empties the shared list, resets Bimp.max to 0, and
                // notifies receivers of "data.broadcast.action" before closing.
                if (listViews.size() == 1) {
                    Bimp.tempSelectBitmap.clear();
                    Bimp.max = 0;
                    btnOK.setText(getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + ")");
                    tvTitle.setText((position + 1) + "/" + Bimp.tempSelectBitmap.size());
                    Intent intent = new Intent("data.broadcast.action");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // The same index is removed from the data and the view list, and the pager's
                    // children are cleared before notifyDataSetChanged so it rebuilds from the new
                    // list. With three items and position 1, two remain and the title reads "2/2".
                    Bimp.tempSelectBitmap.remove(position);
                    Bimp.max--;
                    pager.removeAllViews();
                    listViews.remove(position);
                    adapter.setListViews(listViews);
                    btnOK.setText(getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + ")");
                    tvTitle.setText((position + 1) + "/" + Bimp.tempSelectBitmap.size());
                    adapter.notifyDataSetChanged();

                }
                break;
        }
    }
}
