/*
 * Lists top-level repair types as rows whose colours follow selectState: 1 gives the highlighted
 * style, and any other value gives the gray_bg background with main_text text. Taps only report
 * the position through gItemAction. The owner is left to set selectState on the models and refresh
 * the list.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.RepairTypeGrouplistModel;

import java.util.ArrayList;

/**
 * 报修一级类型（单选），选中项白底绿字。点击时gItemAction.OnAction(position)。
 */
public class RepairTypeGroupAdapter extends BaseAdapter {

	ViewHolder holder = null;
	/**
	 * Needed to resolve colour resources while binding.
	 */
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<RepairTypeGrouplistModel> list;

	public MyAction gItemAction;

	public RepairTypeGroupAdapter(Context context,
			ArrayList<RepairTypeGrouplistModel> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_repairtype_group, null);
			holder = new ViewHolder();
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.rlType = (RelativeLayout) convertView
					.findViewById(R.id.rlType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RepairTypeGrouplistModel groupModel = list.get(position);
		if (groupModel != null) {
			holder.tvType.setText(groupModel.name);
			// Background and text colour are set in both branches so a recycled row loses the
			// highlight of the item it showed before.
			if (groupModel.selectState == 1) {
				holder.rlType.setBackgroundColor(context.getResources()
						.getColor(R.color.white));
				holder.tvType.setTextColor(context.getResources().getColor(
						R.color.main_green));
			} else {
				holder.rlType.setBackgroundColor(context.getResources()
						.getColor(R.color.gray_bg));
				holder.tvType.setTextColor(context.getResources().getColor(
						R.color.main_text));
			}
		}

		// The listener sits on rlType, not the whole row, and is replaced on each bind so the
		// position it captures belongs to the current item. With no gItemAction set, taps are
		// ignored.
		holder.rlType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gItemAction != null) {
					gItemAction.OnAction(position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tvType;
		RelativeLayout rlType;
	}
}
