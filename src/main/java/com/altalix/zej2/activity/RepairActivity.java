/*
 * Shows repair orders in two paged lists inside a ViewPager: family orders, fetched with request
 * type 1, and public orders, fetched with type 0. The view has tab labels and an animated
 * underline. getData records the page for its tab, shows the loading dialog and runs the server
 * call on a new thread, which parses the JSON reply and posts the outcome to handler. handler runs
 * on the main thread and routes rows by arg1 to setFamData or setPubData, whose fpTag and ppTag
 * choose between replacing and appending. The family tab loads in onCreate; the public tab loads
 * when first shown, until a public reply has been handled.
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
import com.altalix.zej2.adapter.RepairFamAdapter;
import com.altalix.zej2.fragment.RepairFamView;
import com.altalix.zej2.fragment.RepairPubView;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.RepairFamModel;
import com.altalix.zej2.models.RepairFamlistModel;
import com.altalix.zej2.models.RepairImage;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.HomeViewPager;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class RepairActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private ImageView ivLine;// 页签底下的滑动条
	private TextView tvTitle;
	private TextView tv1, tv2;
	/**
	 * Last requested page. Every refresh and every tab's first load resets it to 1, and each
	 * load-more sets it to the next page of that tab.
	 */
	public int currentpage = 1;
	private int famPage = 1;// 家庭报修最近请求的页码
	private int pubPage = 1;// 公共报修最近请求的页码
	/**
	 * Page size sent with every list request.
	 */
	public int perpage = 30;
	/**
	 * Rows from the most recent successful list reply, whichever tab asked; the load-more actions
	 * read it only to decide whether to log.
	 */
	private ArrayList<RepairFamlistModel> elist;
	/**
	 * Rows shown in the family tab: a refresh reply with rows replaces this reference with the
	 * received list, and a load-more reply is appended to it.
	 */
	private ArrayList<RepairFamlistModel> listFams = new ArrayList<RepairFamlistModel>();
	private ArrayList<RepairFamlistModel> listPubs = new ArrayList<RepairFamlistModel>();
	private HomeViewPager vpPage;
	private HouseVPAdapter vpAdapter;
	public int fpTag;// 家庭报修：0 下拉刷新，1 上拉加载
	public int ppTag;// 公共报修：0 下拉刷新，1 上拉加载
	/**
	 * Left start of the underline in pixels (40 dp through UIHelper.dip2px), also part of the
	 * per-tab step in lineAnimation.
	 */
	private int offset;
	private int screenWidth;
	/**
	 * Tab index the underline was last moved to; lineAnimation starts its slide from here.
	 */
	private int currentIndex;
	/**
	 * Pager pages in tab order: index 0 family, index 1 public.
	 */
	private View[] viewList = new View[2];
	private RepairFamView famView;
	private RepairPubView pubView;
	private RepairFamAdapter famAdapter;
	private RepairFamAdapter pubAdapter;
	/**
	 * Tab last chosen, 0 family or 1 public, set by tab clicks and page swipes.
	 */
	private int viewTag;
	/**
	 * Becomes true when the first successful public reply is handled; until then, showing the
	 * public tab starts a page-1 public load.
	 */
	private boolean isGetPubData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);
		CurrentBaseActivity = this;
		addActivityList(this);
		// Order matters: initAdapterView creates famView and pubView, which initEvent needs for
		// its action hooks and initData's reply needs when it arrives.
		initView();
		initAdapterView();
		initData();
		initEvent();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivLine = (ImageView) findViewById(R.id.ivLine);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.repailr_list);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv1.setText(R.string.repailr_fam);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv2.setText(R.string.repailr_pub);
		vpPage = (HomeViewPager) findViewById(R.id.vpPage);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		vpPage.setOnPageChangeListener(new MyOnPageChangeListener());
		famEvent();
		pubEvent();
	}

	@Override
	public void onClick(View v) {
		closekeyboard();
		switch (v.getId()) {
		case R.id.ivBack:
			this.finish();
			break;
		case R.id.tv1:
			toFamPage();
			break;
		case R.id.tv2:
			toPubPage();
			// toPubPage has just set viewTag to 1, so here only isGetPubData decides whether the
			// public list is fetched.
			if (!isGetPubData) {
				if (viewTag == 1) {
					currentpage = 1;
					getData(0, currentpage);
				}
			}
			break;
		}
	}

	private void initData() {
		// fpTag is still 0 at this point, so the first family reply replaces the list rather than
		// appending.
		currentpage = 1;
		getData(1, currentpage);
	}

	// 公共报修动作
	private void pubEvent() {
		// 跳转到发起公共报修页面
		pubView.pubAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();
				// Request code 2 makes onActivityResult reload the public list on RESULT_OK.
				intent.setClass(RepairActivity.this, CreatPubActivity.class);
				startActivityForResult(intent, 2);
			}
		};
		// 查看公共报修单
		pubView.itemAction = new MyAction() {

			@Override
			public void OnAction(Object obj) {
				super.OnAction(obj);
				// The view passes the tapped row's position; its text form is parsed back to an
				// int to index listPubs.
				int position = Integer.parseInt(obj.toString());
				intent.setClass(RepairActivity.this, RepairFamInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("RepairFamlistModel", (Serializable) listPubs.get(position));
				// Fpage tells the detail screen which tab opened it.
				bundle.putString("Fpage", "pubView");
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
		};
		// 下拉刷新
		pubView.topSwipAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();
				// ppTag 0 makes setPubData replace the list; clearing it first means a null reply
				// shows the empty view rather than the no-more toast.
				ppTag = 0;
				// 重新加载页面
				if (listPubs != null)
					listPubs.clear();
				currentpage = 1;
				getData(0, currentpage);
			}
		};
		// 上拉加载
		pubView.bottomSwipAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();
				ppTag = 1;
				// 记录当前列表条数
				if (elist != null) {
					// The next page's rows are appended in setPubData when they arrive.
					LogHelper.i("alists00", listPubs.size() + "");
				}
				// pubPage holds the last page requested for this tab, so after page 2 this asks
				// for page 3.
				currentpage = pubPage + 1;
				// 加载下一页
				getData(0, currentpage);
			}
		};
	}

	// 家庭报修事件
	private void famEvent() {
		// 发起家庭报修
		famView.famAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();
				// 跳转到添加报事页面
				intent.setClass(RepairActivity.this, CreatFamActivity.class);
				// Request code 1 ties the result to a family reload in onActivityResult.
				startActivityForResult(intent, 1);
			}
		};
		// 跳转到报事单详情页面
		famView.itemAction = new MyAction() {

			@Override
			public void OnAction(Object obj) {
				super.OnAction(obj);
				int position = Integer.parseInt(obj.toString());
				intent.setClass(RepairActivity.this, RepairFamInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("RepairFamlistModel", (Serializable) listFams.get(position));
				bundle.putString("Fpage", "famView");
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		};
		// 下拉刷新
		famView.topSwipAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();
				// Same as the public refresh: fpTag 0 makes setFamData replace, and the cleared
				// list turns a null reply into the empty view.
				fpTag = 0;
				// 重新加载页面
				if (listFams != null)
					listFams.clear();
				currentpage = 1;
				getData(1, currentpage);
			}
		};
		// 上拉加载
		famView.bottomSwipAction = new MyAction() {

			@Override
			public void OnAction() {
				super.OnAction();
				fpTag = 1;
				// 记录当前列表条数
				if (elist != null) {
					LogHelper.i("alists00", listFams.size() + "");
				}
				currentpage = famPage + 1;
				// 加载下一页
				getData(1, currentpage);
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A tab's create screen and detail screen share its request code, so RESULT_OK from either
		// reloads page 1 of that tab as a refresh.
		switch (requestCode) {
		case 1:
			// 发起报修成功，从新加载数据
			if (resultCode == RESULT_OK) {
				fpTag = 0;
				currentpage = 1;
				getData(1, currentpage);
			}
			break;
		case 2:
			// 发起报修成功，从新加载数据
			if (resultCode == RESULT_OK) {
				ppTag = 0;
				currentpage = 1;
				getData(0, currentpage);
			}
			break;
		default:
			break;
		}
	}

	// 设置家庭报修数据
	private void setFamData(ArrayList<RepairFamlistModel> elistFam) {
		if (elistFam != null) {
			// 下拉刷新
			if (fpTag == 0) {
				// An empty refresh shows the empty view; a non-empty one makes the received list
				// the tab's list and builds a new adapter on it.
				if (elistFam.size() == 0) {
					famView.setNoFams();
				} else if (elistFam.size() > 0) {
					listFams = elistFam;
					famAdapter = new RepairFamAdapter(RepairActivity.this,
							listFams, 1);
					famView.setFamlvAdapter(famAdapter);
				}
				// 上拉加载
			} else {
				if (elistFam.size() == 0) {
					// The no-more toast appears only when rows are already shown, so an empty
					// load-more on an empty list stays silent.
					if (listFams.size() > 0) {
						MyHelper.ShowToast(RepairActivity.this,
								getString(R.string.list_no_more));
					}
				} else if (elistFam.size() > 0) {
					listFams.addAll(elistFam);
					famAdapter = new RepairFamAdapter(RepairActivity.this,
							listFams, 1);
					famView.setFamlvAdapter(famAdapter);
					// Scrolls to the first appended row: with 30 rows shown and 30 received, the
					// list grows to 60 and the selection goes to 60 - 30 = 30.
					famView.setlvSelection(listFams.size() - elistFam.size());
				}
			}
		} else {
			// A null list counts as no data: with rows already shown it toasts that there are no
			// more, otherwise it shows the empty view.
			if (listFams.size() > 0) {
				MyHelper.ShowToast(RepairActivity.this,
						getString(R.string.list_no_more));
			} else {
				famView.setNoFams();
			}
		}
	}

	// 设置公共报修数据
	private void setPubData(ArrayList<RepairFamlistModel> elistPub) {

		// Same rules as setFamData, applied to listPubs with ppTag and adapter mode 0 instead of
		// 1.
		if (elistPub != null) {
			// 下拉刷新
			if (ppTag == 0) {
				if (elistPub.size() == 0) {
					pubView.setNoPubs();
				} else if (elistPub.size() > 0) {
					listPubs = elistPub;
					pubAdapter = new RepairFamAdapter(RepairActivity.this,
							listPubs, 0);
					pubView.setPublvAdapter(pubAdapter);
				}
				// 上拉加载
			} else {
				if (elistPub.size() == 0) {
					if (listPubs.size() > 0) {
						MyHelper.ShowToast(RepairActivity.this,
								getString(R.string.list_no_more));
					}
				} else if (elistPub.size() > 0) {
					listPubs.addAll(elistPub);
					pubAdapter = new RepairFamAdapter(RepairActivity.this,
							listPubs, 0);
					pubView.setPublvAdapter(pubAdapter);
					pubView.setlvSelection(listPubs.size() - elistPub.size());
				}
			}
		} else {
			if (listPubs.size() > 0) {
				MyHelper.ShowToast(RepairActivity.this,
						getString(R.string.list_no_more));
			} else {
				pubView.setNoPubs();
			}
		}

	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so it is bound to the
	 * main looper; handleMessage may touch views, and the worker thread only posts to it.
	 */
	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 14 is the success code copied from the reply, and msg.obj holds its result_data
			// list.
			case 14:
				// getData shows the dialog before every request, so each handled outcome dismisses
				// it.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				elist = (ArrayList<RepairFamlistModel>) msg.obj;
				// The rows go to the tab of the type that was requested, carried in arg1.
				if (msg.arg1 == 1) {
					// 家庭报修数据
					setFamData(elist);
				} else if (msg.arg1 == 0) {
					// 公共报修数据
					isGetPubData = true;
					setPubData(elist);
				}
				break;
			// 15 is the server's failure code, and 0 is posted when the reply string is empty;
			// both get the same failure toast.
			case 15:
			case 0:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(RepairActivity.this,
						getString(R.string.operate_fail));
				break;
			// 9 means the session token was refused: after the toast, loginOut is called.
			case 9:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyHelper.ShowToast(RepairActivity.this,
						getString(R.string.token_relogin));
				loginOut();
				break;
			default:
				break;
			}
		};
	};

	// 接口读取数据
	private void getData(final int type, final int currentpage) {
		loadingDialog.show();
		// Records the requested page for its tab before the reply arrives; here currentpage is the
		// parameter, which hides the field of the same name.
		if (type == 1) {
			famPage = currentpage;
		} else {
			pubPage = currentpage;
		}
		// Network calls run off the main thread, and list results return only through handler
		// messages.
		new Thread() {
			@Override
			public void run() {
				// The int is copied because the Type locals named type below hide the parameter
				// inside their blocks, and arg1 needs the int.
				int listType = type;
				String result = getServerData.getRepairlist(ucode, type,
						currentpage, perpage);
				LogHelper.i("getRepairlist0", result);
				if (!MyHelper.isEmptyStr(result)) {
					// getRawType gives the RepairFamModel class, so Gson binds the reply to that
					// class directly.
					Type type = new TypeToken<RepairFamModel>() {
					}.getRawType();
					RepairFamModel repairFamModel = gson.fromJson(result, type);
					int result_code = repairFamModel.data.result_code;
					if (result_code == 14) {
						Message msg = new Message();
						msg.what = 14;
						msg.obj = repairFamModel.data.result_data;
						msg.arg1 = listType;
						handler.sendMessage(msg);
					} else if (result_code == 15) {
						handler.sendEmptyMessage(15);
					} else if (result_code == 9) {
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(0);
				}

				// 获得报事图片链接的接口

				String result_image = getServerData.getRepairImage(ucode);
				// The image-link request runs after the list outcome is posted, on every getData
				// call, so the list display does not wait for it.
				LogHelper.i("getRepairlist1212", result_image);
				if (!MyHelper.isEmptyStr(result_image)) {
					Type type = new TypeToken<RepairImage>() {
					}.getRawType();
					RepairImage repairImgModel = gson.fromJson(result_image,
							type);
					int result_code = repairImgModel.data.result_code;
					LogHelper.i("TAG", "result_code="
							+ repairImgModel.data.result_code);
					LogHelper.i("TAG", "result_msg="
							+ repairImgModel.data.result_msg);
					LogHelper.i("TAG", "result_data="
							+ repairImgModel.data.result_data);
					LogHelper.i("TAG", "result_data.imgurl="
							+ repairImgModel.data.result_data.imgurl);
					// Screen width and height are stored on every non-empty image reply, whatever
					// its result code.
					Constants.WIDTH = getWindowManager().getDefaultDisplay()
							.getWidth();
					Constants.HEIGH = getWindowManager().getDefaultDisplay()
							.getHeight();
					if (result_code == 14) {
						// Only a code 14 reply replaces the stored image link; other codes leave
						// the earlier value in place.
						Constants.REPAIR_IMAGE_URL = repairImgModel.data.result_data.imgurl;
						LogHelper.i("TAG", "result_data.imgurl="
								+ Constants.REPAIR_IMAGE_URL);
					} else if (result_code == 15) {
						// A failed image request is only logged, so the list reply alone
						// decides what is shown.
						LogHelper.i("TAG", "repair image result_code=" + result_code);
					} else if (result_code == 9) {
						LogHelper.i("TAG", "repair image result_code=" + result_code);
					}
				} else {
					LogHelper.i("TAG", "repair image empty");
				}
			}
		}.start();
	}

	// 初始化两个页签视图和适配器
	private void initAdapterView() {
		initIvLine();
		famView = new RepairFamView(this);
		pubView = new RepairPubView(this);
		// This array order fixes the page indexes that onPageSelected and the tab clicks rely on.
		viewList[0] = famView;
		viewList[1] = pubView;
		vpAdapter = new HouseVPAdapter(viewList);
		vpPage.setAdapter(vpAdapter);
		vpPage.setCurrentItem(0);// 默认选择第一个页签跳转
		// 默认字体为绿色
		tv1.setTextColor(getResources().getColor(R.color.main_green));
		tv2.setTextColor(getResources().getColor(R.color.slidbar_text));
	}

	private void initIvLine() {
		// Shifts the underline image right by the 40 dp offset through its image matrix.
		offset = UIHelper.dip2px(this, 40);
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		ivLine.setImageMatrix(matrix);
	}

	private void lineAnimation(int index) {
		// One tab step is twice the 40 dp offset plus 50 dp, each converted by UIHelper.dip2px;
		// going from tab 0 to tab 1 slides from 0 to one step.
		int one = offset * 2 + UIHelper.dip2px(this, 50);
		Animation animation = new TranslateAnimation(currentIndex * one, index
				* one, 0, 0);
		// Updated only after the animation is built, because the slide must start from the old
		// index.
		currentIndex = index;
		// Fill-after keeps the line at its end position once the animation finishes.
		animation.setFillAfter(true);
		animation.setDuration(200);
		ivLine.startAnimation(animation);
		if (index == 0) {
			tv1.setTextColor(getResources().getColor(R.color.main_green));
			tv2.setTextColor(getResources().getColor(R.color.slidbar_text));
		} else if (index == 1) {
			tv2.setTextColor(getResources().getColor(R.color.main_green));
			tv1.setTextColor(getResources().getColor(R.color.slidbar_text));
		}
	}

	private void toFamPage() {
		viewTag = 0;
		lineAnimation(0);
		tv1.setTextColor(getResources().getColor(R.color.main_green));
		tv2.setTextColor(getResources().getColor(R.color.slidbar_text));
		vpPage.setCurrentItem(0);
	}

	private void toPubPage() {
		viewTag = 1;
		lineAnimation(1);
		tv2.setTextColor(getResources().getColor(R.color.main_green));
		tv1.setTextColor(getResources().getColor(R.color.slidbar_text));
		vpPage.setCurrentItem(1);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Paging between tabs also updates viewTag, so the current tab is known after a
			// swipe.
			viewTag = index;
			// A swipe to the public page loads it page 1 the same way as the tab click, only until
			// a public reply has been handled.
			if (!isGetPubData) {
				if (viewTag == 1) {
					currentpage = 1;
					getData(0, currentpage);
				}
			}
			lineAnimation(index);
		}
	}

}
