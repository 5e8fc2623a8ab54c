/*
 * Draws a vertical progress timeline for a list of SugScheduleLoglistModel entries, one
 * item_sugschedule row each, reusing rows through a ViewHolder kept in the view's tag. Each row
 * shows the entry's message and its createdate formatted by DateTimeHelper. The row's position
 * alone decides its styling: the first row gets the green dot and main_green text with no line
 * above, the last gets the gray dot and assist_text colour with no line below, and rows between
 * get both connecting lines.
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
import com.altalix.zej2.models.SugScheduleLoglistModel;
import com.altalix.zej2.util.DateTimeHelper;

import java.util.ArrayList;

public class SugScheduleAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SugScheduleLoglistModel> list;
	private LayoutInflater mInflater;

	public SugScheduleAdapter(Context context,
                              ArrayList<SugScheduleLoglistModel> list) {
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

	/**
	 * Reassigned on every getView call before use, either from a new inflate or from the recycled
	 * view's tag.
	 */
	ViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the row is not attached here; the list view adds the
			// returned view itself.
			convertView = mInflater.inflate(R.layout.item_sugschedule, null);

			holder = new ViewHolder();
			holder.tvSchedule = (TextView) convertView
					.findViewById(R.id.tvSchedule);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.lineTop = (View) convertView.findViewById(R.id.lineTop);
			holder.lineBottom = (View) convertView
					.findViewById(R.id.lineBottom);
			holder.ivGreen = (ImageView) convertView.findViewById(R.id.ivGreen);
			holder.ivGray = (ImageView) convertView.findViewById(R.id.ivGray);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SugScheduleLoglistModel scheduleLoglistModel = list.get(position);

		// A null entry skips all binding and the view is returned as inflated or recycled.
		if (scheduleLoglistModel != null) {
			holder.tvSchedule.setText(scheduleLoglistModel.message);
			String time = DateTimeHelper
					.getDateToString(scheduleLoglistModel.createdate);
			holder.tvTime.setText(time);

			// Every branch sets every line, dot and colour, so a recycled row never keeps styling
			// from the position it was last drawn at.
			if (position == 0) {
				holder.lineTop.setVisibility(View.INVISIBLE);
				// With one entry the lone row shows only its dot; with more, the line below
				// connects it to the next row.
				if (list.size() == 1)
					holder.lineBottom.setVisibility(View.INVISIBLE);
				else if (list.size() > 1)
					holder.lineBottom.setVisibility(View.VISIBLE);
				holder.ivGreen.setVisibility(View.VISIBLE);
				holder.ivGray.setVisibility(View.GONE);
				holder.tvSchedule.setTextColor(context.getResources().getColor(
						R.color.main_green));
				holder.tvTime.setTextColor(context.getResources().getColor(
						R.color.main_green));
			} else if (position == list.size() - 1) {
				// Reached only when position is not 0, so in a three-entry list position 2 lands
				// here and position 1 falls through to the middle case; the bottom line goes GONE
				// here rather than INVISIBLE.
				holder.lineTop.setVisibility(View.VISIBLE);
				holder.lineBottom.setVisibility(View.GONE);
				holder.ivGreen.setVisibility(View.GONE);
				holder.ivGray.setVisibility(View.VISIBLE);
				holder.tvSchedule.setTextColor(context.getResources().getColor(
						R.color.assist_text));
				holder.tvTime.setTextColor(context.getResources().getColor(
						R.color.assist_text));
			} else {
				// Middle rows connect to both neighbours and use the gray dot and assist_text
				// colour like the last row.
				holder.lineTop.setVisibility(View.VISIBLE);
				holder.lineBottom.setVisibility(View.VISIBLE);
				holder.ivGreen.setVisibility(View.GONE);
				holder.ivGray.setVisibility(View.VISIBLE);
				holder.tvSchedule.setTextColor(context.getResources().getColor(
						R.color.assist_text));
				holder.tvTime.setTextColor(context.getResources().getColor(
						R.color.assist_text));
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvSchedule;
		TextView tvTime;
		View lineTop;
		View lineBottom;
		ImageView ivGreen;
		ImageView ivGray;
	}
}
