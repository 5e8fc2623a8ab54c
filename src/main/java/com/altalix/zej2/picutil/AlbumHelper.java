/*
 * Reads every image in external media storage, newest modified first, and groups the images into
 * ImageBucket objects by bucket id. init must run before the first getImagesBucketList call,
 * because building the list queries through the resolver that init stores. The grouped list is
 * cached and rebuilt only when asked to or when none exists yet.
 */
package com.altalix.zej2.picutil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从媒体库读出手机里的图片，按所在文件夹分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	private List<ImageBucket> bucketList;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Only the resolver from the first context is kept.
	 */
	public void init(Context context) {
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * @param refresh false 时用上次读到的结果(若有)
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Without refresh the same list object comes back each time, so changes one caller makes
		// to it are seen by later callers.
		if (refresh || bucketList == null) {
			bucketList = buildImagesBucketList();
		}
		return bucketList;
	}

	private List<ImageBucket> buildImagesBucketList() {
		// Insertion order combined with the newest-first sort puts the bucket that holds the
		// latest image first.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					String path = cur.getString(0);
					if (path == null) {
						continue;
					}
					String bucketId = cur.getString(1);
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						// The name is taken from the bucket's first row, which is its newest.
						bucket.bucketName = cur.getString(2);
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
