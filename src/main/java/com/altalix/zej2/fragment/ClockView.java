/*
 * Compound view that shows a grid of lock entries or an empty-state panel and forwards user
 * gestures to callbacks set by its owner. The constructor inflates layout_clock into itself before
 * looking up the child views and attaching listeners, so the lookups must follow inflation. The
 * refresh text, the add button and a pull from the top call refreshDevAction, addDevAction and
 * topSwipDevAction when they are set. A long press on a grid cell saves that cell as the default
 * and also triggers topSwipDevAction. The owner fills the grid through setDevView or shows the
 * empty panel through setNullView.
 */
package com.altalix.zej2.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.ClockAdapter;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;

public class ClockView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private TextView tvRefreshClock;
	private ArrayList<GetDevListModel> clock_list = new ArrayList<GetDevListModel>();
	private LinearLayout llnoData, llClocklist;
	private Button btnAddCom;
	private GridView lvClock;
	public MyAction refreshDevAction, addDevAction, topSwipDevAction;
	private SwipyRefreshLayout swipyrefreshlayout_C;
	private TextView default_status;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();

	}

	public ClockView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {

		LayoutInflater.from(context).inflate(R.layout.layout_clock, this);

		initView();
		initEvent();
	}

	private void initEvent() {

		tvRefreshClock.setOnClickListener(this);
		btnAddCom.setOnClickListener(this);

		swipyrefreshlayout_C.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {

				// Only a pull from the top triggers the callback, and the spinner is stopped right
				// away in every direction, so it does not wait for any reload.
				if (direction == SwipyRefreshLayoutDirection.TOP && topSwipDevAction != null) {
					topSwipDevAction.OnAction();
				}
				swipyrefreshlayout_C.setRefreshing(false);

			}
		});

	}

	private void initView() {
		llnoData = (LinearLayout) findViewById(R.id.llnoData);
		llClocklist = (LinearLayout) findViewById(R.id.llClocklist);
		swipyrefreshlayout_C = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout_C);
		lvClock = (GridView) findViewById(R.id.lvClock);
		tvRefreshClock = (TextView) findViewById(R.id.tvRefreshClock);
		btnAddCom = (Button) findViewById(R.id.btnAddCom);
		default_status = (TextView) findViewById(R.id.default_status);
		/** 长按事件，设置默认门禁 */
		lvClock.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Stores the pressed position (zero-based, so the third cell saves 2) with status
				// 1 in the "position" preferences file; commit writes synchronously before the
				// toast and callback run.
				SharedPreferences sp = context.getSharedPreferences("position",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("position", position);
				editor.putInt("status", 1);
				editor.commit();
				sp.getInt("position", 0);
				MyHelper.ShowToast(context, "设置默认门禁成功");
				Log.i("TAG", "stauts" + sp.getInt("status", 0));
				// The top-refresh callback runs here too, so a long press leads into the same
				// reload path as a pull from the top.
				if (topSwipDevAction != null) {
					topSwipDevAction.OnAction();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

	}

	public boolean isClockViewGone() {
		// True after setNullView and false after setDevView; before either call it reflects the
		// layout's initial visibility.
		return llClocklist.getVisibility() == View.GONE;
	}

	public void setNullView() {
		llnoData.setVisibility(View.VISIBLE);
		llClocklist.setVisibility(View.GONE);
	}

	public void setDevView(ClockAdapter adapter) {
		llnoData.setVisibility(View.GONE);
		llClocklist.setVisibility(View.VISIBLE);

		lvClock.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRefreshClock:
			if (refreshDevAction != null) {
				refreshDevAction.OnAction();
			}
			break;
		case R.id.btnAddCom:
			if (addDevAction != null) {
				addDevAction.OnAction();
			}
			break;
		default:
			break;
		}

	}

}
