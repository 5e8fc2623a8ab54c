/*
 * Lists suggestion records, each in an item_suggestion row filled with its csName, address,
 * creation time formatted through DateTimeHelper, and a status label. Rows are reused through a
 * ViewHolder stored in the view's tag, so lookups by id happen only when a row is first inflated.
 * The status label's text and colour both come from the numeric status code, codes 0 through 4
 * each mapping to its own string resource and one of three colours.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.SuggestionlistModel;
import com.altalix.zej2.util.DateTimeHelper;

import java.util.ArrayList;

public class SuggestionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SuggestionlistModel> list;
	private LayoutInflater mInflater;

	public SuggestionAdapter(Context context,
			ArrayList<SuggestionlistModel> list) {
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
			convertView = mInflater.inflate(R.layout.item_suggestion, null);

			holder = new ViewHolder();
            holder.tvType = ((TextView) convertView.findViewById(R.id.tvType));
            holder.tvAddress = ((TextView) convertView
					.findViewById(R.id.tvAddress));
            holder.tvTime = ((TextView) convertView.findViewById(R.id.tvTime));
            holder.tvSate = ((TextView) convertView.findViewById(R.id.tvSate));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SuggestionlistModel suggestionlistModel = list.get(position);

		// A null entry skips all binding and the view is returned as inflated or recycled.
		if (suggestionlistModel != null) {
			holder.tvType.setText(suggestionlistModel.csName);
			holder.tvAddress.setText(suggestionlistModel.address);
			String time = DateTimeHelper
					.getDateToString(suggestionlistModel.createdate);
			holder.tvTime.setText(time);

			// Status 0 is adorn_orange, 1, 2 and 4 are main_green, and 3 is lightgreen; code 4
			// takes its text from repair_state4 rather than a deal_state string. A status outside
			// 0 to 4 matches no branch, so tvSate keeps whatever text and colour the reused view
			// already had.
			if (suggestionlistModel.status == 0) {
				holder.tvSate.setText(context.getString(R.string.deal_state0));
				holder.tvSate.setTextColor(context.getResources().getColor(
						R.color.adorn_orange));
			} else if (suggestionlistModel.status == 1) {
				holder.tvSate.setText(context.getString(R.string.deal_state1));
				holder.tvSate.setTextColor(context.getResources().getColor(
						R.color.main_green));
			} else if (suggestionlistModel.status == 2) {
				holder.tvSate.setText(context.getString(R.string.deal_state2));
				holder.tvSate.setTextColor(context.getResources().getColor(
						R.color.main_green));
			} else if (suggestionlistModel.status == 3) {
				holder.tvSate.setText(context.getString(R.string.deal_state3));
				holder.tvSate.setTextColor(context.getResources().getColor(
						R.color.lightgreen));
			} else if (suggestionlistModel.status == 4) {
				holder.tvSate.setText(context.getString(R.string.repair_state4));
				holder.tvSate.setTextColor(context.getResources().getColor(
						R.color.main_green));
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvType;
		TextView tvAddress;
		TextView tvTime;
		TextView tvSate;
	}
}
