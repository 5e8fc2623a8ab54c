package com.altalix.zej2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.altalix.zej2.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 公告详情的图片列表，每行一张整宽图片
 */
public class AdImageAdapter extends BaseAdapter {

	ViewHolder holder = null;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<String> list;

	public AdImageAdapter(Context context, ArrayList<String> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_adimage, null);
			holder = new ViewHolder();
			holder.ivAdImg = (ImageView) convertView.findViewById(R.id.ivAdImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Picasso.with(context)
				.load(list.get(position))
				.skipMemoryCache()
				.config(Bitmap.Config.RGB_565)
				.placeholder(R.drawable.ad_loadimgerror)
				.error(R.drawable.ad_loadimgerror)
				.into(holder.ivAdImg);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivAdImg;
	}
}
