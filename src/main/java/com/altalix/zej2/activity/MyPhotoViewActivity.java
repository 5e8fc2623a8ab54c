/*
 * Shows a swipeable, zoomable gallery of pictures. The URLs come from a static commentUrls list on
 * the screen named by the "page" extra, and viewing starts at the "pos" extra. initData picks the
 * list, builds one PhotoView per URL through initListViews, wraps them in a MyPageAdapter and
 * jumps to the start page. The title shows the page as a 1-based count, and pageChangeListener
 * keeps it in step as the user swipes.
 */
package com.altalix.zej2.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.MyPageAdapter;
import com.altalix.zej2.fragment.SquareFragment;
import com.altalix.zej2.piczoom.PhotoView;
import com.altalix.zej2.piczoom.PhotoViewAttacher;
import com.altalix.zej2.piczoom.ViewPagerFixed;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyPhotoViewActivity extends BaseActivity implements
        View.OnClickListener
{
    private TextView tvTitle;
    private ImageView ivBack;
    private ViewPagerFixed viewPager;
    /**
     * Starts empty, so a missing or unrecognised "page" extra leaves zero pictures and, at
     * position 0, a title of "1/0".
     */
    private ArrayList<String> piclist = new ArrayList<String>();
    /**
     * Created on the first initListViews call; it holds one page view per URL, in URL order.
     */
    private ArrayList<View> listViews = null;
    private MyPageAdapter adapter;
    private int position;
    String page;
    public String allArcids = "", coverArcid = "";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo_view);
        initView();
        initData();
        initEvent();

    }

    private void initEvent()
    {
        ivBack.setOnClickListener(this);

    }

    private void initData()
    {
        page = getIntent().getStringExtra("page");
        position = getIntent().getIntExtra("pos", 0);
        // The chosen list is shared by reference with the named screen, not copied.
        if (!MyHelper.isEmptyStr(page))
        {
            if (page.equals("SquareFragment"))
                piclist = SquareFragment.commentUrls;
            else if (page.equals("NoticeInfoActivity"))
                piclist = NoticeInfoActivity.commentUrls;
            else if (page.equals("RepairFamInfoActivity"))
                piclist = RepairFamInfoActivity.commentUrls;
        }
        // Example: pos 2 with five URLs shows "3/5".
        tvTitle.setText(position + 1 + "/" + piclist.size());
        viewPager.setOnPageChangeListener(pageChangeListener);
        // 初始化图page
        for (int i = 0; i < piclist.size(); i++)
        {
            initListViews(piclist.get(i));
        }
        adapter = new MyPageAdapter(listViews);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(this.getResources().getDimensionPixelOffset(
                R.dimen.ui_10_dip));
        // Set after the adapter so that the requested page exists.
        viewPager.setCurrentItem(position);
    }

    private void initView()
    {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivBack:
                MyPhotoViewActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 查看图片时页改变事件
     */

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageSelected(int arg0)
        {
            // position follows the visible page so the title stays 1-based: index 4 of 6 shows
            // "5/6".
            position = arg0;

            tvTitle.setText(position + 1 + "/" + piclist.size());


            // Only the child views the pager currently holds are visited; each PhotoView among
            // them gets a new PhotoViewAttacher set to FIT_CENTER, and any exception is printed
            // and skipped.
            int childCount = viewPager.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                View childAt = viewPager.getChildAt(i);
                if (childAt != null)
                {
                    try
                    {
                        if (childAt instanceof PhotoView)
                        {
                            PhotoView photoView = (PhotoView) childAt;
                            PhotoViewAttacher mAttacher = new PhotoViewAttacher(
                                    photoView);
                            mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }
    };

    /**
     * 为每张图片生成一个PhotoView并加入listViews
     *
     * @param picUrl 图片地址
     */
    private void initListViews(String picUrl)
    {
        if (listViews == null)
        {
            listViews = new ArrayList<View>();
        }
        // Each picture is scaled to fit a 320dp square with centerInside, so it keeps its aspect
        // ratio inside that box. RGB_565 uses two bytes per pixel, and skipMemoryCache keeps these
        // bitmaps out of Picasso's memory cache. The same drawable shows while loading and on
        // failure.
        PhotoView img = new PhotoView(this);
        img.setBackgroundColor(0xff000000);
        Picasso.with(this)
                .load(picUrl)
                .skipMemoryCache()
                .config(Bitmap.Config.RGB_565)
                .resize(UIHelper.dip2px(this,
                        320.0F),
                        UIHelper.dip2px(this,
                                320.0F))
                .centerInside().placeholder(R.drawable.ac_loadimgerror)
                .error(R.drawable.ac_loadimgerror).into(img);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        listViews.add(img);
    }


}
