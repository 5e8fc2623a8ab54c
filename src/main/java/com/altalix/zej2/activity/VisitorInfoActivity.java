/*
 * Shows the details of one visitor, passed in by the visitor list as a Serializable extra, and
 * closes on the back icon. Nothing is loaded from the network.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.VisitorlistModel;
import com.altalix.zej2.util.MyHelper;

/**
 * 访客详情页面
 * */
public class VisitorInfoActivity extends BaseActivity {

	private TextView tvTitle;// 标题
	private ImageView ivBack;// 返回键
	private TextView tvName;// 访客姓名
	private TextView tvPhone;// 访客手机
	private TextView tvReason;// 来访目的
	private TextView tvCname;// 受访者
	private TextView tvNote;// 其它备注

	private VisitorlistModel visitorlistModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_info);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.visitor_info);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvReason = (TextView) findViewById(R.id.tvReason);
		tvCname = (TextView) findViewById(R.id.tvCname);
		tvNote = (TextView) findViewById(R.id.tvNote);
		visitorlistModel = (VisitorlistModel) this.getIntent()
				.getSerializableExtra("VisitorlistModel");
		// When the extra is missing, the text views keep whatever the layout gives them.
		if (visitorlistModel != null) {
			String tips = getString(R.string.visitor_h);
			// The visitor_h string holds a {Name} placeholder, which is filled with the visitor's
			// name.
			tips = tips.replace("{Name}", visitorlistModel.vname);
			tvName.setText(tips);
			tvPhone.setText(visitorlistModel.phone);
			tvReason.setText(visitorlistModel.visitReason);
			// The host and house number share one line, separated by a space.
			tvCname.setText(visitorlistModel.cname + " "
					+ visitorlistModel.house_num);
			String note = visitorlistModel.note;
			// An empty note shows 无 instead of a blank field.
			if (MyHelper.isEmptyStr(note)) {
				tvNote.setText("无");
			} else {
				tvNote.setText(note);
			}
		}

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VisitorInfoActivity.this.finish();
			}
		});
	}
}
