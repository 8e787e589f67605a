/*
 * Shows saved Pcbcode entries as rows, each with a 1-based row number, the code, its production
 * time and an unlock status. The status comes from the status string and the unlock type. Rows are
 * recycled through a ViewHolder stored as each view's tag.
 */
package com.alsaza.haierkongtiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkt.R;

import java.util.List;

public class PcbcodeListAdapter extends BaseAdapter {

    /**
     * Index 0 is for status 0 and index 1 for a permanent unlock. Index 2 is the prefix for a
     * trial unlock, with the day count appended after it.
     */
    private static String[] statusStr = new String[]{"未解锁","已解锁  永久解锁","已解锁  试用解锁"};

    private Context context;
    private List<Pcbcode> data;

    public PcbcodeListAdapter(Context context, List<Pcbcode> data){
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is inflated and its four views looked up only when no recycled row is passed
        // in. A recycled row reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.pcbcode_item, null);
            holder.pcb_order = (TextView) convertView.findViewById(R.id.tv_order_number);
            holder.pcb_code = (TextView) convertView.findViewById(R.id.tv_pcb_code);
            holder.pcb_time = (TextView) convertView.findViewById(R.id.tv_pcb_protime);
            holder.pcb_status = (TextView) convertView.findViewById(R.id.tv_pcb_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row numbers start at 1, so position 0 shows "1".
        int order = position+1;
        holder.pcb_order.setText(new StringBuilder(String.valueOf(order)).toString());
        holder.pcb_code.setText(data.get(position).getCode());
        holder.pcb_time.setText(data.get(position).getProtime());
        // The status string is parsed as an integer. A null or non-numeric status throws
        // NumberFormatException.
        int status = Integer.parseInt(data.get(position).getStatus());
        if (status == 0){
            holder.pcb_status.setText(statusStr[0]);
        }else if (status == 1){
            Integer pcb_unlocktype = data.get(position).getUnlockType();
            // A null unlock type is shown as a permanent unlock, the same as 0.
            if (pcb_unlocktype == null || pcb_unlocktype == 0){
                holder.pcb_status.setText(statusStr[1]);
            }else if (pcb_unlocktype == 1){
                // Example: tryday 7 shows "已解锁  试用解锁7天".
                holder.pcb_status.setText(statusStr[2]+data.get(position).getTryday()+"天");
            }
        }
        return convertView;
    }

    /**
     * Holds the four row TextViews so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView pcb_order, pcb_code, pcb_status, pcb_time;
    }
}
