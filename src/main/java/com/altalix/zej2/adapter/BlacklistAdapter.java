/*
 * Binds each BlacklistModel to a recycled row that shows its avatar, loaded by Picasso, and its
 * uname. Taps on the row's remove button go to the public removeAction callback with the row
 * position. getView reuses each row's ViewHolder through the view tag. The list is kept by
 * reference, so callers change it and then notify the adapter.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.BlacklistModel;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 黑名单列表：头像、昵称和移除按钮
 */
public class BlacklistAdapter extends BaseAdapter {

	/**
	 * Holds the holder of the row being bound; each getView call reassigns it before any use.
	 */
	ViewHolder holder = null;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<BlacklistModel> list;

	/**
	 * Set by the owning screen; while it is null, remove taps do nothing.
	 */
	public MyAction removeAction;

	public BlacklistAdapter(Context context, ArrayList<BlacklistModel> list) {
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
			convertView = mInflater.inflate(R.layout.item_blacklist, null);
			holder = new ViewHolder();
			holder.civHead = (CircleImageView) convertView.findViewById(R.id.civHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.btnRemove = (Button) convertView.findViewById(R.id.btnRemove);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BlacklistModel blacklistModel = list.get(position);
		// The avatar is decoded as RGB_565 at 80 dp square, center-cropped, and skips Picasso's
		// memory cache, with head_default shown while loading and on error. A null entry skips
		// this and leaves the recycled row showing its earlier content.
		if (blacklistModel != null) {
			//头像
			Picasso.with(context)
					.load(blacklistModel.headurl)
					.skipMemoryCache()
					.config(Bitmap.Config.RGB_565)
					.resize(UIHelper.dip2px(context, 80), UIHelper.dip2px(context, 80))
					.centerCrop()
					.placeholder(R.drawable.head_default)
					.error(R.drawable.head_default)
					.into(holder.civHead);
			holder.tvName.setText(blacklistModel.uname);
		}

		//移除黑名单
		holder.btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new listener is set on every bind, so a recycled button reports the position
				// it was last bound to, not the one its row was first inflated for.
				if (removeAction != null) {
					removeAction.OnAction(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Cached child views, stored as the row's tag so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		CircleImageView civHead;
		TextView tvName;
		Button btnRemove;
	}
}
