/*
 * Fixes ImageGridAdapter's last constructor argument to false for every instance and forwards the
 * context, ImageLoader and image list unchanged.
 */
package com.alsaza.haierkongtiao.adapter;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.alsaza.haierkongtiao.entity.ImageEntity;

import java.util.List;

/**
 * 只显示图片、没有添加按钮的图片列表
 */
public class NoAddImageGridAdapter extends ImageGridAdapter {

    public NoAddImageGridAdapter(Context context, ImageLoader imageLoader, List<ImageEntity> imageList) {
        super(context, imageLoader, imageList, false);
    }
}
