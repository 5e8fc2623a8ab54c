/*
 * Builds the home screen: a banner of ad images, a short list of notices for the chosen community,
 * and shortcut tiles that open other screens. Loading runs as a chain: initData reads the saved
 * city and community from preferences and calls getADImage. That reply, posted to the handler as
 * code 14, shows the banner and then calls getNotice when a community is saved; the notice reply
 * comes back as code 200. With several ads the banner is a ViewPager carousel. The handler
 * advances it through the START, UPDATE, STOP and RECORD messages, fed by the pager callbacks. A
 * top pull-to-refresh or a community picked in a search screen clears the carousel and reruns
 * initData.
 */
package com.altalix.zej2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.ConPhoneActivity;
import com.altalix.zej2.activity.H5WebActivity;
import com.altalix.zej2.activity.HNoticeActivity;
import com.altalix.zej2.activity.HPaymentActivity;
import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.activity.MoreActivity;
import com.altalix.zej2.activity.NoticeInfoActivity;
import com.altalix.zej2.activity.RentalInfoActivity;
import com.altalix.zej2.activity.RepairActivity;
import com.altalix.zej2.activity.SearchComActivity;
import com.altalix.zej2.activity.HomeSearchComActivity;
import com.altalix.zej2.activity.SuggestionActivity;
import com.altalix.zej2.activity.VisitorActivity;
import com.altalix.zej2.adapter.MyAdImgVPAdapter;
import com.altalix.zej2.adapter.NoticesAdapter;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.AdImageModel;
import com.altalix.zej2.models.AdImagelistModel;
import com.altalix.zej2.models.NoticesModel;
import com.altalix.zej2.models.NoticeslistModel;
import com.altalix.zej2.models.ScommlistModel3;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 说明：首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener{

    /**
     * Message codes for the carousel timer. They are negative, so they stay apart from the codes
     * 0, 9, 14, 15 and 200 that the network threads post to the same handler.
     */
    public static final int RECORD = -4;
    public static final int START = -1;
    public static final int STOP = -2;
    public static final int UPDATE = -3;

    private SwipyRefreshLayout swipyrefreshlayout;
    private ListView lvNotices;
    private LinearLayout llNotice;
    private LinearLayout llRepair;
    private LinearLayout llMore;
    private LinearLayout llPayment;
    private LinearLayout llPhone;
    private LinearLayout llRental;
    private LinearLayout llSuggestion;
    private LinearLayout llVistor;
    private ImageView ivAdImage;
    private ViewGroup viewGroup;
    private FrameLayout flNoNotice;
    private Button notices_More;

    /**
     * The notices on screen, at most three; item clicks index into it, so it must match the
     * adapter's list.
     */
    private ArrayList<NoticeslistModel> list3;
    private NoticesAdapter adapter;
    /**
     * Page number passed to getNotice when the ad reply arrives.
     */
    private int currentpage = 1;
    /**
     * Saved city, community name and community id, reread from preferences by each initData;
     * SE_cmid also goes to the notice screen.
     */
    private String SE_city,SE_cname,SE_cmid;
    /**
     * Values under the "_new" preference keys, read only in onActivityResult to update the square
     * label.
     */
    private String SE_city_new,SE_cname_new,SE_cmid_new;

    private ViewPager mViewPager;
    private ImageView[] tips;
    /**
     * One full-width page view per ad. It is null while no carousel is built, which onPageSelected
     * checks before indexing.
     */
    private ImageView mImageViews[];
    /**
     * Milliseconds the carousel waits after START before it moves to the next page.
     */
    private int delayTime = 4000;
    /**
     * Pager position the next UPDATE advances from; RECORD keeps it equal to the page last
     * selected, including pages picked by hand.
     */
    private int mCount = 0;
    ArrayList<AdImagelistModel> adlists;

    private View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first, because initData and initEvent both use the views it finds.
        view = inflater.inflate(R.layout.fragment_home,container,false);
        initView();
        initData();
        initEvent();
        return view;
    }



    private void initEvent() {
        ivAdImage.setOnClickListener(this);
        llMore.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        llRepair.setOnClickListener(this);
        llPayment.setOnClickListener(this);
        llSuggestion.setOnClickListener(this);
        llVistor.setOnClickListener(this);
        llRental.setOnClickListener(this);
        llNotice.setOnClickListener(this);
        notices_More.setOnClickListener(this);

        // The search actions are static hooks on MainActivity. They launch the search screens from
        // this fragment with request code 1, so the picked community comes back to
        // onActivityResult here.
        MainActivity.squareAction = new MyAction(){
            @Override
            public void OnAction() {
                super.OnAction();
                intent.setClass(getActivity(), HomeSearchComActivity.class);
                intent.putExtra("Fpage", "HomeFragment");
                startActivityForResult(intent, 1);
            }
        };

        MainActivity.comAction = new MyAction(){
            @Override
            public void OnAction() {
                super.OnAction();
                intent.setClass(getContext(),SearchComActivity.class);
                intent.putExtra("Fpage","HomeFragment");
                startActivityForResult(intent,1);
            }
        };


        lvNotices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent.setClass(getContext(),NoticeInfoActivity.class);
                Bundle bundle = new Bundle();
                // position indexes list3, the same list handed to the NoticesAdapter, so the
                // clicked row and the passed model match.
                bundle.putSerializable("noticeModel",(Serializable) list3.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads. It clears the dots, stops the timer and drops
                // both arrays before initData, so the rebuilt carousel does not add a second set
                // of dots. setRefreshing(false) below ends the spinner at once, network or not.
                if(direction == SwipyRefreshLayoutDirection.TOP){
                    if(NetworkStatusHelper.IsNetworkAvailable(getContext())){
                        viewGroup.removeAllViews();
                        handler.sendEmptyMessage(STOP);
                        tips = null;
                        mImageViews = null;
                        initData();
                    }else{
                        MyHelper.ShowToast(getContext(), getString(R.string.check_network));
                    }
                }
                swipyrefreshlayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAdImage:
                // A tap here only counts in the single-ad layout; with several ads, taps reach
                // toAdInfo through the pager adapter's imgAction.
                if(adlists != null && adlists.size() == 1){
                    Log.e("TAG", "adlists.get(0).linkurl="+adlists.get(0).linkurl);
                    toAdInfo(adlists.get(0).linkurl);
                }
                break;
            case R.id.llMore:
                MyHelper.showActivity(MoreActivity.class, true);
                break;
            case R.id.llPhone:
                MyHelper.showActivity(ConPhoneActivity.class, true);
                break;
            case R.id.llRepair:
                MyHelper.showActivity(RepairActivity.class, true);
                break;
            case R.id.llPayment:
                intent.setClass(getContext(),HPaymentActivity.class);
                intent.putExtra("Fpage","HomeFragment");
                startActivity(intent);
                break;
            case R.id.llSuggestion:
                MyHelper.showActivity(SuggestionActivity.class, true);
                break;
            case R.id.llVistor:
                MyHelper.showActivity(VisitorActivity.class, true);
                break;
            case R.id.llRental:
                MyHelper.showActivity(RentalInfoActivity.class, true);
                break;
            case R.id.llNotice:
                intent.setClass(getContext(),HNoticeActivity.class);
                intent.putExtra("SE_cmid",SE_cmid);
                startActivity(intent);
                break;
            // The "more" button opens the same notice screen as the notice tile, with the same
            // community id.
            case R.id.notices_More:
                intent.setClass(getContext(),HNoticeActivity.class);
                intent.putExtra("SE_cmid",SE_cmid);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Request code 1 is the one used by both search actions set in initEvent.
        switch (requestCode) {
            case 1:
                if (resultCode == getActivity().RESULT_OK) {
                    String city = data.getStringExtra("selcctCity");
                    ScommlistModel3 scommlistModel = (ScommlistModel3) data.getSerializableExtra("communitylistModel");

                    ((MainActivity)getContext()).setComText(scommlistModel.cname);

                    SE_city_new = SPHelper.getString(getContext(), "SE_city_new", null);
                    SE_cname_new = SPHelper.getString(getContext(), "SE_cname_new", null);
                    SE_cmid_new = SPHelper.getString(getContext(), "SE_cmid_new", null);
                    Log.e("TAG","页面启动1"+SE_cname_new);

                    if(SE_cmid_new != null){
                        ((MainActivity)getContext()).setSquareText(SE_cname_new);
                    }else{
                        Log.e("TAG","页面启动11,SE_cname_new为空");
                    }

                    // These writes must come before initData, which rereads SE_city, SE_cname and
                    // SE_cmid from preferences; the reload below then fetches ads and notices for
                    // the new community.
                    SPHelper.putString(getContext(), "SE_city", city);
                    SPHelper.putString(getContext(), "SE_cname", scommlistModel.cname);
                    SPHelper.putString(getContext(), "SE_cmid", scommlistModel.cmid);
                    Log.e("TAG", "111111111SE_cmid=" + SE_cmid);
                    // Same teardown as the top refresh: without removeAllViews the next
                    // initPagerView would append its dots to the old ones.
                    viewGroup.removeAllViews();
                    handler.sendEmptyMessage(STOP);
                    tips = null;
                    mImageViews = null;
                    initData();


                }
                break;
            default:
                break;
        }
    }

    private void initData() {
        // A missing key reads as null, and isEmptyStr then treats that community as not chosen.
        // getADImage runs either way; it shows the loading dialog, and its reply decides whether
        // notices are fetched.
        SE_city = SPHelper.getString(getContext(), "SE_city", null);
        SE_cname = SPHelper.getString(getContext(), "SE_cname", null);
        SE_cmid = SPHelper.getString(getContext(), "SE_cmid", null);

        if(!MyHelper.isEmptyStr(SE_cname) && !MyHelper.isEmptyStr(SE_cmid)){
            ((MainActivity)getContext()).setComText(SE_cname);
        }
        getADImage();

    }

    private void initView() {
        mViewPager = (ViewPager)view.findViewById(R.id.viewPager);
        viewGroup = (ViewGroup)view.findViewById(R.id.viewGroup);
        llMore = (LinearLayout)view.findViewById(R.id.llMore);
        llPhone = (LinearLayout)view.findViewById(R.id.llPhone);
        llRepair = (LinearLayout)view.findViewById(R.id.llRepair);
        llPayment= (LinearLayout)view.findViewById(R.id.llPayment);
        llSuggestion = (LinearLayout)view.findViewById(R.id.llSuggestion);
        llVistor = (LinearLayout)view.findViewById(R.id.llVistor);
        llRental= (LinearLayout)view.findViewById(R.id.llRental);
        llNotice= (LinearLayout)view.findViewById(R.id.llNotice);
        lvNotices = (ListView)view.findViewById(R.id.lvNotices);
        ivAdImage = (ImageView)view.findViewById(R.id.ivAdImage);
        flNoNotice = (FrameLayout)view.findViewById(R.id.flNoNotice);
        swipyrefreshlayout = (SwipyRefreshLayout)view.findViewById(R.id.swipyrefreshlayout);
        notices_More = (Button)view.findViewById(R.id.notices_More);
    }

    /**
     * 填充ViewPager页面
     */
    private void initPagerView(final ArrayList<AdImagelistModel> listImgData) {
        // Builds one page per ad and one dot per ad, so tips and mImageViews always have the same
        // length. setImageBackground relies on that when it indexes tips with a position reduced
        // modulo mImageViews.length.
        mImageViews = new ImageView[listImgData.size()]; // 广告的条目
        for (int i = 0; i < mImageViews.length; i++) {
            final ImageView imageView = new ImageView(getContext());
            // Each page is the screen width wide and 100 dp high; FIT_XY stretches the picture to
            // fill it.
            int width = UIHelper.getScreenWidth(getActivity());
            int height = UIHelper.dip2px(getContext(), 100);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViews[i] = imageView;
            String imageUrl = listImgData.get(i).imgurl;
            // The image skips Picasso's memory cache and decodes as RGB_565. adimage_default shows
            // while it loads and if the load fails.
            Picasso.with(getContext())
                    .load(imageUrl)
                    .skipMemoryCache()	//跳过内存缓存
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.adimage_default)	//正在加载的默认图片
                    .error(R.drawable.adimage_default)  //失败时的显示
                    .into(imageView);

        }

        // 将点点加入到ViewGroup中
        tips = new ImageView[listImgData.size()];

        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(getContext());
            // Each dot is 20 by 20 pixels with 6 pixels on either side. Dot 0 starts filled to
            // match the first highlighted page.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.setMargins(6, 0, 6, 0);
            imageView.setLayoutParams(lp);
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.dot);
            } else {
                tips[i].setBackgroundResource(R.drawable.undot);
            }
            viewGroup.addView(imageView);
        }
        //设置Adapter
        MyAdImgVPAdapter adImgVPAdapter = new MyAdImgVPAdapter(getContext(),mImageViews);
        adImgVPAdapter.imgAction = new MyAction(){
            @Override
            public void OnAction(Object param) {
                super.OnAction(param);
                // The adapter passes a page index whose text must parse as an int within
                // listImgData.
                int pos = Integer.parseInt(param.toString());
                toAdInfo(listImgData.get(pos).linkurl);
            }
        };
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(adImgVPAdapter);

        // 设置当前页面，让viewPager开始的时候位于最后一个整数倍的位置，以支持向左滑动
        mViewPager.setCurrentItem((mImageViews.length) * 100 + 2);
        // START only queues the first UPDATE; later ones are queued each time the pager goes idle
        // again.
        handler.sendEmptyMessage(START);
    }

    private void toAdInfo(String url) {
        // An empty link means the ad opens nothing.
        if(!url.equals("")){
            intent.setClass(getContext(), H5WebActivity.class);
            intent.putExtra("Fpage", "HomeFragment_Ad");
            intent.putExtra("ad_url", url);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only the four carousel codes are removed. Network replies that arrive later are dropped
        // by the isAdded check in handleMessage.
        super.onDestroy();
        handler.removeMessages(START);
        handler.removeMessages(STOP);
        handler.removeMessages(UPDATE);
        handler.removeMessages(RECORD);
    }

    private void setNoNoticeView() {
        lvNotices.setVisibility(View.GONE);
        flNoNotice.setVisibility(View.VISIBLE);
    }

    private void setNoticeView(){
        lvNotices.setVisibility(View.VISIBLE);
        flNoNotice.setVisibility(View.GONE);
    }

    /**
     * Runs the request on a new thread and posts to the handler: 200 with the notice list, 15 or 9
     * as the server reports, or 0 when the reply is empty. The UI itself only changes in
     * handleMessage on the main thread.
     */
    private void getNotice(final int currentPage, final String cmid) {
        new Thread(){
            @Override
            public void run() {
                String result = getServerData.getNoteices(ucode, currentPage, cmid, Constants.AppVersion2);
                LogHelper.i("notices",result);
                if(!MyHelper.isEmptyStr(result)){
                    // getRawType yields the plain NoticesModel class for gson, which is enough
                    // because the type has no generic parameters here.
                    Type type = new TypeToken<NoticesModel>() {
                    }.getRawType();
                    NoticesModel noticesModel = gson.fromJson(result, type);
                    int result_code = noticesModel.data.result_code;
                    if (result_code == 14) {//成功
                        Message msg = new Message();
                        msg.what = 200;
                        msg.obj = noticesModel.data.result_data;
                        handler.sendMessage(msg);
                    } else if (result_code == 15) {//接口异常
                        handler.sendEmptyMessage(15);
                    } else if (result_code == 9) {//凭证失效，重新登录
                        handler.sendEmptyMessage(9);
                    }
                }else{
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    private void getADImage() {
        // The dialog opened here is closed by the handler on 0, 9 or 15. On code 14 it closes only
        // when no community is saved; otherwise the notice reply closes it.
        loadingDialog.show();
        new Thread(){
            @Override
            public void run() {
                String result = getServerData.getADImages(ucode);
                LogHelper.i("adImages",result);
                if(!MyHelper.isEmptyStr(result)){
                    // Same flow as getNotice, but a successful reply is posted as code 14 with the
                    // ad list.
                    Type type = new TypeToken<AdImageModel>() {
                    }.getRawType();
                    AdImageModel adImageModel = gson.fromJson(result,type);
                    int result_code = adImageModel.data.result_code;
                    if (result_code == 14) {//成功
                        Message msg = new Message();
                        msg.what = 14;
                        msg.obj = adImageModel.data.result_data;
                        handler.sendMessage(msg);
                    } else if (result_code == 15) {//接口异常
                        handler.sendEmptyMessage(15);
                    } else if (result_code == 9) {//凭证失效，重新登录
                        handler.sendEmptyMessage(9);
                    }
                }else{
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * handler处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives once the fragment has left its activity has no screen to show.
            if (!isAdded()) return;
            // Carousel cycle: UPDATE moves the pager one page, onPageScrollStateChanged then sees
            // it settle to idle and sends START, and START queues the next UPDATE after delayTime.
            // A drag sends STOP, which cancels the pending UPDATE.
            switch (msg.what) {
                case STOP:
                    handler.removeMessages(UPDATE);
                    break;
                case START:
                    handler.sendEmptyMessageDelayed(UPDATE,delayTime);
                    break;
                case UPDATE:
                    // Each step raises the position by one, never wrapping, which is why the
                    // carousel starts far from either end.
                    mCount++;
                    mViewPager.setCurrentItem(mCount);
                    break;
                case RECORD:
                    mCount = msg.arg1;
                    break;
                case 200:
                    if(loadingDialog.isShowing()) loadingDialog.dismiss();
                    ArrayList<NoticeslistModel> noticelists = (ArrayList<NoticeslistModel>)msg.obj;
                    // Takes the first three notices. For example, a list of 5 shows items 0, 1 and
                    // 2, and a list of 2 is used as is. A null or empty list shows the empty view
                    // instead.
                    list3 = new ArrayList<>();
                    if(noticelists != null){
                        if(noticelists.size() == 0){
                            setNoNoticeView();
                        }else{
                            //取前三条公告
                            if(noticelists.size() >= 3){
                                for (int i = 0;i < 3; i++){
                                    list3.add(noticelists.get(i));
                                }
                            }else{
                                list3 = noticelists;
                            }
                            setNoticeView();
                            adapter = new NoticesAdapter(getContext(),list3);
                            lvNotices.setAdapter(adapter);

                            // Keeps the pull-to-refresh enabled only while the list sits at its
                            // very top: first row visible and its top at 0. With no rows laid out,
                            // refresh stays disabled.
                            lvNotices.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {

                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                    boolean enable = false;
                                    if(lvNotices != null && lvNotices.getChildCount() > 0){
                                        // check if the first item of the list is visible
                                        boolean firstItemVisible = lvNotices.getFirstVisiblePosition() == 0;
                                        // check if the top of the first item is visible
                                        boolean topOfFirstItemVisible = lvNotices.getChildAt(0).getTop() == 0;
                                        // enabling or disabling the refresh layout
                                        enable = firstItemVisible && topOfFirstItemVisible;
                                    }
                                    swipyrefreshlayout.setEnabled(enable);
                                }
                            });
                        }
                    }else{
                        setNoNoticeView();
                    }
                    break;
                case 15:
                    if(loadingDialog.isShowing()) loadingDialog.dismiss();
                    MyHelper.ShowToast(getContext(),getString(R.string.operate_fail));
                    break;
                case 9:
                    if(loadingDialog.isShowing()) loadingDialog.dismiss();
                    MyHelper.ShowToast(getContext(),getString(R.string.token_relogin));
                    loginOut();
                    break;
                case 0:
                    if(loadingDialog.isShowing()) loadingDialog.dismiss();
                    MyHelper.ShowToast(getContext(),getString(R.string.operate_fail));
                    break;

                case 14:
                    // Notices are only requested once a community name and id are both saved;
                    // otherwise the loading dialog ends here and the empty view shows.
                    if(!MyHelper.isEmptyStr(SE_cname) && !MyHelper.isEmptyStr(SE_cmid)){
                        Log.e("TAG", "2222222SE_cmid=" + SE_cmid);
                        getNotice(currentpage, SE_cmid);
                    } else{
                        if(loadingDialog.isShowing()) loadingDialog.dismiss();
                        setNoNoticeView();
                    }
                    adlists = (ArrayList<AdImagelistModel>)msg.obj;
                    if(adlists != null){
                        // One ad is shown as a still 80 dp square image that is tapped directly.
                        // Any other count builds the carousel, and an empty list gives a pager
                        // with no pages.
                        if(adlists.size() == 1){
                            mViewPager.setVisibility(View.GONE);
                            ivAdImage.setVisibility(View.VISIBLE);
                            Picasso.with(getContext())
                                    .load(adlists.get(0).imgurl)
                                    .skipMemoryCache()	//跳过内存缓存
                                    .config(Bitmap.Config.RGB_565)
                                    .resize(UIHelper.dip2px(getContext(),80),UIHelper.dip2px(getContext(),80))
                                    .centerCrop()
                                    .placeholder(R.drawable.adimage_default)	//正在加载的默认图片
                                    .error(R.drawable.adimage_default)  //失败时的显示
                                    .into(ivAdImage);
                        }else{
                            mViewPager.setVisibility(View.VISIBLE);
                            ivAdImage.setVisibility(View.GONE);
                            initPagerView(adlists);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case 0:
                handler.sendEmptyMessage(START);
                break;
            case 1:
                handler.sendEmptyMessage(STOP);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Going through the handler keeps the mCount update in the same queue as UPDATE, so the
        // next auto step starts from the page now shown.
        handler.sendMessage(Message.obtain(handler, RECORD, position, 0));
        // The check skips the dots while no carousel is built.
        if(mImageViews != null){
            setImageBackground(position % mImageViews.length);
        }
    }

    private void setImageBackground(int selectItems) {
        // Highlights exactly one dot. selectItems must be below tips.length. For example, with 4
        // ads, position 405 gives 405 % 4 = 1, so the second dot is filled.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.dot);
            } else {
                tips[i].setBackgroundResource(R.drawable.undot);
            }
        }
    }


}
