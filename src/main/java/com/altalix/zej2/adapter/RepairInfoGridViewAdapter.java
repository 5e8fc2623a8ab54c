/*
 * Shows repair photos in a grid, loading each model's filePath through Picasso into a 100dp
 * square, centre-cropped cell. Rows reuse a ViewHolder kept as the view tag.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.RepairFamImglistModel;
import com.altalix.zej2.util.UIHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 报修详情的图片九宫格（问题照片/维修完成照片）
 */
public class RepairInfoGridViewAdapter extends BaseAdapter {

	/**
	 * Reassigned in every getView before use, so it refers only to the cell currently being bound.
	 */
	ViewHolder holder = null;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<RepairFamImglistModel> list;

	public RepairInfoGridViewAdapter(Context context, ArrayList<RepairFamImglistModel> list) {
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
			convertView = mInflater.inflate(R.layout.item_img_grid, null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Null models are skipped, so no load is started for that cell.
		RepairFamImglistModel imgModel = list.get(position);
		if (imgModel != null) {
			// skipMemoryCache makes every bind load again rather than use Picasso's memory cache.
			// ad_loadimgerror is both the loading and the failure image, and RGB_565 keeps each
			// pixel to 2 bytes.
			Picasso.with(context)
					.load(imgModel.filePath)
					.skipMemoryCache()
					.config(Bitmap.Config.RGB_565)
					.resize(UIHelper.dip2px(context, 100), UIHelper.dip2px(context, 100))
					.centerCrop()
					.placeholder(R.drawable.ad_loadimgerror)
					.error(R.drawable.ad_loadimgerror)
					.into(holder.ivImg);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivImg;
	}
}
