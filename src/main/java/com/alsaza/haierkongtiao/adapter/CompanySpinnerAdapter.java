package com.alsaza.haierkongtiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsaza.haierkongtiao.entity.Company;
import com.alsaza.haierkt.R;

import java.util.List;

public class CompanySpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<Company> companyList;

    public CompanySpinnerAdapter(Context context, List<Company> companyList) {
        this.context = context;
        this.companyList = companyList;
    }

    @Override
    public int getCount() {
        return companyList.size();
    }

    @Override
    public Object getItem(int position) {
        return companyList.get(position);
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
        textView.setText(companyList.get(position).getCompanyName());
        return convertView;
    }
}
