/*
 * Lists part-change records and lets the user push each one to the server in two steps. getView
 * fills a row from a PcbChange and shows an upload button until both the isupload and
 * isunlockupload flags are true. A click first posts the change to project/reqattach. Only after
 * that succeeds does a later click post the unlock data to project/uplockattach. On success, each
 * step sets its flag on the record, saves it through DbService and refreshes the list. The first
 * step also deletes the stored Pcbcode for the old code and saves a new one for the new code.
 */
package com.alsaza.haierkongtiao.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkt.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PcbChangeListAdapter extends BaseAdapter {

    private Context context;
    private List<PcbChange> data;
    private RequestQueue requestQueue;
    private DbService dbService;
    /**
     * User id sent as "uid" in both upload requests.
     */
    private String uid;

    public PcbChangeListAdapter(Context context, List<PcbChange> data, RequestQueue requestQueue, DbService dbService, String uid) {
        this.context = context;
        this.data = data;
        this.requestQueue = requestQueue;
        this.dbService = dbService;
        this.uid = uid;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return data.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, so each row gets its own listener bound to its
        // own record.
        View view = LayoutInflater.from(context).inflate(R.layout.pcbchange_item, null);
        TextView pcbchange_code = (TextView) view.findViewById(R.id.pcbchange_code);
        TextView pcbchange_company = (TextView) view.findViewById(R.id.pcbchange_company);
        TextView pcbchange_project = (TextView) view.findViewById(R.id.pcbchange_project);
        TextView pcbchange_time = (TextView) view.findViewById(R.id.pcbchange_time);
        TextView pcbchange_status = (TextView) view.findViewById(R.id.pcbchange_status);
        ImageView pcbchange_button = (ImageView) view.findViewById(R.id.pcbchange_button);

        // These values are copied when the row is built. After a successful upload,
        // notifyDataSetChanged rebuilds the row, so the next click sees the updated flags.
        final PcbChange change = data.get(position);
        final int unlocktype = change.getUnlocktype();
        final int trialday = change.getTrialday();
        final boolean isupload = change.getIsupload();

        final boolean isunlockupload = change.getIsunlockupload();

        pcbchange_code.setText(change.getNewcode());
        pcbchange_company.setText(change.getCompanyname());
        pcbchange_project.setText(change.getProjectname());
        pcbchange_time.setText(change.getChangetime());

        // The button is hidden only when both steps are done. Otherwise the click runs the first
        // step that is still unfinished.
        if (isupload&&isunlockupload){
            pcbchange_button.setVisibility(View.GONE);
        }else {
            pcbchange_button.setImageResource(R.drawable.button_upload_project);
            pcbchange_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network, only a toast is shown and no dialog or request is started.
                    if (!CommonUtil.isNetworkAvailable(context)){
                        Toast.makeText(context,R.string.network_disconnected_tips,Toast.LENGTH_SHORT).show();
                    }else {
                        // Step one: upload the change record itself.
                        if (!isupload){
                            final ProgressDialog pd = new ProgressDialog(context);
                            pd.setMessage("正在上传备件信息");
                            // The dialog cannot be closed by touching outside it. Both the
                            // response and error paths dismiss it.
                            pd.setCanceledOnTouchOutside(false);
                            pd.show();
                            String url = Constants.REQUEST_URL + "project/reqattach";
                            JSONObject param = new JSONObject();
                            // If a put fails, the stack trace is printed and the request is still
                            // sent with the fields added so far.
                            try {
                                param.put("uid",uid);
                                param.put("projectid",change.getProjectid());
                                param.put("oldcode",change.getOldcode());
                                param.put("newcode",change.getNewcode());
                                param.put("oldprotime",change.getOldprotime());
                                param.put("newprotime",change.getNewprotime());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            PostJsonObjectRequest request = new PostJsonObjectRequest(
                                    Request.Method.POST,
                                    url,
                                    param,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            // errorcode starts at 1, so a missing or non-integer
                                            // "errorcode" counts as failure. The finally block
                                            // dismisses the dialog in every case.
                                            int errorcode = 1;
                                            try {
                                                errorcode = response.getInt("errorcode");

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }finally {
                                                pd.dismiss();
                                            }
                                            // Only errorcode 0 is success. For example,
                                            // {"errorcode":0} takes this branch, and any other
                                            // value shows the failure toast.
                                            if (errorcode==0){
                                                change.setIsupload(true);
                                                Toast.makeText(context,R.string.toast_change_upload_success,Toast.LENGTH_SHORT).show();
                                                // Saves the record with isupload now true, so the
                                                // stored copy moves on to the unlock step.
                                                dbService.savePcbChange(change);
                                                //客户零件变更后，原来的条形码应该解绑删除，且变更后被变更的新条形码应该绑定保存
                                                dbService.deletePcbcodeByCode(change.getOldcode());
                                                // The new code's Pcbcode is marked as already
                                                // uploaded, since the server now holds the change.
                                                Pcbcode pcbcode = new Pcbcode();
                                                pcbcode.setCode(change.getNewcode());
                                                pcbcode.setProjectid(change.getProjectid());
                                                pcbcode.setProtime(change.getNewprotime());
                                                pcbcode.setIsupload(true);
                                                // Status is "0" only for unlocktype 1. Unlock types
                                                // 2 and 3 store "1".
                                                if (unlocktype==1){
                                                    pcbcode.setStatus("0");
                                                }else {
                                                    pcbcode.setStatus("1");
                                                }
                                                // Maps the change's unlocktype onto Pcbcode's unlock
                                                // type: 2 becomes 0, and 3 becomes 1 with the trial
                                                // days copied. For type 1 no unlock type is set.
                                                if (unlocktype==2){
                                                    pcbcode.setUnlockType(0);
                                                }else if (unlocktype==3){
                                                    pcbcode.setUnlockType(1);
                                                    pcbcode.setTryday(trialday);
                                                }
                                                dbService.savePcbcode(pcbcode);
                                                // Rebuilds the rows so this row's button now starts
                                                // the unlock step.
                                                PcbChangeListAdapter.this.notifyDataSetChanged();
                                            }else {
                                                Toast.makeText(context,R.string.toast_change_upload_fail,Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // On a transport or HTTP error, nothing is saved and
                                            // no flag changes.
                                            pd.dismiss();
                                            Toast.makeText(context,R.string.toast_change_upload_fail,Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            requestQueue.add(request);
                        }else if (!isunlockupload){ //服务器有换件记录后才能接收解锁信息，换件上传成功后再点上传解锁信息
                            // Step two, reached only when the change is uploaded but the unlock
                            // data is not.
                            final ProgressDialog pd = new ProgressDialog(context);
                            pd.setMessage("正在上传解锁信息");
                            pd.setCanceledOnTouchOutside(false);
                            pd.show();
                            String url = Constants.REQUEST_URL + "project/uplockattach";
                            JSONObject param = new JSONObject();
                            try {
                                param.put("uid",uid);
                                param.put("projectid",change.getProjectid());
                                param.put("code",change.getNewcode());//这里应该上传新条形码
                                // Sends the change's raw unlocktype (1 to 3) and its trial days
                                // unchanged.
                                param.put("type",unlocktype);
                                param.put("tryday",trialday);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            PostJsonObjectRequest request = new PostJsonObjectRequest(
                                    Request.Method.POST,
                                    url,
                                    param,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            int errorcode = 1;
                                            try {
                                                errorcode = response.getInt("errorcode");

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }finally {
                                                pd.dismiss();
                                            }
                                            if (errorcode==0){
                                                change.setIsunlockupload(true);
                                                Toast.makeText(context,R.string.toast_change_uploadunlock_success,Toast.LENGTH_SHORT).show();
                                                dbService.savePcbChange(change);
                                                // With both flags now true, the rebuilt row hides
                                                // the upload button.
                                                PcbChangeListAdapter.this.notifyDataSetChanged();
                                            }else {
                                                Toast.makeText(context,R.string.toast_change_uploadunlock_fail,Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            pd.dismiss();
                                            Toast.makeText(context,R.string.toast_change_uploadunlock_fail,Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            requestQueue.add(request);
                        }
                    }

                }
            });
        }

        // statusName stays empty for an unlocktype other than 1, 2 or 3. For example, type 3 with
        // trialday 30 shows "试用解锁  30天".
        String statusName = "";
        switch (unlocktype){
            case 1: statusName = "未解锁";
                break;
            case 2: statusName = "永久解锁";
                break;
            case 3: statusName = "试用解锁  "+trialday+"天";
                break;
        }

        pcbchange_status.setText(statusName);

        return view;
    }
}
