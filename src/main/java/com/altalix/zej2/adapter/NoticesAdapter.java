/*
 * Feeds a list view with notice rows, each showing a model's title and its createdate formatted by
 * DateTimeHelper.getDateToString. Row views are reused through the ViewHolder stored as the view's
 * tag, so findViewById runs only when a new row is inflated.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.NoticeslistModel;
import com.altalix.zej2.util.DateTimeHelper;

import java.util.ArrayList;

/**
 * 小区公告列表：标题和发布时间
 */
public class NoticesAdapter extends BaseAdapter {

	/**
	 * Shared across getView calls, but reassigned on every call before use, so it only ever refers
	 * to the holder of the row being bound.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private ArrayList<NoticeslistModel> list;

	public NoticesAdapter(Context context, ArrayList<NoticeslistModel> list) {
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
			convertView = mInflater.inflate(R.layout.item_notice, null);
			holder = new ViewHolder();
			holder.tvNoticeTitle = (TextView) convertView.findViewById(R.id.tvNoticeTitle);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The list is read by position directly, so it is the caller's own list, not a copy, that
		// decides what each row shows.
		NoticeslistModel noticeslistModel = list.get(position);
		if (noticeslistModel != null) {
			holder.tvNoticeTitle.setText(noticeslistModel.title);
			holder.tvTime.setText(DateTimeHelper.getDateToString(noticeslistModel.createdate));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvNoticeTitle, tvTime;
	}
}
