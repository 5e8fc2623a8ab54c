/*
 * Lists repair sub-types with a check icon per row, chosen from each model's selectState: 1 shows
 * check_true, and any other value shows check_false. The adapter never changes selectState, so the
 * cItemAction owner must update the model and refresh the list for a tap to show.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.RepairTypeChildlistModel;

import java.util.ArrayList;

/**
 * 报修二级类型（可多选）。点击时cItemAction.OnAction(position, 点击前的selectState)。
 */
public class RepairTypeChildAdapter extends BaseAdapter {

	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private ArrayList<RepairTypeChildlistModel> list;

	/**
	 * Public so the owner can assign it after construction; while it is null, row taps do nothing.
	 */
	public MyAction cItemAction;

	public RepairTypeChildAdapter(Context context,
			ArrayList<RepairTypeChildlistModel> list) {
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
			convertView = mInflater.inflate(R.layout.item_check_text, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RepairTypeChildlistModel childModel = list.get(position);
		if (childModel != null) {
			holder.tvName.setText(childModel.name);
			// Both branches set the icon so a recycled row does not keep the previous item's check
			// mark.
			if (childModel.selectState == 1) {
				holder.ivCheck.setImageResource(R.drawable.check_true);
			} else {
				holder.ivCheck.setImageResource(R.drawable.check_false);
			}
		}

		// Reads the list at tap time rather than the captured model, so the state passed is
		// whatever the list holds then. It is reset on every bind so the position matches the
		// row's current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cItemAction != null) {
					cItemAction.OnAction(position, list.get(position).selectState);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		ImageView ivCheck;
	}
}
