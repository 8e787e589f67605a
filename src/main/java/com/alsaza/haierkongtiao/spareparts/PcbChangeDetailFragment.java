/*
 * Shows one board-replacement record in one of two modes, picked by the "operate" argument. In
 * "add" mode the user scans the old and new board codes with CaptureActivity. Each scan resolves
 * its project through DbService, and savePcbChange posts the change to the server with Volley,
 * then stores it locally through savePcbChangeToDb, which also closes the screen. In "detail" mode
 * a stored PcbChange is shown, and for a project whose status is 4 or 5 the user can pick a
 * permanent or trial unlock from an ActionSheet. That choice runs UnlockThread, and mhandler
 * writes the outcome back to the database. The fields projectExist, unlocktype, trialday and
 * pyear/pmonth/pdate carry state between these callbacks.
 */
package com.alsaza.haierkongtiao.spareparts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.CaptureActivity;
import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.project.ProjectDetailFragment;
import com.alsaza.haierkongtiao.unlock.UnlockThread;
import com.alsaza.haierkongtiao.util.ActionSheet;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkt.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener serves every tappable view, and onClick tells them apart by view id.
 */
public class PcbChangeDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity captured in onCreate; it is used for toasts, dialogs, the ActionSheet theme,
     * preferences and the support fragment manager.
     */
    private FragmentActivity context;
    private DbService dbService;
    private RequestQueue mQueue;

    /**
     * User id read from the "loginUser" preferences, or null if none is stored; it keys the user
     * lookups and the duplicate checks on scanned codes.
     */
    private String uid;
    /**
     * Either "add" or "detail"; equals is called on it in onCreate and initView, so the argument
     * must be supplied.
     */
    private String operate;

    /**
     * Inflated view kept across onCreateView calls, so the layout is built and wired once per
     * fragment instance and reused when the fragment comes back from the back stack.
     */
    private View mView;
    private TextView tv_oldcode;
    private TextView tv_oldprotime;
    private TextView tv_newcode;
    private TextView tv_newprotime;
    private TextView tv_company;
    private TextView tv_city;
    private TextView tv_project;
    private TextView tv_changetime;
    private TextView tv_operator;
    private ImageView iv_return;
    private ImageView iv_scan_old;
    private ImageView iv_scan_new;

    private TextView tv_save;

    private TextView tv_unlock;
    private LinearLayout layout_unlock;

    private LinearLayout layout_look;

    /**
     * Gates saving and the project-detail link: true once a project has been resolved for the old
     * code in add mode, and set to true at once in detail mode.
     */
    private boolean projectExist = false;
    /**
     * Set only in detail mode and stays null in add mode; startUnlock and mhandler read and update
     * it.
     */
    private PcbChange currentChange = null;

    // 解锁类型， 1位默认值未解锁， 2为永久解锁， 3为试用解锁
    private int unlocktype = 1;
    // 试用时间， 默认为0
    private int trialday = 0;
    // 解锁码年月日，根据出厂时间
    private String pyear, pmonth, pdate;
    // 解锁传递的数据
    private Intent unlockIntent = null;
    // 解锁进度条对话框
    public ProgressDialog unlockDialog;

    // 父容器id
    private int container = 1;


    /**
     * Reads the arguments before any view exists. In detail mode it copies the stored unlock type,
     * so onClick can refuse a board that is already permanently unlocked (type 2).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        operate = getArguments().getString("operate");
        // Private preferences file written at login; only the "uid" key is read here.
        SharedPreferences sharedPreferences = context.getSharedPreferences("loginUser", Activity.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        dbService = DbService.getInstance(context.getApplicationContext());
        mQueue = MyVolley.getRequestQueue();

        if (operate.equals("detail")) { // 查看详情
            currentChange = (PcbChange) getArguments().getSerializable("pcbchange");
            unlocktype = currentChange.getUnlocktype();
            projectExist = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key is absent, so a fragment opened without "container"
        // later opens project details in framelayout_container2, because only 1 selects the first
        // frame.
        this.container =  (Integer.valueOf(getArguments().getInt("container")) == null ? 1 : getArguments().getInt("container"));

        // Inflating with a null root leaves mView free of any parent until the framework adds it,
        // and initView runs only on this first inflation.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_pcbchange_detail,null);
            initView();
        }

        // A View can have only one parent, so the cached view is removed from its old container
        // before it is returned; otherwise adding it again would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Must run after onCreate, because it reads operate and, in detail mode, currentChange. It
     * binds every view, then sets visibility and listeners for the mode.
     */
    private void initView() {
        iv_return = (ImageView) mView.findViewById(R.id.change_detail_return);
        tv_save  = (TextView) mView.findViewById(R.id.change_detail_save);
        iv_scan_old = (ImageView) mView.findViewById(R.id.change_detail_scan_old);
        iv_scan_new = (ImageView) mView.findViewById(R.id.change_detail_scan_new);
        tv_oldcode = (TextView) mView.findViewById(R.id.change_detail_oldcode);
        tv_newcode = (TextView) mView.findViewById(R.id.change_detail_newcode);
        tv_oldprotime = (TextView) mView.findViewById(R.id.change_detail_prodate_old);
        tv_newprotime = (TextView) mView.findViewById(R.id.change_detail_prodate_new);
        tv_company = (TextView) mView.findViewById(R.id.change_detail_company);
        tv_city = (TextView) mView.findViewById(R.id.change_detail_city);
        tv_project = (TextView) mView.findViewById(R.id.change_detail_project);
        tv_changetime = (TextView) mView.findViewById(R.id.change_detail_time);
        tv_operator = (TextView) mView.findViewById(R.id.change_detail_operator);
        tv_unlock = (TextView) mView.findViewById(R.id.textview_unlock);
        layout_unlock = (LinearLayout) mView.findViewById(R.id.change_detail_unlock);
        layout_look = (LinearLayout) mView.findViewById(R.id.change_detail_look);

        if (operate.equals("add")) { // 新增

            // Add mode hides the unlock row, because unlocking works only on a saved record shown
            // in detail mode.
            layout_unlock.setVisibility(View.GONE);
            tv_save.setVisibility(View.VISIBLE);
            tv_save.setOnClickListener(this);
            iv_scan_old.setOnClickListener(this);
            iv_scan_new.setOnClickListener(this);

            // The company and operator come from the stored user record for uid, which must exist,
            // since its getters are called directly.
            tv_company.setText(dbService.loadUser(uid).getCompanyname());
            // The change time is the local time when the view is built, not when save is tapped,
            // formatted as year-month-day hours:minutes:seconds.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = df.format(new Date());
            tv_changetime.setText(date);
            tv_operator.setText(dbService.loadUser(uid).getUsername());

            // Three outcomes: an old code passed without a project only shows the missing-project
            // toast; an old code passed with a project pre-fills the form and sets projectExist;
            // no old code leaves a blank form waiting for scans.
            if (getArguments().getString("oldcode") != null && getArguments().getSerializable("project") == null) {
                Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
            } else if (getArguments().getString("oldcode") != null) { // 若项目详情带过来了参数
                projectExist = true;
                tv_oldcode.setText(getArguments().getString("oldcode"));
                tv_oldprotime.setText(getArguments().getString("oldprotime"));
                tv_city.setText(((Project) getArguments().getSerializable("project")).getCityName());
                tv_project.setText(((Project) getArguments().getSerializable("project")).getProjectName());
            }

        } else { // 查看

            // The unlock row is always shown in detail mode, but it only gets a click listener
            // when the project status parses to 4 or 5. A missing project counts as status 0, and
            // a status that is not numeric makes Integer.parseInt throw NumberFormatException.
            layout_unlock.setVisibility(View.VISIBLE);
            Project project = dbService.loadProject(currentChange.getProjectid());
            if (project == null) {
                Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
            }
            int status = project == null ? 0 : Integer.parseInt(project.getStatus());
            if (status == 4 || status == 5) {
                layout_unlock.setOnClickListener(this);
            } else {
                // A greyed label with no listener attached, so tapping the row does nothing.
                tv_unlock.setTextColor(Color.rgb(195, 195, 195));
            }
            tv_save.setVisibility(View.GONE);
            tv_oldcode.setText(currentChange.getOldcode());
            tv_oldprotime.setText(currentChange.getOldprotime());
            tv_newcode.setText(currentChange.getNewcode());
            tv_newprotime.setText(currentChange.getNewprotime());
            tv_company.setText(currentChange.getCompanyname());
            tv_city.setText(currentChange.getCityname());
            tv_project.setText(currentChange.getProjectname());
            tv_changetime.setText(currentChange.getChangetime());
            tv_operator.setText(currentChange.getChangeuser());
        }

        // The return and "look" controls are wired in both modes.
        iv_return.setOnClickListener(this);
        layout_look.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_detail_return:
                // Detaching first drops the fragment's views at once; the pop then restores the
                // previous back-stack entry.
                getFragmentManager().beginTransaction().detach(this).commit();
                getFragmentManager().popBackStack();
                break;
            case R.id.change_detail_save:
                savePcbChange();
            break;
            case R.id.change_detail_scan_old:
                // The scanner is started from the parent fragment, so the result is delivered
                // there. This fragment's onActivityResult handles request codes 1 (old board) and
                // 2 (new board) when it receives them.
                Intent oldIntent = new Intent(context, CaptureActivity.class);
                getParentFragment().startActivityForResult(oldIntent, 1);
            break;
            case R.id.change_detail_scan_new:
                Intent newIntent = new Intent(context, CaptureActivity.class);
                getParentFragment().startActivityForResult(newIntent, 2);
            break;
            case R.id.change_detail_unlock:
                // Types 1 (not unlocked) and 3 (trial) may be unlocked again; type 2 (permanent)
                // is refused. The project status is read again at tap time, because it can change
                // after the view was built.
                if (unlocktype == 1  || unlocktype == 3) {
                    Project project = dbService.loadProject(currentChange.getProjectid());
                    if (project == null) {
                        Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
                    } else {
                        if (project.getStatus().equals("4") || project.getStatus().equals("5")) {
                            startUnlock();
                        } else {
                            Toast.makeText(context, "工程未允许解锁", Toast.LENGTH_SHORT).show();
                            System.out.println("------>2");
                        }
                    }
                } else {
                    Toast.makeText(context, "已永久解锁", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.change_detail_look:
                // In add mode the project is found through the local board record of the old code
                // shown on screen; in detail mode it is found through the stored project id. Both
                // paths stop with a toast when no project is found.
                Project lookproject;
                if (operate.equals("add")) {
                    if (!projectExist) {
                        Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        Pcbcode pcbcode = dbService.loadPcbcode(tv_oldcode.getText().toString());
                        lookproject = dbService.loadProject(pcbcode.getProjectid());

                        if (lookproject == null) {
                            Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                } else {
                    lookproject = dbService.loadProject(currentChange.getProjectid());
                    if (lookproject == null) {
                        Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // Opens the project in read-only detail mode and passes the same container value,
                // so further screens open in the same frame. Adding the change to the back stack
                // lets Back return here, reusing the cached mView.
                Fragment fragment = new ProjectDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("operate", "detail");
                bundle.putSerializable("project", lookproject);
                bundle.putInt("container", container);
                fragment.setArguments(bundle);
                if (container == 1) {
                    getFragmentManager().beginTransaction().replace(R.id.framelayout_container, fragment).addToBackStack(null).commit();
                } else {
                    getFragmentManager().beginTransaction().replace(R.id.framelayout_container2, fragment).addToBackStack(null).commit();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Handles scanner results for request codes 1 and 2. On RESULT_OK the intent must carry
     * extras, because the bundle is read without a null check. The scanned date parts are kept in
     * pyear/pmonth/pdate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            /**返回二维码的处理*/
            //处理扫描结果（在界面上显示）
            Bundle bundle = data.getExtras();
            String code = bundle.getString("pcbcode");
            String date = bundle.getString("pcbdate");
            pyear = bundle.getString("pyear");
            pmonth = bundle.getString("pmonth");
            pdate = bundle.getString("pdate");
            switch (requestCode) {
                case 1:
                    // If this user already has a change record with this old code, both old-code
                    // fields are cleared and the lookup is skipped, so projectExist keeps its
                    // earlier value.
                    if (dbService.ifPcbChangeExist("where oldcode=? and uid=?", code, uid)) {
                        Toast.makeText(context, R.string.toast_change_already_exist, Toast.LENGTH_SHORT).show();
                        tv_oldcode.setText("");
                        tv_oldprotime.setText("");
                        break;
                    } else {
                        tv_oldcode.setText(code);
                        tv_oldprotime.setText(date);
                    }
                    // The project is resolved in two local steps, board record then project. A
                    // miss at either step sets projectExist to false, and save and "look" then
                    // refuse with the missing-project toast.
                    Pcbcode pcbcode = dbService.loadPcbcode(code);
                    if (pcbcode == null) {
                        projectExist = false;
                        Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
                        System.out.println("-----------PcbChangeDetailFragment  pcbcode");
                    } else {
                        String projectid = pcbcode.getProjectid();
                        Project project = dbService.loadProject(projectid);
                        if (project == null) {
                            projectExist = false;
                            Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
                            System.out.println("-----------PcbChangeDetailFragment  project");
                        } else {
                            projectExist = true;
                            tv_company.setText(project.getCompanyName());
                            tv_city.setText(project.getCityName());
                            tv_project.setText(project.getProjectName());
                        }

                    }
                    break;
                case 2:
                    // Unlike the old-code branch, there is no break here, so a duplicate new code
                    // still clears the fields and falls through to reset unlocktype.
                    if (dbService.ifPcbChangeExist("where newcode=? and uid=?", code, uid)) {
                        Toast.makeText(context, R.string.toast_change_already_exist, Toast.LENGTH_SHORT).show();
                        tv_newcode.setText("");
                        tv_newprotime.setText("");
                    } else {
                        tv_newcode.setText(code);
                        tv_newprotime.setText(date);
                    }
                    // 修改后主板校验码直接为未解锁
                    unlocktype = 1;
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Checks the form and builds a PcbChange plus a Pcbcode for the new board. It then either
     * posts the request or stores the change directly when offline. Every path ends in
     * savePcbChangeToDb, and only the isupload flag records whether the server accepted the
     * change.
     */
    private void savePcbChange() {
        //检查信息是否完整
        String oldcode = tv_oldcode.getText().toString();
        String newcode = tv_newcode.getText().toString();
        String oldprotime = tv_oldprotime.getText().toString();
        String newprotime = tv_newprotime.getText().toString();
        // All four fields are filled only by scans or by pre-filled arguments; the blank strings
        // set after a duplicate scan also fail this check.
        if (oldcode.isEmpty() || newcode.isEmpty() || oldprotime.isEmpty() || newprotime.isEmpty()) {
            Toast.makeText(context, "信息不完整", Toast.LENGTH_SHORT).show();
        } else {
            if (!projectExist) {
                Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
            } else {
                //在数据库中获取项目id
                String projectid = dbService.loadPcbcode(oldcode).getProjectid();
                final PcbChange change = new PcbChange();
                change.setNewcode(newcode);
                change.setUid(uid);
                change.setOldcode(oldcode);
                change.setOldprotime(oldprotime);
                change.setNewprotime(newprotime);
                change.setProjectid(projectid);
                change.setProjectname(tv_project.getText().toString());
                change.setCompanyname(tv_company.getText().toString());
                change.setCityname(tv_city.getText().toString());
                change.setChangetime(tv_changetime.getText().toString());
                change.setChangeuser(tv_operator.getText().toString());
                // In add mode unlocktype is normally 1, because the field starts at 1 and scanning
                // a new code resets it; trialday is still 0 here.
                change.setUnlocktype(unlocktype);
                change.setTrialday(trialday);
                change.setIsunlockupload(true); // 解锁默认上传

                // Record for the new board with status "0"; it is written locally only after the
                // server accepts the change.
                final Pcbcode pcbcode = new Pcbcode();
                pcbcode.setCode(newcode);
                pcbcode.setProjectid(projectid);
                pcbcode.setProtime(newprotime);
                pcbcode.setStatus("0");

                // Touching outside does not close the dialog. The success, server-error,
                // network-error and offline branches each dismiss it.
                final ProgressDialog pd = new ProgressDialog(context);
                pd.setMessage("正在申请备件更换...");
                pd.setCanceledOnTouchOutside(false);
                pd.show();

                if (CommonUtil.isNetworkAvailable(context)) {
                    //向服务器发送换件请求，结果都保存到手机数据库中
                    String url = Constants.REQUEST_URL + "project/reqattach";
                    // A failed put only prints the stack trace, and the request is still sent with
                    // whatever fields were added.
                    JSONObject param = new JSONObject();
                    try {
                        param.put("uid", uid);
                        param.put("projectid", projectid);
                        param.put("oldcode", oldcode);
                        param.put("newcode", newcode);
                        param.put("oldprotime", oldprotime);
                        param.put("newprotime", newprotime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST, url, param,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The default of 1 means a missing or non-integer "errorcode"
                                    // counts as failure, and finally dismisses the dialog whether
                                    // parsing worked or not.
                                    int errorcode = 1;
                                    try {
                                        errorcode = response.getInt("errorcode");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } finally {
                                        pd.dismiss();
                                    }

                                    // Only errorcode 0 counts as success. The old board's local
                                    // record is deleted and the new board's record is saved as
                                    // uploaded, so later scans of the new code find the project.
                                    if (errorcode == 0) { // 上传成功
                                        change.setIsupload(true);
                                        Toast.makeText(context, R.string.toast_change_success, Toast.LENGTH_SHORT).show();

                                        //换件成功之后，移除旧板码在手机数据库中保存的状态
                                        dbService.deletePcbcodeByCode(oldcode);
                                        //换件成功之后，保存新板码在手机数据库中
                                        pcbcode.setIsupload(true);
                                        dbService.savePcbcode(pcbcode);

                                    } else { // 上传出错
                                        change.setIsupload(false);
                                        Toast.makeText(context, R.string.toast_change_fail, Toast.LENGTH_SHORT).show();
                                    }
                                    //保存到手机数据库中，跳转界面
                                    savePcbChangeToDb(change);
                                }
                            }, new Response.ErrorListener() { // 网络连接异常
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley calls this for transport failures and error responses; the
                            // change is kept locally as not uploaded.
                            pd.dismiss();
                            Toast.makeText(context, R.string.toast_change_fail, Toast.LENGTH_SHORT).show();
                            change.setIsupload(false);
                            savePcbChangeToDb(change);
                        }
                    }
                    );
                    mQueue.add(request);

                } else { // 网络连接异常
                    // Offline path: the change is stored without contacting the server and is
                    // marked as not uploaded.
                    change.setIsupload(false);
                    change.setIsunlockupload(true);
                    savePcbChangeToDb(change);
                    pd.dismiss();
                }

            }
        }
    }

    /**
     * Saving comes first, so a response that arrives after the user has left still stores the
     * record. The navigation is skipped when the fragment is no longer added, because
     * getFragmentManager returns null after detachment.
     */
    private void savePcbChangeToDb(PcbChange change) {
        dbService.savePcbChange(change);
        if (!isAdded()) { // 已离开本界面
            return;
        }
        getFragmentManager().beginTransaction().detach(this).commit();
        getFragmentManager().popBackStack();
    }


    private void startUnlock() {
        // The ActionSheet style is applied to the activity theme before the builder reads it.
        // Button index 0 is the permanent unlock and index 1 the trial unlock.
        context.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(context, context.getSupportFragmentManager())
                .setCancelableOnTouchOutside(true).setCancelButtonTitle("取消")
                .setOtherButtonTitles("永久解锁", "试用解锁").setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 0:
                        // Permanent unlock uses type 2 with zero trial days. The scan code is the
                        // last four characters of the new code; for "AB123456" it is "3456", and a
                        // code shorter than four characters throws
                        // StringIndexOutOfBoundsException.
                        unlocktype = 2;
                        trialday = 0;
                        unlockIntent = new Intent();
                        String code = tv_newcode.getText().toString();
                        unlockIntent.putExtra("scan_code", code.substring(code.length() - 4));
                        unlockIntent.putExtra("unlock_type", 0);
                        unlockIntent.setAction("com.alsaza.haierkongtiao.unlock");

                        currentChange.getNewprotime();
                        // newprotime is expected in the shape yyyy-MM-dd. Characters 2–3 give the
                        // two-digit year, 5–6 the month and 8–9 the day, and a shorter string
                        // throws.
                        pyear = currentChange.getNewprotime().substring(2, 4);
                        pmonth = currentChange.getNewprotime().substring(5, 7);
                        pdate = currentChange.getNewprotime().substring(8, 10);

                        // 解锁
                        UnlockThread unlock = new UnlockThread(mhandler, code.substring(code.length() - 4), 0, trialday,
                                code, pyear, pmonth, pdate, 1);
                        unlock.startUnlock();
                        unlockDialog = new ProgressDialog(context);
                        unlockDialog.setMessage("正在解锁...");
                        unlockDialog.setCanceledOnTouchOutside(false);
                        unlockDialog.show();

                        break;
                    case 1:
                        // Trial unlock asks for a number of days. AlertDialog closes on either
                        // button, so an empty or out-of-range entry means reopening the sheet to
                        // try again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("试用天数");
                        final View dialogView = LayoutInflater.from(context).inflate(R.layout.trial_unlock_dialog, null);
                        builder.setView(dialogView);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText etDay = (EditText) dialogView.findViewById(R.id.et_trial_day);
                                CommonUtil.hideSoftKeyboard(dialogView);
                                String strDay = etDay.getText().toString();
                                if (strDay.isEmpty()) {
                                    Toast.makeText(context, "请输入试用天数", Toast.LENGTH_SHORT).show();
                                } else {
                                    // trialday is assigned before the range check, so a rejected
                                    // value such as 400 stays in the field, while unlocktype stays
                                    // unchanged. Non-numeric text would make parseInt throw.
                                    trialday = Integer.parseInt(strDay);
                                    if (trialday < 1 || trialday > 365) {
                                        Toast.makeText(context, "试用天数1~365", Toast.LENGTH_SHORT).show();
                                    } else {
                                        unlocktype = 3;
                                        unlockIntent = new Intent();
                                        String code = tv_newcode.getText().toString();
                                        unlockIntent.putExtra("scan_code", code.substring(code.length() - 4));
                                        unlockIntent.putExtra("unlock_type", 1);
                                        unlockIntent.putExtra("unlockDay", trialday);
                                        unlockIntent.setAction("com.alsaza.haierkongtiao.unlock");

                                        // Same date slicing as the permanent path; only the mode
                                        // argument (1) and the non-zero trial days differ.
                                        pyear = currentChange.getNewprotime().substring(2, 4);
                                        pmonth = currentChange.getNewprotime().substring(5, 7);
                                        pdate = currentChange.getNewprotime().substring(8, 10);

                                        // 解锁
                                        UnlockThread unlock = new UnlockThread(mhandler, code.substring(code.length() - 4), 1, trialday,
                                                code, pyear, pmonth, pdate, 1);
                                        unlock.startUnlock();
                                        unlockDialog = new ProgressDialog(context);
                                        unlockDialog.setMessage("正在解锁...");
                                        unlockDialog.setCanceledOnTouchOutside(false);
                                        unlockDialog.show();
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                }
            }
        }).show();
    }

    // 解锁返回执行的方法
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            unlockDialog.dismiss();
            switch (msg.what) {
                case 1000: // 返回解锁成功
                    Toast.makeText(context, "解锁成功", Toast.LENGTH_SHORT).show();
                    // On success the record takes the in-memory type and trial days, and
                    // isunlockupload is set to false, unlike the true set at save time.
                    currentChange.setUnlocktype(unlocktype);
                    currentChange.setTrialday(trialday);
                    currentChange.setIsunlockupload(false);
                    dbService.savePcbChange(currentChange);

                    // When no local record exists for the new board, one is built from the change
                    // so the unlock state has a record to be stored in.
                    Pcbcode pcbcode = dbService.loadPcbcode(currentChange.getNewcode());
                    if (pcbcode == null) {
                        pcbcode = new Pcbcode();
                        pcbcode.setCode(currentChange.getNewcode());
                        pcbcode.setProjectid(currentChange.getProjectid());
                        pcbcode.setProtime(currentChange.getNewprotime());
                    }
                    pcbcode.setStatus("1");
                    // The stored record uses a different encoding from unlocktype: permanent (2)
                    // is stored as 0 and trial (3) as 1; for example, a 30-day trial saves unlock
                    // type 1 with tryday 30.
                    if (unlocktype == 2) {
                        pcbcode.setUnlockType(0);
                    } else if (unlocktype == 3) {
                        pcbcode.setUnlockType(1);
                    }
                    pcbcode.setTryday(trialday);
                    dbService.savePcbcode(pcbcode);
                    break;
                case 1001: // 返回查询指令不正确
                    Toast.makeText(context, "查询命令返回不正确", Toast.LENGTH_SHORT).show();
                    unlocktype = 1;
                    break;
                case 1002: // 查询和扫描的机器码不一致
                    Toast.makeText(context, "查询和扫描的机器码不一致", Toast.LENGTH_SHORT).show();
                    unlocktype = 1;
                    break;
                case 1003: // 已永久解锁
                    Toast.makeText(context, "已永久解锁，不能再解锁", Toast.LENGTH_SHORT).show();
                    unlocktype = 1;
                    break;
                case 1010: // 解锁失败
                    Toast.makeText(context, "通信异常，解锁失败", Toast.LENGTH_SHORT).show();
                    unlocktype = 1;
                    break;
            }
        }
    };
}
