/*
 * Binds a list of Project records to rows of the project_item layout, showing name, company, city,
 * install date and a status label, and for rows in status 2 or 6 wires buttons that send approval
 * decisions to the server. A click first checks network availability, then a private request
 * method posts the uid and project id through the shared Volley queue while a progress dialog is
 * shown. When the server answers with errorcode 0, the success handler writes the new status to
 * the in-memory Project and to the stored record via DbService, and notifyDataSetChanged makes
 * getView rebuild the rows with the buttons that fit the new status. Unlock approval goes through
 * allowUnlock first, which blocks when verification pictures (pictype 1) are still stored locally
 * and checks the server-side count against the configured bounds before allowUnlockReq runs.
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
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.ProjectPicture;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkongtiao.util.PostJsonArrayRequest;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkt.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListAdapterForJL extends BaseAdapter {
    /**
     * Held by reference, not copied: the response handlers change status on these same Project
     * objects, and every position argument indexes into this list.
     */
    private List<Project> data;
    private Context context;
    private DbService dbService;
    private RequestQueue requestQueue;
    /**
     * Sent as the "uid" field in the body of every approval or rejection request.
     */
    private String uid;

    public ProjectListAdapterForJL(Context c, List<Project> data,
                                   RequestQueue requestQueue, DbService dbService, String uid) {
        this.context = c;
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
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so it carries no identity beyond the current list
        // order.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the passed-in view is not used, so each row's
        // text, visibility and listeners come only from data.get(position).
        View itemView = LayoutInflater.from(context).inflate(R.layout.project_item,
                null);
        TextView project_name = (TextView) itemView
                .findViewById(R.id.proitem_tv_project);
        TextView project_company = (TextView) itemView
                .findViewById(R.id.proitem_tv_company);
        TextView project_city = (TextView) itemView
                .findViewById(R.id.proitem_tv_city);
        TextView project_install = (TextView) itemView
                .findViewById(R.id.proitem_tv_install);
        TextView project_status = (TextView) itemView
                .findViewById(R.id.proitem_tv_status);
        final ImageView project_button = (ImageView) itemView.findViewById(R.id.project_item_button);
        final ImageView project_button_unallow = (ImageView) itemView.findViewById(R.id.project_item_button_unallow);

        String projectName = data.get(position).getProjectName();
        String company_name = data.get(position).getCompanyName();
        String city_name = data.get(position).getCityName();
        String install_date = data.get(position).getInstallDate();
        String status = data.get(position).getStatus();
        boolean isupload = data.get(position).getIsupload();
        int status_name = 0;
        // status is a numeric string; Integer.parseInt throws NumberFormatException for null or
        // non-numeric values, and a value outside 1 to 7 matches no case, leaving status_name at 0
        // and the buttons as the layout declares them.
        switch (Integer.parseInt(status)) {
            case 1:
                status_name = R.string.project_status_installing;
                project_button.setVisibility(View.GONE);
                project_button_unallow.setVisibility(View.GONE);
                break;
            // Status 2 is the only case that wires both buttons: approval runs the picture checks
            // in allowUnlock, while rejection goes straight to unAllowUnlockReq.
            case 2:
                status_name = R.string.project_status_applying;
                project_button.setImageResource(R.drawable.button_allow_unlock);
                project_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (CommonUtil.isNetworkAvailable(context)) {
                            // position is captured when the row is built and read again on click,
                            // so it names whatever item sits at that index in data when the button
                            // is pressed.
                            allowUnlock(position);
                        } else {
                            Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                project_button_unallow.setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  if (CommonUtil.isNetworkAvailable(context)) {
                                                                      unAllowUnlockReq(data.get(position).getProjectId(), position);
                                                                  } else {
                                                                      Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
                                                                  }

                                                              }
                                                          }

                );
                break;
            case 3:
                status_name = R.string.project_status_tounlock;
                project_button.setVisibility(View.GONE);
                project_button_unallow.setVisibility(View.GONE);
                break;
            case 4:
                status_name = R.string.project_status_unlocking;
                project_button.setVisibility(View.GONE);
                project_button_unallow.setVisibility(View.GONE);
                break;
            case 5:
                status_name = R.string.project_status_unlocked;
                project_button.setVisibility(View.GONE);
                project_button_unallow.setVisibility(View.GONE);
                break;
            // Status 6 offers only approval of a modification; the reject button is hidden and the
            // approve button shows the modify image.
            case 6:
                project_button_unallow.setVisibility(View.GONE);
                status_name = R.string.project_status_modifying;
                project_button.setImageResource(R.drawable.button_allow_modify);
                project_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtil.isNetworkAvailable(context)) {
                            allowModifyProject(position);
                        } else {
                            Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case 7:
                status_name = R.string.project_status_tomodify;
                project_button.setVisibility(View.GONE);
                project_button_unallow.setVisibility(View.GONE);
                break;
        }


        project_name.setText(projectName);
        project_company.setText(company_name);
        project_city.setText(city_name);
        project_install.setText(install_date);
        project_status.setText(status_name);

        return itemView;
    }

    /*允许解锁*/
    private void allowUnlock(final int position) {
        final String projectId = data.get(position).getProjectId();
        // The bind arguments are projectId and "1", so any row with pictype 1 still held in the
        // local database means verification pictures are not yet uploaded, and even one such row
        // stops the approval here.
        List<ProjectPicture> pictureList = dbService.queryPictures("where projectid=? and pictype=?", projectId, "1");
        if (pictureList != null && pictureList.size() > 0) {
            Toast.makeText(context, "还有未上传的验收图片", Toast.LENGTH_SHORT).show();
        } else {
            String imgurl = Constants.REQUEST_URL + "project/piclist";
            JSONObject imgparam = new JSONObject();
            try {
                imgparam.put("projectid", projectId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The piclist endpoint answers with a JSON array of picture objects; the count happens
            // in onResponse, and allowUnlockReq is called only from there.
            PostJsonArrayRequest imgrequest = new PostJsonArrayRequest(Request.Method.POST, imgurl, imgparam, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    // Only entries whose pictype is the integer 1 are counted; an entry without a
                    // readable pictype is logged and skipped. Example: a response of
                    // [{pictype:1},{pictype:2},{pictype:1}] gives count 2.
                    int count = 0;
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            if (response.getJSONObject(i).getInt("pictype") == 1) {
                                count++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Both bounds are inclusive: a count equal to the minimum or the maximum
                    // reaches allowUnlockReq, while one below or above shows the matching limit
                    // toast and sends nothing.
                    if (count < Constants.VERIFY_PICTURE_MIN_NUMBER) {
                        Toast.makeText(context, R.string.toast_project_veripictures_limit_min, Toast.LENGTH_SHORT).show();
                    } else if (count > Constants.VERIFY_PICTURE_MAX_NUMBER) {
                        Toast.makeText(context, R.string.toast_project_veripictures_limit, Toast.LENGTH_SHORT).show();
                    } else {
                        allowUnlockReq(projectId, position);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed picture query leaves the project unchanged; no progress dialog has
                    // been shown on this path yet.
                    Toast.makeText(context, "查询图片数量失败", Toast.LENGTH_SHORT).show();
                }
            });
            requestQueue.add(imgrequest);
        }

    }

    /*不允许解锁*/
    private void unAllowUnlockReq(final String projectId, final int position) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在不许解锁");
        // Touches outside the dialog do not close it; each listener below dismisses it when the
        // request ends.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String url = Constants.REQUEST_URL + "project/unchecklock";
        JSONObject param = new JSONObject();
        try {
            param.put("uid", uid);
            param.put("projectid", projectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                // errorcode starts at 1, so a response without an integer errorcode counts as a
                // failure; the finally block dismisses the dialog whether or not parsing worked.
                int errorcode = 1;
                try {
                    errorcode = response.getInt("errorcode");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    pd.dismiss();
                }
                if (errorcode == 0) {
                    Toast.makeText(context, R.string.toast_unallow_unlock_success, Toast.LENGTH_SHORT).show();
                    // Rejection returns the project to status 1, where getView hides both buttons.
                    // The list is updated and redrawn before the database write.
                    data.get(position).setStatus("1");
                    notifyDataSetChanged();
                    // The stored record is loaded again by id and only its status is set and
                    // saved, so the list object itself is never written to the database.
                    Project projectdb = dbService.loadProject(projectId);
                    projectdb.setStatus("1");
                    dbService.saveProject(projectdb);
                } else {
                    Toast.makeText(context, R.string.toast_unallow_unlock_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only closes the dialog and shows a toast; local status
                // and database stay as they were.
                pd.dismiss();
                Toast.makeText(context, R.string.toast_apply_unlock_fail, Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(request);
    }

    /*允许解锁*/
    private void allowUnlockReq(final String projectId, final int position) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在允许解锁");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Same request shape as the rejection call, with uid and projectid, sent to the checklock
        // endpoint instead of unchecklock.
        String url = Constants.REQUEST_URL + "project/checklock";
        JSONObject param = new JSONObject();
        try {
            param.put("uid", uid);
            param.put("projectid", projectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                int errorcode = 1;
                try {
                    errorcode = response.getInt("errorcode");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    pd.dismiss();
                }
                if (errorcode == 0) {
                    Toast.makeText(context, R.string.toast_allow_unlock_success, Toast.LENGTH_SHORT).show();
                    // Approval moves the project to status 3, where getView hides both buttons, so
                    // the row cannot be approved twice from this list.
                    data.get(position).setStatus("3");
                    notifyDataSetChanged();
                    Project projectdb = dbService.loadProject(projectId);
                    projectdb.setStatus("3");
                    dbService.saveProject(projectdb);
                } else {
                    Toast.makeText(context, R.string.toast_allow_unlock_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(context, R.string.toast_apply_unlock_fail, Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Unlike unlock approval, modification approval does no picture check and sends the request
     * right after the network test in the click listener.
     */
    private void allowModifyProject(final int position) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在允许修改");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String url = Constants.REQUEST_URL + "project/checkprj";
        JSONObject param = new JSONObject();
        try {
            param.put("uid", uid);
            // The project id is read from data at request time rather than passed in, so the entry
            // at position must still be the clicked project.
            param.put("projectid", data.get(position).getProjectId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                int errorcode = 1;
                try {
                    errorcode = response.getInt("errorcode");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    pd.dismiss();
                }
                if (errorcode == 0) {
                    Toast.makeText(context, R.string.toast_allow_modify_success, Toast.LENGTH_SHORT).show();
                    // Status 7 hides both buttons on the next getView, in the same way that status
                    // 3 does after an unlock approval.
                    data.get(position).setStatus("7");
                    notifyDataSetChanged();
                    // The id is read again through position when the response arrives, so the list
                    // must not be reordered or shortened while the request is pending, or another
                    // project's record would be changed.
                    Project projectdb = dbService.loadProject(data.get(position).getProjectId());
                    projectdb.setStatus("7");
                    dbService.saveProject(projectdb);
                } else {
                    Toast.makeText(context, R.string.toast_allow_modify_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // The error path reuses the modify-failure toast and leaves status unchanged in
                // both the list and the database.
                Toast.makeText(context, R.string.toast_allow_modify_fail, Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(request);
    }

}
