/*
 * Generic spinner adapter in which subclasses only supply the label for an item. getView puts that
 * label into the spinner_item_text view of an inflated or recycled spinner_item row. The list
 * passed in is kept as the field itself, so count and items are read from it at each call.
 */
package com.alsaza.haierkongtiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsaza.haierkt.R;

import java.util.List;

/**
 * 下拉框的列表，每项用spinner_item显示一段文字
 */
public abstract class TextSpinnerAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> itemList;

    protected TextSpinnerAdapter(Context context, List<T> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    //每项显示的文字
    protected abstract String getText(T item);

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is passed in; otherwise the existing row is
            // reused and just relabelled.
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.spinner_item_text);
        textView.setText(getText(itemList.get(position)));
        return convertView;
    }
}
