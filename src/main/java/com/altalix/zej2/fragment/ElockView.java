/*
 * Compound view that shows a device list or an empty-state panel and forwards taps and gestures to
 * callbacks its owner assigns. Construction sets the shared Constants.staut to 1, inflates
 * layout_elock into this view, then looks up children and attaches listeners, in that order. Item
 * clicks and long presses pass the row position to eItemAction and eItemLongAction. The refresh
 * text, the add button and a pull from the top call the no-argument callbacks, and callbacks that
 * are not set are skipped. setDevView and setNullView switch which panel is visible.
 */
package com.altalix.zej2.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.DevListAdapter;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.Constants;

public class ElockView extends LinearLayout implements View.OnClickListener {

	private View viewDevList, viewBindNull;
	private SwipyRefreshLayout swipyrefreshlayout;
	private TextView tvRefreshDev;
	private Button btnAdd;
	private ListView lvDevice;
	public MyAction refreshDevAction, addDevAction, eItemAction,
			eItemLongAction, topSwipDevAction;
	private Context context;
	public ElockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();

	}

	public ElockView(Context context) {
		super(context);

		this.context = context;
		init();
	}

	private void init() {
		// This static value is shared across the app and is set again each time an ElockView is
		// built.
		Constants.staut=1;
		LayoutInflater.from(context).inflate(R.layout.layout_elock, this);
		
		initView();
		initEvent();
	}

	private void initView() {
		viewDevList = findViewById(R.id.viewDevList);
		viewBindNull = findViewById(R.id.viewBindNull);
		swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		lvDevice = (ListView) findViewById(R.id.lvDevice);
		tvRefreshDev = (TextView) findViewById(R.id.tvRefreshDev);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		
	}

	public boolean isDevViewGone() {

		// Reports whether the device list is hidden, which holds after setNullView.
		return viewDevList.getVisibility() == View.GONE;
	}

	public void setNullView() {
		viewBindNull.setVisibility(View.VISIBLE);
		viewDevList.setVisibility(View.GONE);
	}

	public void setDevView(DevListAdapter adapter) {

		viewBindNull.setVisibility(View.GONE);
		viewDevList.setVisibility(View.VISIBLE);

		// Setting the adapter on each call replaces any earlier one.
		lvDevice.setAdapter(adapter);
	}

	private void initEvent() {
		tvRefreshDev.setOnClickListener(this);
		btnAdd.setOnClickListener(this);

		lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (eItemAction != null) {
					eItemAction.OnAction(position);
				}
				
			}
		});
		lvDevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (eItemLongAction != null) {
					eItemLongAction.OnAction(position);
					
				}
				// Returning true consumes the long press, so the normal item click does not also
				// fire for it.
				return true;
			}
		});

		swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {

				if (direction == SwipyRefreshLayoutDirection.TOP && topSwipDevAction != null) {
					topSwipDevAction.OnAction();
				}
				// The spinner is cleared immediately for every direction; only a pull from the top
				// runs the callback.
				swipyrefreshlayout.setRefreshing(false);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRefreshDev:
			if (refreshDevAction != null) {
				refreshDevAction.OnAction();
			}
			break;
		case R.id.btnAdd:
			if (addDevAction != null) {
				addDevAction.OnAction();
			}
			break;

		default:
			break;
		}

	}

}
