/*
 * Groups the images of one folder with the folder's name and an image count.
 */
package com.altalix.zej2.picutil;

import java.util.List;

/**
 * 某文件夹下面所有图片的文件夹
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
