/*
 * Loads each string in the list as an image, through Picasso, into a recycled row's ImageView; the
 * row layout and thumbnail size are fixed at construction. The public constructor uses the
 * item_img_grid layout at 100 dp. Subclasses pass their own layout and size through the protected
 * constructor, and a thumbDp of 0 skips the resize and crop.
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
import com.altalix.zej2.util.UIHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * 帖子图片九宫格，每格一张缩略图
 */
public class ImageShowGdieViewAdapter extends BaseAdapter {

	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	ViewHolder holder = null;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<String> list;
	/**
	 * Any layout passed in must contain an ImageView with id ivImg, because getView looks it up by
	 * that id.
	 */
	private int layout;
	private int thumbDp; // 缩略图边长（dp），0 为原图整宽

	public ImageShowGdieViewAdapter(Context context, ArrayList<String> list) {
		this(context, list, R.layout.item_img_grid, 100);
	}

	protected ImageShowGdieViewAdapter(Context context, ArrayList<String> list, int layout, int thumbDp) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.thumbDp = thumbDp;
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
			convertView = mInflater.inflate(layout, null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every load bypasses Picasso's memory cache and decodes as RGB_565.
		RequestCreator request = Picasso.with(context)
				.load(list.get(position))
				.skipMemoryCache()
				.config(Bitmap.Config.RGB_565);
		// With thumbDp 100, both sides are resized to dip2px of 100 and center-cropped. With 0 or
		// a negative value, no resize or crop is applied.
		if (thumbDp > 0) {
			request.resize(UIHelper.dip2px(context, thumbDp), UIHelper.dip2px(context, thumbDp))
					.centerCrop();
		}
		// Placeholder and error image are ad_loadimgerror in both modes.
		request.placeholder(R.drawable.ad_loadimgerror)
				.error(R.drawable.ad_loadimgerror)
				.into(holder.ivImg);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivImg;
	}
}
