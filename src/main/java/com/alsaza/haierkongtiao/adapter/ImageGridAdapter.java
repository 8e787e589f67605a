/*
 * Fills a grid with image tiles, one per ImageEntity. Each tile shows either a bitmap held in
 * memory or a picture loaded by URL through Volley's ImageLoader. When addFlag is set, one extra
 * cell after the last image shows the add-picture drawable. The constructor reads the screen width
 * once, and getView makes every tile a quarter of that width tall.
 */
package com.alsaza.haierkongtiao.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private List<ImageEntity> imageList;
    /**
     * When true, getCount reports one cell more than the list holds, and getView fills that last
     * cell with the add-picture image.
     */
    private boolean addFlag;
    private int selectedPosition = -1;
    /**
     * Screen width in pixels, set only in the constructor. A later rotation therefore leaves the
     * tile height unchanged.
     */
    private int width;

    public ImageGridAdapter(Context context, ImageLoader imageLoader, List<ImageEntity> imageList, boolean addFlag) {
        // imageList must be non-null here, because its size is read before anything else.
        Log.i("ImageGridAdapter", "imageList.size=" + imageList.size());
        this.context = context;
        this.imageLoader = imageLoader;
        this.imageList = imageList;
        this.addFlag = addFlag;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
    }

    @Override
    public int getCount() {
        // Example: 3 images with addFlag true gives 4 cells. Positions 0 to 2 are images and
        // position 3 is the add button.
        return addFlag ? imageList.size() + 1 : imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);

        NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.network_imageview);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

        // Both views fill the cell's width and are a quarter of the screen width tall. For
        // example, a 1080 px wide screen gives 270 px tiles.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width / 4));
        imageView.setPadding(5, 5, 5, 5);
        networkImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width / 4));
        networkImageView.setPadding(5, 5, 5, 5);

        // The position equal to the list size is reached only when getCount added the extra cell.
        if (position == imageList.size()) {
            if (addFlag) {
                networkImageView.setImageResource(R.drawable.button_add_picture);
                imageView.setImageResource(R.drawable.button_add_picture);
                // Hiding the network view leaves only the plain ImageView showing the add
                // drawable.
                networkImageView.setVisibility(View.GONE);
            }
        } else {
            //判断是不是本地图片
            ImageEntity imageEntity = imageList.get(position);
            // A local entity shows its stored bitmap in the plain ImageView. Any other entity is
            // fetched by URL into the network view, using the shared ImageLoader.
            if (imageEntity.isLocal()) {
                // 本地图片
                imageView.setImageBitmap(imageEntity.getBitmap());
            } else {
                // 网络图片
                networkImageView.setImageUrl(imageEntity.getUrl(), imageLoader);
            }
        }

        return view;
    }
}
