package com.alsaza.haierkongtiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsaza.haierkongtiao.City;
import com.alsaza.haierkt.R;

import java.util.List;

public class CitySpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<City> cityList;

    public CitySpinnerAdapter(Context context, List<City> cityList) {
        this.context = context;
        this.cityList = cityList;
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.spinner_item_text);
        textView.setText(cityList.get(position).getCityName());
        return convertView;
    }
}
