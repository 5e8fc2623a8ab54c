/*
 * Shows a three-page swipeable tutorial with a dot indicator, after first showing a privacy
 * dialog. onCreate inflates the layout, and initView shows the dialog, attaches MyPagerAdapter to
 * the ViewPager and keeps the three indicator images in step with the selected page. It then calls
 * initViewList, which fills the shared viewList array that the adapter reads. Each tutorial page
 * gets a callback that records that the first run is over, opens LoginActivity and closes this
 * screen.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altalix.zej2.R;
import com.altalix.zej2.dialog.PrivacyDialog;
import com.altalix.zej2.fragment.UCTutorial1;
import com.altalix.zej2.fragment.UCTutorial2;
import com.altalix.zej2.fragment.UCTutorial3;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.FirstRunHelper;
import com.altalix.zej2.util.MyHelper;

public class TutorialActivity extends BaseActivity {
    private ViewPager viewpager;
    private ImageView ivIndicator1, ivIndicator2, ivIndicator3;
    private LinearLayout layoutIndicator;

    /**
     * Holds exactly three slots, one per tutorial page. getCount reports this length even before
     * initViewList fills the slots, and the indicator logic assumes the same three positions.
     */
    private View[] viewList = new View[3];
    private MyPagerAdapter adapter;

    PrivacyDialog privacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        initView();
    }


    private void initView() {
        // The dialog is shown before the pager is set up. Its left button finishes the activity
        // and then ends the whole process with System.exit(0). Its right button only dismisses the
        // dialog and leaves the tutorial usable.
        privacyDialog = new PrivacyDialog(this).leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialActivity.this.finish();
                privacyDialog.dismiss();
                System.exit(0);
            }
        }).rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
            }
        }).show();

        viewpager = (ViewPager) findViewById(R.id.viewPager);
        layoutIndicator = (LinearLayout) findViewById(R.id.layoutIndicator);
        ivIndicator1 = (ImageView) findViewById(R.id.ivIndicator1);
        ivIndicator2 = (ImageView) findViewById(R.id.ivIndicator2);
        ivIndicator3 = (ImageView) findViewById(R.id.ivIndicator3);

        adapter = new MyPagerAdapter();
        viewpager.setAdapter(adapter);
        // On a fresh pager the current item is already 0, so this call does not fire
        // onPageSelected. That is why the first indicator is selected by hand on the next line.
        viewpager.setCurrentItem(0);

        ivIndicator1.setSelected(true);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one indicator is selected for positions 0 to 2. Any other position would
                // leave the previous state, and with three pages no other position occurs.
                if (position == 0) {
                    ivIndicator1.setSelected(true);
                    ivIndicator2.setSelected(false);
                    ivIndicator3.setSelected(false);
                } else if (position == 1) {
                    ivIndicator1.setSelected(false);
                    ivIndicator2.setSelected(true);
                    ivIndicator3.setSelected(false);
                } else if (position == 2) {
                    ivIndicator1.setSelected(false);
                    ivIndicator2.setSelected(false);
                    ivIndicator3.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Running this after setAdapter works because a pager that has not been laid out yet only
        // requests a layout in setAdapter. instantiateItem is called later, once viewList is
        // filled.
        initViewList();

    }

    private void initViewList() {

        final UCTutorial1 ucTutorial1 = new UCTutorial1(this);
        final UCTutorial2 ucTutorial2 = new UCTutorial2(this);
        final UCTutorial3 ucTutorial3 = new UCTutorial3(this);

        // All four callbacks do the same thing: they record through FirstRunHelper that the first
        // run is over for Constants.AppName, start LoginActivity, and only then finish this
        // activity.
        ucTutorial3.startAction = new MyAction() {
            @Override
            public void OnAction() {
                FirstRunHelper.SetNotFirstRun(TutorialActivity.this, Constants.AppName);
                MyHelper.showActivity(LoginActivity.class, true);
                finish();
            }
        };

        ucTutorial3.stepAction3 = new MyAction() {
            @Override
            public void OnAction() {
                FirstRunHelper.SetNotFirstRun(TutorialActivity.this, Constants.AppName);
                MyHelper.showActivity(LoginActivity.class, true);
                finish();
            }
        };
        ucTutorial2.stepAction2 = new MyAction() {
            @Override
            public void OnAction() {
                FirstRunHelper.SetNotFirstRun(TutorialActivity.this, Constants.AppName);
                MyHelper.showActivity(LoginActivity.class, true);
                finish();
            }
        };
        ucTutorial1.stepAction1 = new MyAction() {
            @Override
            public void OnAction() {
                FirstRunHelper.SetNotFirstRun(TutorialActivity.this, Constants.AppName);
                MyHelper.showActivity(LoginActivity.class, true);
                finish();
            }
        };

        viewList[0] = ucTutorial1;
        viewList[1] = ucTutorial2;
        viewList[2] = ucTutorial3;
    }


    /**
     * Returns the prebuilt page for pos with no bounds check, so pos must be 0, 1 or 2.
     */
    private View getTutorialView(int pos) {
        View v = viewList[pos];
        return v;

    }

    /**
     * Serves the same three prebuilt views instead of inflating new ones. A page's view is removed
     * from the pager in destroyItem and added again when the user swipes back to it.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return viewList.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int n = viewList.length;
            // Position is always below getCount, so the modulo leaves it unchanged; for example,
            // position 2 with n = 3 gives m = 2.
            int m = position % n;
            View view = getTutorialView(m);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == (View) object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
