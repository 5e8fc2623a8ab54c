/*
 * Shows community search results, one item_search_community row per ScommlistModel, reusing rows
 * through a ViewHolder kept in the view's tag. Only entries whose ismine is 1 have their content
 * block visible, filled with name and address; other entries collapse that block to GONE. When the
 * constructor flag isShowState is true, visible rows also show a checked or unchecked image chosen
 * from checkState. The ivBindcom marker follows ismine separately from the content block.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.ScommlistModel;

import java.util.ArrayList;

public class SquareSearchCommunityAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ScommlistModel> list;
	private LayoutInflater mInflater;
	/**
	 * Fixed at construction; when false, getView never sets an image on ivState.
	 */
	private boolean isShowState;

	public SquareSearchCommunityAdapter(Context context,
                                        ArrayList<ScommlistModel> list, boolean isShowState) {
		this.context = context;
		this.list = list;
		this.isShowState = isShowState;
		mInflater = LayoutInflater.from(context);
		Log.i("TAG", "@@@@context=" + context);
		Log.e("TAG", "@@@@List=" + list);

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
	 * Reassigned on every getView call, from a new inflate or from the recycled view's tag, before
	 * any field is read.
	 */
	ViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_community,
					null);

			holder = new ViewHolder();
            holder.tvCom1 = ((TextView) convertView
					.findViewById(R.id.tvCom1));
			holder.tvCom2 = ((TextView) convertView
					.findViewById(R.id.tvCom2));
			holder.ivState = ((ImageView) convertView
					.findViewById(R.id.ivState));
			holder.ivBindcom = ((ImageView) convertView
					.findViewById(R.id.ivBindcom));
			holder.line1 = (View) convertView.findViewById(R.id.line1);
			// ivIcon and line1 are looked up and cached, but getView sets nothing on them
			// afterwards.
			holder.ivIcon =  convertView.findViewById(R.id.ivIcon);
			holder.relativeLayout =  convertView.findViewById(R.id.relativeLayout);

			convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row may arrive with the block
		// hidden or shown from an earlier entry.
		if (list.get(position).ismine == 1) {
			holder.relativeLayout.setVisibility(View.VISIBLE);
			holder.tvCom1.setText(list.get(position).cname);
			holder.tvCom2.setText(list.get(position).address);

			if (isShowState) {// 是否显示选中状态
				// checkState 0 shows check_false; any other value, for example 1, shows
				// check_true.
				if (list.get(position).checkState == 0)
					holder.ivState.setImageResource(R.drawable.check_false);
				else
					holder.ivState.setImageResource(R.drawable.check_true);
			}
		} else {
			holder.relativeLayout.setVisibility(View.GONE);
		}

		// ismine 0 hides ivBindcom and 1 shows it; any other value leaves its visibility as it was
		// on the recycled row.
		if (list.get(position).ismine == 0)
			holder.ivBindcom.setVisibility(View.GONE);
		else if (list.get(position).ismine == 1)
			holder.ivBindcom.setVisibility(View.VISIBLE);

		return convertView;
	}

	static class ViewHolder {
        TextView tvCom1;
        TextView tvCom2;
		ImageView ivState;
		ImageView ivBindcom;
		ImageView ivIcon;
        View line1;
		LinearLayout relativeLayout;
	}
}
