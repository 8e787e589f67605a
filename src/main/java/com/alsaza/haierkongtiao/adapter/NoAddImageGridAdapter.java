package com.alsaza.haierkongtiao.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.alsaza.haierkongtiao.entity.ImageEntity;
import com.alsaza.haierkt.R;

import java.util.List;

/**
 * 只显示图片、没有添加按钮的图片列表
 */
public class NoAddImageGridAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private List<ImageEntity> imageList;
    private int width;

    public NoAddImageGridAdapter(Context context, ImageLoader imageLoader, List<ImageEntity> imageList) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.imageList = imageList;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);

        NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.network_imageview);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width / 4));
        imageView.setPadding(5, 5, 5, 5);
        networkImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width / 4));
        networkImageView.setPadding(5, 5, 5, 5);

        //判断是不是本地图片
        ImageEntity imageEntity = imageList.get(position);
        if (imageEntity.isLocal()) {
            // 本地图片
            imageView.setImageBitmap(imageEntity.getBitmap());
        } else {
            // 网络图片
            networkImageView.setImageUrl(imageEntity.getUrl(), imageLoader);
        }

        return view;
    }
}
