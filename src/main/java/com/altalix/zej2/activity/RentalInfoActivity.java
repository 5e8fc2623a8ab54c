/*
 * Shows two swipeable form pages, one for renting a house out and one for selling one, with two
 * tab labels above them and a sliding underline image beneath. Each form's community, house type
 * and building/unit/room come back from picker activities in onActivityResult. The viewTag field
 * decides which page's fields a result fills. On submit, the page's fields are checked in order,
 * and sellOrHire posts them on a worker thread. The reply code comes back through the handler;
 * code 14 opens the result screen and closes this one.
 */
package com.altalix.zej2.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.HouseVPAdapter;
import com.altalix.zej2.fragment.HouseHireView;
import com.altalix.zej2.fragment.HouseSellView;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.ScommlistModel3;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MatchHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.HomeViewPager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 租售信息
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class RentalInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack, ivLine;
	private TextView tvTitle, tv1, tv2;
	private HomeViewPager vpPage;
	private HouseVPAdapter vpAdapter;

	private HouseHireView hireView;
	private HouseSellView sellView;
	// offset is the underline's starting shift in pixels, set in initIvLine and reused by
	// lineAnimation to size each tab step.
	private int offset, screenWidth;
	// currentIndex is where the underline last stopped, so lineAnimation can start the next slide
	// from there; viewTag instead picks which page's fields receive picker results.
	private int currentIndex; // 下划线当前所在页
	private int viewTag; // 当前页卡编号

	// rent and sell are passed as the first argument of houseRental to tell the server which kind
	// of listing is submitted.
	private int rent = 0; // 0是房屋代租
	private int sell = 1; // 1是房屋待售
	// Hire-page values: build, unit, room and house type come from picker results, while money,
	// name and phone are read from the form only at submit time.
	private String hcmid, hbuild, hunit, hroom, hhtype, hmoney, huname,
			huphone;
	private String scmid, sbuild, sunit, sroom, shtype, smoney, suname,
			suphone;
	private View[] viewList = new View[2];
	// Community picked for each page; it stays null until SearchComActivity returns one, and the
	// building picker and submit both need it.
	private ScommlistModel3 h_scommlistModel, s_scommlistModel;

	/** handler处理 */
	Handler handler = new Handler() {
		// Each msg.what value mirrors a server result_code from sellOrHire, with 0 meaning any
		// other code or an empty reply; every branch first dismisses the loading dialog shown
		// before the request.
		public void handleMessage(Message msg) {
			String error;
			switch (msg.what) {
			case 0:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(RentalInfoActivity.this,
						getString(R.string.operate_fail));
				break;
			case 14:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.showActivity(RentalResultActivity.class, true);
				finish();
				break;
			case 15:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(RentalInfoActivity.this,
						getString(R.string.bind_community_fail));
				break;
			case 50:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				// Only code 50 carries text: the server's own message, put in msg.obj by
				// sellOrHire.
				error = (String) msg.obj;
				MyHelper.ShowToast(RentalInfoActivity.this, error);
				break;
			case 9:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				MyHelper.ShowToast(RentalInfoActivity.this,
						getString(R.string.token_relogin));
				// Code 9 is the expired or invalid token case, so the user is told to log in again
				// and logged out.
				loginOut();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rental_info);

		CurrentBaseActivity = this;
		addActivityList(this);

		// Order matters: initView must find the views first, and initAdapterView must create
		// hireView and sellView before initEvent assigns their actions, or those assignments would
		// hit null fields.
		initView();
		initAdapterView();
		initEvent();

	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivLine = (ImageView) findViewById(R.id.ivLine);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.rental);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv1.setText(R.string.hire_house);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv2.setText(R.string.sell_house);

		vpPage = (HomeViewPager) findViewById(R.id.vpPage);

	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);

		vpPage.setOnPageChangeListener(new MyOnPageChangeListener());

		sellEvent();
		hireEvent();
	}

	@Override
	public void onClick(View v) {
		// Any tap on the back arrow or a tab hides the soft keyboard first.
		closekeyboard();
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tv1:
			toHirePage();
			break;
		case R.id.tv2:
			toSellPage();
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 1, 2 and 3 are the ones the page actions below pass to
		// startActivityForResult: community, house type, and building/unit/room.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The result goes to whichever page is showing now, as recorded in viewTag by a
				// tab click or swipe.
				if (viewTag == 0) {
					h_scommlistModel = (ScommlistModel3) data
							.getSerializableExtra("communitylistModel");
					// 选择小区
					if (h_scommlistModel != null)
						hireView.setCname(h_scommlistModel.cname);
				} else if (viewTag == 1) {
					s_scommlistModel = (ScommlistModel3) data
							.getSerializableExtra("communitylistModel");
					// 选择小区
					if (s_scommlistModel != null)
						sellView.setCname(s_scommlistModel.cname);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				if (viewTag == 0) {
					hhtype = data.getStringExtra("houseType");
					// The stored type is replaced even when empty, but the form text is only
					// updated when the picker returned a value.
					if (!MyHelper.isEmptyStr(hhtype)) {
						hireView.setHtype(hhtype);
					}
				} else if (viewTag == 1) {
					shtype = data.getStringExtra("houseType");
					if (!MyHelper.isEmptyStr(shtype)) {
						sellView.setHtype(shtype);
					}
				}
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				if (viewTag == 0) {
					hbuild = data.getStringExtra("SE_build");
					hunit = data.getStringExtra("SE_unit");
					hroom = data.getStringExtra("SE_room");
					// The address shown is build, unit and room joined by the unit words, e.g.
					// "3", "2", "101" gives 3 + dw_build text + 2 + dw_unit text + 101.
					String add = hbuild + getString(R.string.dw_build) + hunit
							+ getString(R.string.dw_unit) + hroom;
					hireView.setHouse(add);
				} else if (viewTag == 1) {
					sbuild = data.getStringExtra("SE_build");
					sunit = data.getStringExtra("SE_unit");
					sroom = data.getStringExtra("SE_room");
					String add = sbuild + getString(R.string.dw_build) + sunit
							+ getString(R.string.dw_unit) + sroom;
					sellView.setHouse(add);

				}

			}
			break;
		}
	}

	/** 点击事件 */
	private void sellEvent() {
		// Every action below reuses the shared intent field: setClass changes its target each
		// time, and extras set by earlier launches stay on it.
		sellView.secomAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();

				intent.setClass(RentalInfoActivity.this,
						SearchComActivity.class);
				intent.putExtra("Fpage", "RentalInfoActivity");
				startActivityForResult(intent, 1);
			}
		};

		sellView.sehouseAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();
				// The building picker needs the chosen community's cmid, so without a community
				// only a toast appears.
				if (s_scommlistModel != null) {
					intent.setClass(RentalInfoActivity.this,
							SelectBuildActivity.class);
					intent.putExtra("Fpage", "RentalInfoActivity");
					intent.putExtra("cmid", s_scommlistModel.cmid);
					startActivityForResult(intent, 3);
				} else {
					MyHelper.ShowToast(RentalInfoActivity.this,
							getString(R.string.cmid_null));
				}
			}
		};

		sellView.setypeAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();

				intent.setClass(RentalInfoActivity.this,
						SelectHouseTypeActivity.class);
				intent.putExtra("Fpage", "RentalInfoActivity");
				startActivityForResult(intent, 2);
			}

		};

		// The submit button of the sell page runs the checks and request in toSell.
		sellView.sellAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();
				toSell();

			}
		};

	}

	private void hireEvent() {
		hireView.secomAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();

				intent.setClass(RentalInfoActivity.this,
						SearchComActivity.class);
				intent.putExtra("Fpage", "RentalInfoActivity");
				startActivityForResult(intent, 1);
			}
		};

		hireView.sehouseAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();
				if (h_scommlistModel != null) {
					intent.setClass(RentalInfoActivity.this,
							SelectBuildActivity.class);
					intent.putExtra("Fpage", "RentalInfoActivity");
					intent.putExtra("cmid", h_scommlistModel.cmid);
					startActivityForResult(intent, 3);
				} else {
					MyHelper.ShowToast(RentalInfoActivity.this,
							getString(R.string.cmid_null));
				}
			}
		};

		hireView.setypeAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();

				intent.setClass(RentalInfoActivity.this,
						SelectHouseTypeActivity.class);
				intent.putExtra("Fpage", "RentalInfoActivity");
				startActivityForResult(intent, 2);
			}

		};

		hireView.hireAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();
				toHire();

			}
		};
	}

	/** 代租请求 */
	private void toHire() {
		// Price, contact name and phone are read from the form here, at submit time.
		hmoney = hireView.getPrice();
		huname = hireView.getUname();
		huphone = hireView.getPhone();

		// 选择小区
		if (h_scommlistModel != null) {
			hcmid = h_scommlistModel.cmid;
		} else {
			MyHelper.ShowToast(this, getString(R.string.cname_null));
		}
		// Checks run in this order and stop at the first one that fails with its toast; the
		// request is only sent when all pass and the network is up.
		if (MyHelper.isEmptyStr(hbuild) || MyHelper.isEmptyStr(hunit)
				|| MyHelper.isEmptyStr(hroom)) {
			MyHelper.ShowToast(this, getString(R.string.hhouse_null));
		} else if (MyHelper.isEmptyStr(hhtype)) {
			MyHelper.ShowToast(this, getString(R.string.htype_null));
		} else if (MyHelper.isEmptyStr(hmoney)) {
			MyHelper.ShowToast(this, getString(R.string.price_null));
		} else if (MyHelper.isEmptyStr(huname)) {
			MyHelper.ShowToast(this, getString(R.string.contaces_hint));
		} else if (MyHelper.isEmptyStr(huphone)) {
			MyHelper.ShowToast(this, getString(R.string.phonenumber_hint));
		} else if (!MatchHelper.isMobileNO(huphone)) {
			MyHelper.ShowToast(this, getString(R.string.phone_error));
		} else {
			if (NetworkStatusHelper.IsNetworkAvailable(this)) {// 网络可用
				// rent (0) marks this as a rental listing.
				sellOrHire(rent, h_scommlistModel.cmid, hbuild, hunit, hroom,
						hhtype, hmoney, huname, huphone);
			} else {
				MyHelper.ShowToast(this, getString(R.string.check_network));
			}
		}
	}

	/** 待售请求 */
	private void toSell() {
		smoney = sellView.getPrice();
		suname = sellView.getUname();
		suphone = sellView.getPhone();

		// 选择小区
		if (s_scommlistModel != null) {
			scmid = s_scommlistModel.cmid;
		} else {
			MyHelper.ShowToast(this, getString(R.string.cname_null));
		}
		if (MyHelper.isEmptyStr(sbuild) || MyHelper.isEmptyStr(sunit)
				|| MyHelper.isEmptyStr(sroom)) {
			MyHelper.ShowToast(this, getString(R.string.hhouse_null));
		} else if (MyHelper.isEmptyStr(shtype)) {
			MyHelper.ShowToast(this, getString(R.string.htype_null));
		} else if (MyHelper.isEmptyStr(smoney)) {
			MyHelper.ShowToast(this, getString(R.string.price_null));
		} else if (MyHelper.isEmptyStr(suname)) {
			MyHelper.ShowToast(this, getString(R.string.contaces_hint));
		} else if (MyHelper.isEmptyStr(suphone)) {
			MyHelper.ShowToast(this, getString(R.string.phonenumber_hint));
		} else if (!MatchHelper.isMobileNO(suphone)) {
			MyHelper.ShowToast(this, getString(R.string.phone_error));
		} else {
			if (NetworkStatusHelper.IsNetworkAvailable(this)) {// 网络可用
				// sell (1) marks this as a sale listing.
				sellOrHire(sell, s_scommlistModel.cmid, sbuild, sunit, sroom,
						shtype, smoney, suname, suphone);
			} else {
				MyHelper.ShowToast(this, getString(R.string.check_network));
			}
		}
	}

	/** 出售 or 代租 */
	private void sellOrHire(final int sellOrHire, final String cmid,
			final String build, final String unit, final String room,
			final String htype, final String money, final String uname,
			final String uphone) {
		// The dialog is shown on the UI thread before the worker starts, and the handler dismisses
		// it whatever the outcome.
		loadingDialog.show();
		new Thread() {
			public void run() {
				// The blocking server call runs off the UI thread; only Handler messages carry its
				// outcome back.
				String result = getServerData.houseRental(ucode, sellOrHire,
						cmid, build, unit, room, htype, money, uname, uphone);
				LogHelper.i("houseRental", result);
				if (!MyHelper.isEmptyStr(result)) {
					// 解析返回的数据
					Type type = new TypeToken<SimpleModel>() {
					}.getRawType();
					SimpleModel simpleModel = gson
							.fromJson(result, type);

					// Codes 14, 15, 9 and 50 get their own handler cases; any other code is
					// reported as the generic failure 0.
					int resultCode = simpleModel.data.result_code;
					if (resultCode == 14) {
						handler.sendEmptyMessage(14);
					} else if (resultCode == 15) { // 绑定小区失败
						handler.sendEmptyMessage(15);
					} else if (resultCode == 9) { // Token过期或无效
						handler.sendEmptyMessage(9);
					} else if (resultCode == 50) { // 提交信息失败
						Message msg = new Message();
						msg.what = 50;
						msg.obj = simpleModel.data.msg;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					// A null or empty reply is treated as the same generic failure.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/*
	 * 初始化vp
	 */
	private void initAdapterView() {
		// 初始化动画
		initIvLine();

		// Page order fixes the meaning of indexes: 0 is the hire form and 1 the sell form,
		// matching viewTag, the onActivityResult branches and lineAnimation.
		hireView = new HouseHireView(this);
		sellView = new HouseSellView(this);

		viewList[0] = hireView;
		viewList[1] = sellView;

		vpAdapter = new HouseVPAdapter(viewList);
		vpPage.setAdapter(vpAdapter);
		vpPage.setCurrentItem(0);

		// Page 0 starts selected, so the first tab label starts green.
		tv1.setTextColor(this.getResources().getColor(R.color.main_green));
		tv2.setTextColor(this.getResources().getColor(R.color.slidbar_text));

	}

	/*
	 * 初始化滑动动画
	 */
	private void initIvLine() {
		// The underline starts 40dp in from the left; the matrix shifts its drawable by that many
		// pixels.
		offset = UIHelper.dip2px(this, 40);

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);

		ivLine.setImageMatrix(matrix);
	}

	/*
	 * 动画
	 */
	private void lineAnimation(int number) {
		// One tab step is twice the start offset plus 50dp; if dip2px gives 80 for 40 and 100 for
		// 50, the step is 80*2+100 = 260, so moving from tab 0 to 1 slides x from 0 to 260.
		int one = offset * 2 + UIHelper.dip2px(this, 50);// 相邻页卡间的偏移量
		Animation animation = null;

		animation = new TranslateAnimation(one * currentIndex, one * number, 0,
				0);

		// currentIndex is updated right after the animation is built, so the next slide starts
		// where this one ends; setFillAfter keeps the line there once it stops.
		currentIndex = number;
		animation.setFillAfter(true);
		animation.setDuration(200);
		ivLine.startAnimation(animation);

		// Only indexes 0 and 1 recolor the labels; other values move the line without changing
		// colors.
		if (number == 0) {
			tv1.setTextColor(this.getResources().getColor(R.color.main_green));
			tv2.setTextColor(this.getResources().getColor(R.color.slidbar_text));
		} else if (number == 1) {
			tv2.setTextColor(this.getResources().getColor(R.color.main_green));
			tv1.setTextColor(this.getResources().getColor(R.color.slidbar_text));

		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Swiping reaches here, so viewTag and the underline follow the page even without a tab
		 * click.
		 */
		@Override
		public void onPageSelected(int arg0) {
			viewTag = arg0;
			lineAnimation(arg0);
		}
	}

	/** 显示代租 */
	private void toHirePage() {
		// setCurrentItem below also fires onPageSelected when the page changes; by then
		// currentIndex already equals 0, so that second lineAnimation call does not move the line.
		viewTag = 0;
		lineAnimation(0);
		tv1.setTextColor(this.getResources().getColor(R.color.main_green));
		tv2.setTextColor(this.getResources().getColor(R.color.slidbar_text));
		vpPage.setCurrentItem(0);
	}

	/** 显示出售 */
	private void toSellPage() {
		// Same steps as toHirePage for the sell page at index 1: set the tag, move the line,
		// recolor the labels, then switch the page.
		viewTag = 1;
		lineAnimation(1);
		tv2.setTextColor(this.getResources().getColor(R.color.main_green));
		tv1.setTextColor(this.getResources().getColor(R.color.slidbar_text));
		vpPage.setCurrentItem(1);
	}

}
