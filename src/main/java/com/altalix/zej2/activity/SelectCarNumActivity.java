/*
 * Lets the user build a plate prefix by picking one character from a fixed province list and then
 * one letter from a fixed letter list. The joined two-character text goes back to the caller as
 * the "carNum" extra with RESULT_OK. Both ListViews use the same adapter class, told apart by its
 * last constructor argument. The province tap must come first: it highlights one row and clears
 * any earlier letter, and the letter list rejects taps until a province is set. Confirm returns a
 * result only when all three selection fields are filled.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.CarnumSelectProAdapter;
import com.altalix.zej2.models.SelectCarNumModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;

public class SelectCarNumActivity extends BaseActivity {

	private ImageView ivBack;
	private TextView tvTitle, tvTypes;
	private Button btnConfirm;
	private ListView lvType1, lvType2;
	private CarnumSelectProAdapter adapter1, adapter2;
	private ArrayList<SelectCarNumModel> list1 = new ArrayList<SelectCarNumModel>();
	private ArrayList<String> list2 = new ArrayList<String>();
	/**
	 * Each character becomes one province row in initData, so its position in this string is the
	 * row index the click handler receives.
	 */
	private String provices = "京津冀晋蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂琼渝川黔滇藏陕甘青宁新台港澳";
	/**
	 * Each letter becomes one row of the second list, in this order.
	 */
	private String citys = "ABCDEFGHJKLMNPQRSTUVWXYZ";
	/**
	 * All three stay null until tapped; carNum1 is the province followed by the letter, e.g. "京"
	 * and "A" give "京A".
	 */
	private String selectedProvince, selectedCity, carNum1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecy_car_num);
		this.CurrentBaseActivity = this;
		addActivityList(this);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.car_num);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lvType1 = (ListView) findViewById(R.id.lvType1);
		lvType2 = (ListView) findViewById(R.id.lvType2);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		tvTypes = (TextView) findViewById(R.id.tvTypes);
	}

	private void initData() {
		LogHelper.i("provices", provices.length() + "");
		for (int i = 0; i < provices.length(); i++) {
			SelectCarNumModel model = new SelectCarNumModel();
			model.name = provices.substring(i, i + 1);
			model.selectState = 0;
			list1.add(model);
		}
		for (int i = 0; i < citys.length(); i++) {
			list2.add(citys.substring(i, i + 1));
		}
		// Province rows carry selectState models so the adapter can highlight one, while the
		// letter list passes plain strings with type 1 and keeps no selection state.
		adapter1 = new CarnumSelectProAdapter(this, list1, null, 0);
		lvType1.setAdapter(adapter1);

		adapter2 = new CarnumSelectProAdapter(this, null, list2, 1);
		lvType2.setAdapter(adapter2);
	}

	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Province list: mark only the tapped entry as selected
		lvType1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// After the loop exactly one model, the tapped row, has selectState 1; all others
				// are reset, so notifyDataSetChanged clears any earlier highlight.
				for (int i = 0; i < list1.size(); i++) {
					SelectCarNumModel m = list1.get(i);
					if (i == arg2) {
						m.selectState = 1;
					} else {
						m.selectState = 0;
					}
					list1.set(i, m);
				}
				adapter1.notifyDataSetChanged();
				selectedProvince = list1.get(arg2).name;
				// A new province invalidates the earlier letter, so the user must pick a letter
				// again before confirm accepts.
				selectedCity = null;
				carNum1 = null;
				tvTypes.setText(selectedProvince);
			}
		});

		lvType2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A letter tapped before any province only shows a toast, so carNum1 is never
				// built with a null prefix.
				if (MyHelper.isEmptyStr(selectedProvince)) {
					MyHelper.ShowToast(SelectCarNumActivity.this,
							getString(R.string.carnum_province_null));
				} else {
					selectedCity = list2.get(arg2);
					carNum1 = selectedProvince + selectedCity;
					tvTypes.setText(carNum1);
					MyHelper.ShowToast(SelectCarNumActivity.this, selectedCity);
				}
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// carNum1 is set only by a letter tap that follows a province tap, so this check
				// stops a half-built prefix from being returned.
				if (MyHelper.isEmptyStr(selectedProvince)
						|| MyHelper.isEmptyStr(selectedCity)
						|| MyHelper.isEmptyStr(carNum1)) {
					MyHelper.ShowToast(SelectCarNumActivity.this,
							getString(R.string.seplease));
					return;
				}
				intent.putExtra("carNum", carNum1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
