/*
 * Shows each NoteReportModel as a row with its typeText and a check icon driven by its state
 * field. Nothing here changes state, so a selection change appears only once it is written into
 * the models and the adapter is notified.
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
import com.altalix.zej2.models.NoteReportModel;

import java.util.ArrayList;

/**
 * 举报原因单选列表：state 1为选中
 */
public class NoteReportAdapter extends BaseAdapter {

	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private ArrayList<NoteReportModel> list;

	public NoteReportAdapter(Context context, ArrayList<NoteReportModel> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_check_text, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NoteReportModel reportModel = list.get(position);
		// A null entry skips binding, so the reused row keeps its earlier text and icon.
		if (reportModel != null) {
			holder.tvName.setText(reportModel.typeText);
			// For example, states 1, 0, 0 show one checked and two unchecked rows; any value other
			// than 1, such as 2, shows check_false.
			if (reportModel.state == 1) {
				holder.ivCheck.setImageResource(R.drawable.check_true);
			} else {
				holder.ivCheck.setImageResource(R.drawable.check_false);
			}
		}
		return convertView;
	}

	/**
	 * Cached child views, stored in each row's tag.
	 */
	static class ViewHolder {
		TextView tvName;
		ImageView ivCheck;
	}
}
