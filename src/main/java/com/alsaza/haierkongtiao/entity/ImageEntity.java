/*
 * Every field starts null or false, and nothing here checks that url, path or bitmap agree with
 * the local flag; callers decide which ones to read. id is a boxed Long, so an image with no local
 * database record can keep it null.
 */
package com.alsaza.haierkongtiao.entity;

import android.graphics.Bitmap;

/**
 * 工程图片：网络图片(url)或本地图片(path、bitmap)，id为本地数据库中图片记录的id
 */
public class ImageEntity {

    private String url;
    private boolean local;
    private Bitmap bitmap;
    private String path;
    private String name;
    private Long id;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
