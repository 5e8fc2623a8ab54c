/*
 * Builds the profile tab. It shows the signed-in user's avatar, name and masked phone, shows or
 * hides the my-home red dot, and opens the profile and settings screens. onCreateView finds the
 * widgets, fills them from the stored user record looked up by the inherited ucode, then sets the
 * click listeners. Request 61 returns an edited name and avatar that update both the cached
 * loginDataModel and the header. Request 62 clears the stored my-home flag, which onResume reads
 * again to hide the dot.
 */
package com.altalix.zej2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.AboutUsActivity;
import com.altalix.zej2.activity.FeedbackActivity;
import com.altalix.zej2.activity.MyCarActivity;
import com.altalix.zej2.activity.MyFamilyActivity;
import com.altalix.zej2.activity.MyHomeActivity;
import com.altalix.zej2.activity.SetActivity;
import com.altalix.zej2.activity.UserInfoActivity;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.LoginDataModel;
import com.altalix.zej2.models.RedPointNumberModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.CircleImageView;
import com.squareup.picasso.Picasso;

/**
 * 我的
 * 
 */

public class MeFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private CircleImageView civHead;
	private TextView tvPhone;
	private TextView tvName;
	private RelativeLayout rlMyHome;
	private RelativeLayout rlMyCar;
	private RelativeLayout rlMyFamily;
	private RelativeLayout rlFeedback;
	private RelativeLayout rlSet;
	/**
	 * Filled by initData() and passed to the user-info screen; it stays null when there is no user
	 * code or no stored record.
	 */
	private LoginDataModel loginDataModel;
	private LinearLayout llUinfo;// 用户详情
	/**
	 * Shared by onResume(), which reloads it, and onActivityResult(), which clears its flag and
	 * saves it.
	 */
	private RedPointNumberModel redPointNumberModel;
	private RelativeLayout rlAboutUs;// 关于我们
	private ImageView ivRedHomebind;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		view = inflater.inflate(R.layout.fragment_me, container, false);
		// initView() must come first, since initData() and initEvent() both use the widgets it
		// finds.
		initView();
		initData();
		initEvent();
		return view;
	}

	private void initData() {
		// With no user code or no stored record, the header keeps the layout's default content.
		if (!MyHelper.isEmptyStr(ucode)) {
			loginDataModel = dbDao.getUser(ucode);
			if (loginDataModel != null) {
				String headUrl = loginDataModel.headurl;
				// Bypasses Picasso's memory cache for this load and decodes into RGB_565 at an
				// 80dp square to keep the bitmap small; the default head is shown while loading
				// and on failure.
				Picasso.with(getActivity()).load(headUrl).skipMemoryCache()
						.config(Bitmap.Config.RGB_565)
						.resize(UIHelper.dip2px(getActivity(), 80), UIHelper.dip2px(getActivity(), 80))
						.centerInside().placeholder(R.drawable.head_default)
						.error(R.drawable.head_default).into(civHead);
				tvName.setText(loginDataModel.username);

				// Requires a stored phone of at least 11 characters: characters 3 to 6 become
				// asterisks, so "12345678901" shows as "123****8901", and anything after the
				// eleventh character is dropped.
				String uPhone = SPHelper.getString(getActivity(), Constants.UPHONE, null);
				String uphonex = uPhone.substring(0, 3) + "****"
						+ uPhone.substring(7, 11);
				tvPhone.setText(uphonex);
			}
		}
	}

	private void initEvent() {
		llUinfo.setOnClickListener(this);
		rlMyHome.setOnClickListener(this);
		rlMyCar.setOnClickListener(this);
		rlMyFamily.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlSet.setOnClickListener(this);
		rlAboutUs.setOnClickListener(this);
	}

	private void initView() {
		civHead = (CircleImageView) view.findViewById(R.id.civHead);
		tvPhone = (TextView) view.findViewById(R.id.tvPhone);
		tvName = (TextView) view.findViewById(R.id.tvName);
		rlMyHome = (RelativeLayout) view.findViewById(R.id.rlMyHome);
		rlMyCar = (RelativeLayout) view.findViewById(R.id.rlMyCar);
		rlMyFamily = (RelativeLayout) view.findViewById(R.id.rlMyFamily);
		rlFeedback = (RelativeLayout) view.findViewById(R.id.rlFeedback);
		rlSet = (RelativeLayout) view.findViewById(R.id.rlSet);
		llUinfo = (LinearLayout) view.findViewById(R.id.llUinfo);
		rlAboutUs = (RelativeLayout) view.findViewById(R.id.rlAboutUs);
		ivRedHomebind = (ImageView) view.findViewById(R.id.ivRedHomebind);
	}

	@Override
	public void onResume() {
		super.onResume();

		LogHelper.e("ME - onResume", "onResume");
		// Reloaded on every resume so the dot follows changes made elsewhere, including the flag
		// cleared under request 62, because onActivityResult is delivered before onResume on
		// return.
		redPointNumberModel = dbDao.getRedPointNumberModel(ucode);
		ivRedHomebind.setVisibility(redPointNumberModel != null && redPointNumberModel.isMyHomeBind ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 61:// 用户详情列表
			// In this branch data is expected to carry the "uname" and "uhead" extras.
			if (getActivity().RESULT_OK == resultCode) {
				String uname = data.getStringExtra("uname");
				String uhead = data.getStringExtra("uhead");
				// Updating the cached model means a later tap on the user row passes the edited
				// values.
				if (this.loginDataModel != null) {
					this.loginDataModel.username = uname;
					this.loginDataModel.headurl = uhead;
				}
				tvName.setText(uname);
				// Same loading options as in initData(), except for a 320dp target size.
				Picasso.with(getActivity()).load(uhead).skipMemoryCache()
						.config(Bitmap.Config.RGB_565)
						.resize(UIHelper.dip2px(getActivity(), 320), UIHelper.dip2px(getActivity(), 320))
						.centerInside().placeholder(R.drawable.head_default)
						.error(R.drawable.head_default).into(civHead);
			}
			break;

		case 62:// 我的家
			// Only acts while the flag is set; it clears the flag and saves it so the next
			// onResume hides the dot.
			if (redPointNumberModel != null && redPointNumberModel.isMyHomeBind) {
				redPointNumberModel.isMyHomeBind = false;
				dbDao.updRedpointNumberModel(redPointNumberModel);
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llUinfo:// 用户详情
			// The inherited intent is reused, and setClass changes its target on each tap; the
			// user model goes in under "Uinfo" and may be null.
			intent.setClass(getActivity(), UserInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Uinfo", loginDataModel);
			intent.putExtras(bundle);
			// The fragment's own startActivityForResult routes the result back to this fragment's
			// onActivityResult under code 61.
			startActivityForResult(intent, 61);
			break;
		case R.id.rlMyHome:// 我的家
			intent.setClass(getActivity(), MyHomeActivity.class);
			// Code 62 makes onActivityResult clear the my-home red dot when this screen returns.
			this.startActivityForResult(intent, 62);
			break;
		case R.id.rlMyCar:// 我的车
			MyHelper.showActivity(MyCarActivity.class, true);
			break;
		case R.id.rlMyFamily:// 我的家人
			MyHelper.showActivity(MyFamilyActivity.class, true);
			break;
		case R.id.rlFeedback:// 意见反馈
			MyHelper.showActivity(FeedbackActivity.class, true);
			break;
		case R.id.rlAboutUs:// 关于我们
			MyHelper.showActivity(AboutUsActivity.class, true);
			break;
		case R.id.rlSet:// 设置
			MyHelper.showActivity(SetActivity.class, true);
			break;
		default:
			break;
		}
	}

}
