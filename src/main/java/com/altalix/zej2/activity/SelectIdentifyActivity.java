/*
 * Offers three fixed identity choices, read from string resources, and returns the tapped one to
 * the caller as the "identify" extra with RESULT_OK. initView fills and binds the list, so it must
 * run before initEvent, whose click handler indexes that same list. Nothing is fetched from the
 * network.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.SelectIdentifyAdapter;

import java.util.ArrayList;

public class SelectIdentifyActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvTitle;
	private ImageView ivBack;
	private ListView lvIdentify;
	private SelectIdentifyAdapter adapter;
	private ArrayList<String> idlists = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_identify);
		addActivityList(this);
		CurrentBaseActivity = this;
		this.initView();
		this.initEvent();
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		lvIdentify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				intent.setClass(SelectIdentifyActivity.this,
						BindCommunityActivity.class);
				// The row position maps straight into idlists, because the adapter was built from
				// that list in the same order.
				intent.putExtra("identify", idlists.get(arg2));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.identify_select);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lvIdentify = (ListView) findViewById(R.id.lvIdentify);
		idlists.add(getString(R.string.identify_1));
		idlists.add(getString(R.string.identify_2));
		idlists.add(getString(R.string.identify_3));
		adapter = new SelectIdentifyAdapter(this, idlists);
		lvIdentify.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, so any other id does nothing.
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}
	}
}
