/*
 * Lists image folders held in the static PicAlbumActivity.contentList. Each row shows the bucket's
 * name, its count through the folder_pic_num format string, and a cover taken from its first
 * image. The adapter keeps no list of its own, so count and items reflect the shared static list
 * at the moment the ListView asks for them. Tapping any row opens PicAlbumActivity and finishes
 * the current screen.
 */
package com.altalix.zej2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.PicAlbumActivity;
import com.altalix.zej2.picutil.ImageBucket;
import com.altalix.zej2.picutil.ImageItem;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 相册文件夹列表，数据取自PicAlbumActivity.contentList。点击文件夹回到相册选图页。
 */
public class FolderAdapter extends BaseAdapter {

	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	ViewHolder holder = null;
	private Context context;
	private LayoutInflater mInflater;

	public FolderAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return PicAlbumActivity.contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return PicAlbumActivity.contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_folder, null);
			holder = new ViewHolder();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.tvFolderName = (TextView) convertView.findViewById(R.id.tvFolderName);
			holder.tvFileNum = (TextView) convertView.findViewById(R.id.tvFileNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageBucket bucket = PicAlbumActivity.contentList.get(position);
		holder.tvFolderName.setText(bucket.bucketName);
		// bucket.count fills the format argument, so the number shown comes from count, not from
		// imageList.size().
		holder.tvFileNum.setText(context.getString(R.string.folder_pic_num, bucket.count));

		// 封面：文件夹的第一张图片
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem cover = bucket.imageList.get(0);
			// A bitmap already held by the ImageItem is shown directly. Otherwise Picasso decodes
			// the file at getImagePath as RGB_565 at 100 dp square, center-cropped, with pic_null
			// as placeholder and error image.
			if (cover.getBitmap() != null) {
				holder.ivCover.setImageBitmap(cover.getBitmap());
			} else {
				Picasso.with(context)
						.load(new File(cover.getImagePath()))
						.config(Bitmap.Config.RGB_565)
						.resize(UIHelper.dip2px(context, 100), UIHelper.dip2px(context, 100))
						.centerCrop()
						.placeholder(R.drawable.pic_null)
						.error(R.drawable.pic_null)
						.into(holder.ivCover);
			}
		} else {
			// A null or empty image list shows pic_null, so a recycled row drops its old cover.
			holder.ivCover.setImageResource(R.drawable.pic_null);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener ignores position, so every row opens the same activity. The casts
				// throw ClassCastException if the adapter was built with a non-Activity context.
				MyHelper.showActivity((Activity) context, PicAlbumActivity.class);
				((Activity) context).finish();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView ivCover;
		TextView tvFolderName, tvFileNum;
	}
}
