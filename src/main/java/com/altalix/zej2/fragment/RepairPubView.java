/*
 * Compound view that inflates layout_repair_pub and passes button taps, row taps and swipe-refresh
 * gestures to public MyAction fields assigned by the owner. setPublvAdapter shows the list panel
 * and installs an adapter, while setNoPubs shows the empty panel instead.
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

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.RepairFamAdapter;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;

public class RepairPubView extends LinearLayout implements View.OnClickListener {
	private ListView lvPub;
	private Button btnPub;
	private Context context;
	/**
	 * Assigned by the owner after construction; itemAction must be set before a row is tapped,
	 * while the others are skipped when null.
	 */
	public MyAction itemAction, pubAction, topSwipAction, bottomSwipAction;
	public LinearLayout llPubs, llNoPubs;
	private SwipyRefreshLayout swipyrefreshlayout;

	public RepairPubView(Context context) {
		super(context);
		this.context = context;

		init();
	}

	public RepairPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.layout_repair_pub, this);

		initView();
		initEvent();
	}

	private void initView() {
		lvPub = (ListView) findViewById(R.id.lvPub);
		btnPub = (Button) findViewById(R.id.btnPub);
		llPubs = (LinearLayout) findViewById(R.id.llPubs);
		llNoPubs = (LinearLayout) findViewById(R.id.llNoPubs);
		// Every lookup depends on layout_repair_pub having been inflated into this view first,
		// which init does before calling this.
		swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
	}

	private void initEvent() {
		btnPub.setOnClickListener(this);
		lvPub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemAction.OnAction(position);
			}
		});

		swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					if (topSwipAction != null) {
						topSwipAction.OnAction();
					}
				} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
					if (bottomSwipAction != null) {
						bottomSwipAction.OnAction();
					}
				}
				// Stops the refresh indicator immediately, whatever the direction and whether or
				// not a callback ran.
				swipyrefreshlayout.setRefreshing(false);
			}
		});
	}

	public void setNoPubs() {
		llNoPubs.setVisibility(VISIBLE);
		llPubs.setVisibility(GONE);

	}

	/**
	 * Reuses RepairFamAdapter for this list; hiding the empty panel keeps exactly one of the two
	 * panels visible.
	 */
	public void setPublvAdapter(RepairFamAdapter adapter) {
		llNoPubs.setVisibility(GONE);
		llPubs.setVisibility(VISIBLE);
		lvPub.setAdapter(adapter);
	}

	public void setlvSelection(int position) {
		// Scrolls so the row at position sits 60 pixels below the top of the list.
		lvPub.setSelectionFromTop(position, 60);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnPub:
			if (pubAction != null)
				pubAction.OnAction();
			break;
		default:
			break;
		}
	};
}
