/*
 * Picker that lists house types from a string-array resource. Tapping a row returns its text under
 * "houseType" with RESULT_OK and closes the screen. The back image closes the screen without
 * setting a result.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;

/**
 * 选择户型，返回"houseType"
 */
public class SelectHouseTypeActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView ivBack;
	private ListView lvHouseType;
	private String[] types;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_house_type);
		CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.house_type_title);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lvHouseType = (ListView) findViewById(R.id.lvHouseType);
		// Kept in a field so the click handler reads from the same array the adapter shows.
		types = getResources().getStringArray(R.array.house_types);
		lvHouseType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, types));
	}

	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvHouseType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes types directly, since the adapter shows the array in order
				// with no header rows.
				intent.putExtra("houseType", types[position]);
				// The result is carried back in the inherited intent.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
