/*
 * Shows one project's details in a fragment and, depending on its numeric status, lets the user
 * add and upload verify photos and send the project/checklock, project/unchecklock or
 * project/checkprj request. onCreateView reads the serialized project from the arguments, builds
 * the view once, fills the text fields, then getProjectPictures fills two photo grids from the
 * server and from rows saved in the database. Photos taken with the camera or picked from the
 * gallery enter imageList and localPictures together. The save button uploads localPictures one by
 * one when online, or stores them in the database when offline. Each status request is a single
 * POST whose success rewrites the status label and disables the controls that sent it.
 */
package com.alsaza.haierkongtiao.project;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.alsaza.haierkongtiao.LoginUser;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.ProjectPicture;
import com.alsaza.haierkongtiao.adapter.ImageGridAdapter;
import com.alsaza.haierkongtiao.adapter.NoAddImageGridAdapter;
import com.alsaza.haierkongtiao.entity.ImageEntity;
import com.alsaza.haierkongtiao.entity.MultipartEntity;
import com.alsaza.haierkongtiao.util.ActionSheet;
import com.alsaza.haierkongtiao.util.BitmapSource;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkongtiao.util.MultipartRequest;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkongtiao.util.NoScrollbarGridView;
import com.alsaza.haierkongtiao.util.PostJsonArrayRequest;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to clicks on its own controls and to the photo source action sheet; its arguments must
 * hold a serializable "project" and an "operate" string, and may hold an int "container".
 */
public class ProjectDetailFragmentForJL extends Fragment implements View.OnClickListener, ActionSheet.ActionSheetListener {
    
    private static final String TAG = "ProjectDetailFragmentForJL";
    
    /**
     * Root view, inflated once and kept; onCreateView only builds state when this is null, so
     * later calls return the same view with the data already filled in.
     */
    private View mView;
    
    private TextView tv_title;
    private ImageView iv_return;
    private TextView tv_save;
    private RelativeLayout layout_status;
    private TextView tv_status;
    private TextView tv_status_un;
    
    private TextView project_name;
    private TextView project_trader;
    
    private TextView machine_out_total;
    private TextView machine_out8;
    private TextView machine_out10;
    private TextView machine_out12;
    private TextView machine_out14;
    private TextView machine_out16;
    private TextView machine_out18;
    
    private TextView machine_in_total;
    private TextView machine_in1;
    private TextView machine_in2;
    private TextView machine_in3;
    private TextView machine_in4;
    private TextView machine_in5;
    private TextView machine_in6;
    
    private TextView et_company;
    private TextView et_install_date;
    private TextView et_debug_date;
    private Project project;
    private LoginUser user;
    private TextView tv_city;
    private FragmentActivity context;
    private DbService dbService;
    private String operate;
    private RelativeLayout layout_pcbcode;
    
    /**
     * Status parsed once in onCreateView; it picks the layout in initView and the branch in
     * onClick, and the status requests never change it, which is why their success handlers
     * disable the controls instead.
     */
    private int projectStatus = 1;
    
    private NoScrollbarGridView gv_verify_picture;
    private NoScrollbarGridView gv_install_picture;
    
    private RequestQueue mQueue;
    private ImageLoader imageLoader;
    
    private ImageGridAdapter gridAdapter;
    /**
     * True only when projectStatus is 2; passed to ImageGridAdapter and checked before the add
     * action, so no other status can add verify photos.
     */
    private boolean gridAddFlag = false;
    
    private NoAddImageGridAdapter installGridAdapter;
    
    /**
     * Verify photos (pictype 1) shown in gv_verify_picture, mixing server URLs and local bitmaps;
     * its size is also the grid position treated as the add cell.
     */
    private List<ImageEntity> imageList;
    /**
     * Install photos (pictype 0) from the server, shown in a grid with no add action.
     */
    private List<ImageEntity> installImageList ;
    
    /**
     * Local verify photos not yet confirmed by the server; each entry is the same object held in
     * imageList, so an id set here is seen there too. Entries leave this list only after a
     * successful picinfo post in uploadPicture.
     */
    private List<ImageEntity> localPictures = new ArrayList<ImageEntity>();
    
    
    /**
     * Request codes sent with the camera and gallery intents and matched again in
     * onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 1001;
    private static final int IMAGE_REQUEST_CODE = 1002;

    
    /**
     * Full path and file name the camera is told to write to; set in takePhoto and read back in
     * onActivityResult, which locates the file through these fields rather than through the result
     * intent.
     */
    private String path = "";
    private String picname = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the Context for every dialog, toast, database call and
        // request callback in this fragment.
        context = getActivity();
        dbService = DbService.getInstance(context.getApplicationContext());
        // The logged-in user id comes from the loginUser preferences; when no uid is stored, user
        // stays null.
        SharedPreferences prefer = context.getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        String userid = prefer.getString("uid", null);
        if (userid != null) {
            user = dbService.loadUser(userid);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // State is built only on the first call; a fragment coming back from the back stack reuses
        // mView and its lists instead of loading them again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_project_detail_forjl, null);
            imageList = new ArrayList<ImageEntity>();
            installImageList = new ArrayList<ImageEntity>();
            // The request queue and image loader come from MyVolley; both grids load their remote
            // URLs through this one loader.
            mQueue = MyVolley.getRequestQueue();
            imageLoader = MyVolley.getImageLoader();
            operate = getArguments().getString("operate");
            project = (Project) getArguments().getSerializable("project");
            // The status string must parse as an integer, or Integer.parseInt throws
            // NumberFormatException.
            projectStatus = Integer.parseInt(project.getStatus());    //项目状态
            if (projectStatus == 2) {
                gridAddFlag = true;
            }
            // Both adapters hold the list objects created above, so adding to imageList or
            // installImageList and then calling notifyDataSetChanged is enough to update a grid.
            gridAdapter = new ImageGridAdapter(context, imageLoader, imageList, gridAddFlag);
            installGridAdapter = new NoAddImageGridAdapter(context, imageLoader, installImageList);
            initView();
            initProjectDetail();
        }
        
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }
    
    /**
     * Looks up every view, applies the layout for the current status and installs the listeners;
     * it relies on projectStatus and both adapters having been set in onCreateView.
     */
    private void initView() {
        tv_title = (TextView) mView.findViewById(R.id.project_detail_title_jl);
        iv_return = (ImageView) mView.findViewById(R.id.addproject_return_jl);
        tv_save = (TextView) mView.findViewById(R.id.project_detail_save_jl);
        
        layout_status = (RelativeLayout) mView.findViewById(R.id.layout_status_jl);
        tv_status = (TextView) mView.findViewById(R.id.tv_status_jl);
        tv_status_un = (TextView) mView.findViewById(R.id.tv_status_jl_un);
        layout_status.setVisibility(View.VISIBLE);
        
        tv_title.setText(R.string.project_detail);
        
        // Status decides which controls are live: only 2 shows the save button and makes both
        // status texts clickable, only 6 makes the whole status layout clickable, and 1, 3, 4, 5
        // and 7 just show a label. Any other value keeps the defaults from the layout file.
        switch (projectStatus) {
        case 1:
            tv_save.setVisibility(View.GONE);
            tv_status.setText(R.string.project_status_installing);
            break;
        case 2:
            tv_save.setVisibility(View.VISIBLE);
            tv_status.setText(R.string.project_allow_unlock);
            tv_status.setTextColor(Color.rgb(12, 94, 254));
            tv_status.setOnClickListener(this);
            tv_status_un.setText(R.string.project_unallow_unlock);
            tv_status_un.setTextColor(Color.rgb(12, 94, 254));
            tv_status_un.setOnClickListener(this);
            break;
        case 3:
            tv_save.setVisibility(View.GONE);
            tv_status.setText(R.string.project_status_tounlock);
            break;
        case 4:
            tv_save.setVisibility(View.GONE);
            tv_status.setText(R.string.project_status_unlocking);
            break;
        case 5:
            tv_save.setVisibility(View.GONE);
            tv_status.setText(R.string.project_status_unlocked);
            break;
        case 6:
            tv_save.setVisibility(View.GONE);
            tv_status.setText(R.string.project_allow_modify);
            tv_status.setTextColor(Color.rgb(12, 94, 254));
            layout_status.setOnClickListener(this);
            break;
        case 7:
            tv_save.setVisibility(View.GONE);
            tv_status.setText(R.string.project_status_tomodify);
            break;

        default:
            break;
        }
        
        project_name = (TextView) mView.findViewById(R.id.project_et_name_jl);
        project_trader = (TextView) mView.findViewById(R.id.project_et_trader_jl);
        
        machine_out_total = (TextView) mView.findViewById(R.id.project_machine_total_out_jl);
        machine_in_total = (TextView) mView.findViewById(R.id.project_machine_total_in_jl);
        
        machine_out8 = (TextView) mView.findViewById(R.id.project_et_machine_8_jl);
        machine_out10 = (TextView) mView.findViewById(R.id.project_et_machine_10_jl);
        machine_out12 = (TextView) mView.findViewById(R.id.project_et_machine_12_jl);
        machine_out14 = (TextView) mView.findViewById(R.id.project_et_machine_14_jl);
        machine_out16 = (TextView) mView.findViewById(R.id.project_et_machine_16_jl);
        machine_out18 = (TextView) mView.findViewById(R.id.project_et_machine_18_jl);

        machine_in1 = (TextView) mView.findViewById(R.id.project_et_machine_in1_jl);
        machine_in2 = (TextView) mView.findViewById(R.id.project_et_machine_in2_jl);
        machine_in3 = (TextView) mView.findViewById(R.id.project_et_machine_in3_jl);
        machine_in4 = (TextView) mView.findViewById(R.id.project_et_machine_in4_jl);
        machine_in5 = (TextView) mView.findViewById(R.id.project_et_machine_in5_jl);
        machine_in6 = (TextView) mView.findViewById(R.id.project_et_machine_in6_jl);

        layout_pcbcode = (RelativeLayout) mView.findViewById(R.id.project_device_code_jl);
        // The device code row gets a listener in every status and always opens
        // PcbcodeListFragment.
        layout_pcbcode.setOnClickListener(this);
        
        et_company = (TextView) mView.findViewById(R.id.project_et_company_jl);
        tv_city = (TextView) mView.findViewById(R.id.project_et_city_jl);
        et_install_date = (TextView) mView.findViewById(R.id.project_et_install_date_jl);
        et_debug_date = (TextView) mView.findViewById(R.id.project_et_debug_date_jl);
        
        iv_return.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        
        gv_install_picture = (NoScrollbarGridView) mView.findViewById(R.id.project_install_picture_jl);
        
        gv_install_picture.setAdapter(installGridAdapter);
        
        // Tapping an install photo opens a full-screen dialog; a local entry shows its bitmap in
        // the local ImageView, while a remote one loads its URL through the shared ImageLoader.
        gv_install_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final Dialog photoDialog = new Dialog(context, R.style.PhotoDialog);
                photoDialog.setContentView(R.layout.photo_viewer_dialog);
                photoDialog.show();
                NetworkImageView net_img = (NetworkImageView) photoDialog.findViewById(R.id.network_photo);
                ImageView local_img = (ImageView) photoDialog.findViewById(R.id.local_photo);
                ImageEntity imageEntity = installImageList.get(position);
                if (imageEntity.isLocal()) {
                    local_img.setImageBitmap(imageEntity.getBitmap());
                }
                else {
                    net_img.setImageUrl(imageEntity.getUrl(), imageLoader);
                }
                Button ok_btn = (Button) photoDialog.findViewById(R.id.photo_bt_enter);
                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        photoDialog.dismiss();
                    }
                    
                });
            }
            
        });
        
        
        gv_verify_picture = (NoScrollbarGridView) mView.findViewById(R.id.project_verify_picture_jl);

        
        gv_verify_picture.setAdapter(gridAdapter);
        
        gv_verify_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position just past the last photo is the add action. It does nothing unless
                // gridAddFlag is set, shows a limit toast once VERIFY_PICTURE_MAX_NUMBER photos
                // are listed, and otherwise opens the action sheet, whose choice arrives in
                // onOtherButtonClick. Example: with 3 photos, tapping position 3 is the add action
                // and positions 0 to 2 open the viewer.
                if (position == imageList.size()) {
                    if (gridAddFlag) {
                        if (imageList.size() >= Constants.VERIFY_PICTURE_MAX_NUMBER) {
                            Toast.makeText(context, R.string.toast_project_veripictures_limit, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // The action sheet takes its style from the activity theme, so the
                            // theme is set before the sheet is built.
                            context.setTheme(R.style.ActionSheetStyleIOS7);
                            ActionSheet.createBuilder(context, context.getSupportFragmentManager())
                                       .setCancelButtonTitle("取消")
                                       .setOtherButtonTitles("拍照","从相册选取")
                                       .setCancelableOnTouchOutside(true)
                                       .setListener(ProjectDetailFragmentForJL.this)
                                       .show();
                        }
                    }
                    return;
                }
                final Dialog photoDialog = new Dialog(context, R.style.PhotoDialog);
                photoDialog.setContentView(R.layout.photo_viewer_dialog);
                photoDialog.show();
                NetworkImageView net_img = (NetworkImageView) photoDialog.findViewById(R.id.network_photo);
                ImageView local_img = (ImageView) photoDialog.findViewById(R.id.local_photo);
                ImageEntity imageEntity = imageList.get(position);
                if (imageEntity.isLocal()) {
                    local_img.setImageBitmap(imageEntity.getBitmap());
                }
                else {
                    net_img.setImageUrl(imageEntity.getUrl(), imageLoader);
                }
                Button ok_btn = (Button) photoDialog.findViewById(R.id.photo_bt_enter);
                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        photoDialog.dismiss();
                    }
                    
                });
            }
            
        });
    }
    
    /**
     * 初始化根据项目详情
     */
    private void initProjectDetail() {
        // Copies the project's text values into the views; the outdoor and indoor totals are shown
        // as the strings the project holds, with no summing here, and loading the photos comes
        // last.
        project_name.setText(project.getProjectName());
        et_company.setText(project.getCompanyName());
        project_trader.setText(project.getTrader());
        tv_city.setText(project.getCityName());
        et_install_date.setText(project.getInstallDate());
        et_debug_date.setText(project.getDebugDate());
        
        machine_out_total.setText(project.getWNumber());
        machine_out8.setText(project.getWNumber_1());
        machine_out10.setText(project.getWNumber_2());
        machine_out12.setText(project.getWNumber_3());
        machine_out14.setText(project.getWNumber_4());
        machine_out16.setText(project.getWNumber_5());
        machine_out18.setText(project.getWNumber_6());
        
        machine_in_total.setText(project.getNNumber());
        machine_in1.setText(project.getNNumber_1());
        machine_in2.setText(project.getNNumber_2());
        machine_in3.setText(project.getNNumber_3());
        machine_in4.setText(project.getNNumber_4());
        machine_in5.setText(project.getNNumber_5());
        machine_in6.setText(project.getNNumber_6());

        getProjectPictures();
    }
    
    /**
     * 获取项目照片列表
     */
    private void getProjectPictures() {
        // Offline, only the verify photos saved in the database (matching projectid, pictype "1")
        // are shown. Online, the server list comes first and those saved rows are appended after
        // it, so unsent local photos follow the uploaded ones.
        boolean isNetConnected = CommonUtil.isNetworkAvailable(context);
        if (!isNetConnected) {
            List<ProjectPicture> dbPictures = dbService
                    .queryPictures("where projectid=? and pictype=?",
                            project.getProjectId(), "1"); //此处获取的为数据库中保存得未上传成功得验收图片
            Log.i(TAG, "dbPic:" + dbPictures.size());
            for (ProjectPicture dbPic : dbPictures) {
                try {
                    ImageEntity image = new ImageEntity();
                    image.setLocal(true);
                    image.setPath(dbPic.getPicpath());
                    image.setName(new File(dbPic.getPicpath()).getName());
                    // Each saved file is downscaled, then rotated by its stored orientation angle
                    // so the thumbnail stands upright; a file that throws IOException is skipped
                    // and added to neither list.
                    Bitmap bitmap = BitmapSource.revitionImageSize(dbPic.getPicpath());
                    int degree = BitmapSource.readPictureDegree(dbPic.getPicpath());
                    bitmap = BitmapSource.rotateImageView(degree, bitmap);
                    image.setBitmap(bitmap);
                    image.setId(dbPic.getId());
                    imageList.add(image);
                    // Adding the same object to localPictures marks it for the next upload or
                    // database save, and its id ties it to its database row.
                    localPictures.add(image);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            gridAdapter.notifyDataSetChanged();
            return;
        }
        // The server answers with every picture of the project as a JSON array; entries with
        // pictype 1 go to the verify grid, 0 to the install grid, and any other value is ignored.
        String getImgsUrl = Constants.REQUEST_URL + "project/piclist";
        JSONObject param = new JSONObject();
        try {
            param.put("projectid", project.getProjectId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        PostJsonArrayRequest request = new PostJsonArrayRequest(Method.POST,
                getImgsUrl, param, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i(TAG, response.toString());
                        // An entry with a missing or mistyped field throws JSONException and is
                        // skipped, while the rest of the array is still processed.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                jsonObject.getString("projectid");
                                int pictype = jsonObject.getInt("pictype");
                                String picurl = jsonObject.getString("url");
                                if(pictype==1){
                                    ImageEntity image = new ImageEntity();
                                    image.setUrl(picurl);
                                    image.setLocal(false);
                                    imageList.add(image);
                                }
                                if(pictype==0) {
                                    ImageEntity image = new ImageEntity();
                                    image.setUrl(picurl);
                                    image.setLocal(false);
                                    installImageList.add(image);
                                }
                                
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        installGridAdapter.notifyDataSetChanged();
                        
                        List<ProjectPicture> dbPictures = dbService
                                .queryPictures("where projectid=? and pictype=?",
                                        project.getProjectId(), "1"); //此处获取的为数据库中保存得未上传成功得验收图片
                        Log.i(TAG, "dbPic:" + dbPictures.size());
                        for (ProjectPicture dbPic : dbPictures) {
                            try {
                                ImageEntity image = new ImageEntity();
                                image.setLocal(true);
                                image.setPath(dbPic.getPicpath());
                                image.setName(new File(dbPic.getPicpath()).getName());
                                Bitmap bitmap = BitmapSource.revitionImageSize(dbPic.getPicpath());
                                int degree = BitmapSource.readPictureDegree(dbPic.getPicpath());
                                bitmap = BitmapSource.rotateImageView(degree, bitmap);
                                image.setBitmap(bitmap);
                                image.setId(dbPic.getId());
                                imageList.add(image);
                                localPictures.add(image);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        gridAdapter.notifyDataSetChanged();
                    }
            
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure neither grid gets server photos, and the saved local rows are
                        // not added either, because that step runs only inside the success
                        // listener.
                        Toast.makeText(context, R.string.toast_project_pictures_fail, Toast.LENGTH_SHORT).show();
                    }
                });
        mQueue.add(request);
    }

    /**
     * Picks a branch by comparing the clicked view with the stored fields; only the branch whose
     * view matches runs.
     */
    @Override
    public void onClick(View v) {
        if (v == iv_return) {
            // Detaches this fragment and pops the back stack to return to the previous screen; the
            // mView field keeps the built view for a later reattach.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.detach(ProjectDetailFragmentForJL.this).commit();
            getFragmentManager().popBackStack();
            CommonUtil.hideSoftKeyboard(v);
        }
        if (v == tv_save) {
            CommonUtil.hideSoftKeyboard(mView);
            boolean isNetConnected = CommonUtil.isNetworkAvailable(context);
            // Online, save uploads every entry in localPictures; offline, it stores them in the
            // database so that getProjectPictures can show them again and a later save can send
            // them.
            if (isNetConnected) {
                uploadPicture(project.getProjectId());
            }
            else {
                Toast.makeText(context, R.string.network_disconnected_tips,Toast.LENGTH_SHORT ).show();
                savePictureToDb();
            }
        }
        // layout_status and tv_status share the same logic: status 2 goes to the photo count check
        // before unlocking, and 6 to the modify request. Each needs a connection and only shows a
        // toast when there is none.
        if (v == layout_status) {
            boolean isNetConnected = CommonUtil.isNetworkAvailable(context);
            if (isNetConnected) {
                System.out.println("-------->"+projectStatus);
                if (projectStatus == 2) { //允许解锁
                    allowUnlock();
                }
                else if (projectStatus == 6) { //允许修改
                    allowModifyProject();
                }
            }
            else {
                Toast.makeText(context, R.string.network_disconnected_tips,Toast.LENGTH_SHORT ).show();
            }
        }
        if (v == tv_status) {
            boolean isNetConnected = CommonUtil.isNetworkAvailable(context);
            if (isNetConnected) {
                System.out.println("-------->"+projectStatus);
                if (projectStatus == 2) { //允许解锁
                    allowUnlock();
                }
                else if (projectStatus == 6) { //允许修改
                    allowModifyProject();
                }
            }
            else {
                Toast.makeText(context, R.string.network_disconnected_tips,Toast.LENGTH_SHORT ).show();
            }
        }
        // The reject request is only sent while projectStatus is 2, the only status in which
        // tv_status_un gets a listener.
        if (v == tv_status_un) {
            boolean isNetConnected = CommonUtil.isNetworkAvailable(context);
            if (isNetConnected) {
                if (projectStatus == 2) { //不允许解锁
                    unAllowUnlockReq(project.getProjectId());
                }
            }
            else {
                Toast.makeText(context, R.string.network_disconnected_tips,Toast.LENGTH_SHORT ).show();
            }
        }
        if (v == layout_pcbcode) {
            Fragment codeFragment = new PcbcodeListFragment();
            Bundle bundle = new Bundle();	//将当前界面状态及项目信息传递到代码清单
            bundle.putString("operate", operate);
            bundle.putString("projectid", project.getProjectId());
            // A missing or zero container argument becomes 1. The value is passed on and chooses
            // the frame to replace: 2 means framelayout_container2, anything else
            // framelayout_container. Example: 0 gives 1 and the first frame, while 2 keeps the
            // second frame.
            int container = (getArguments().getInt("container")==0)?1:getArguments().getInt("container");
            bundle.putInt("container", container);
            codeFragment.setArguments(bundle);
            if (container == 2) {
                getFragmentManager().beginTransaction().replace(R.id.framelayout_container2, codeFragment).addToBackStack(null).commit();
            }
            else {
                getFragmentManager().beginTransaction().replace(R.id.framelayout_container, codeFragment).addToBackStack(null).commit();
            }
        }
    }

    /**
     * Closing the sheet needs no action here; a choice arrives through onOtherButtonClick instead.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
        case 0:
            takePhoto();
            break;
        case 1:
            pickPicture();
            break;
        default:
            break;
        }
    }
    
    /**
     * 拍照
     */
    private void takePhoto() {
        Intent photoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time formatted as yyyyMMdd_hhmmss plus .jpg, placed under
        // Constants.IMG_SAVE_PATH; path keeps the full location for onActivityResult.
        picname = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
        Log.i(TAG, "picname="+picname);
        File file = new File(Constants.IMG_SAVE_PATH, picname);
        path = file.getPath();
        Log.i(TAG, "path="+path);
        Uri imgUri = Uri.fromFile(file);
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        // The intent is started from the parent fragment, so the result is delivered to the
        // parent's onActivityResult with this request code.
        getParentFragment().startActivityForResult(photoIntent, CAMERA_REQUEST_CODE);
    }
    
    /**
     * 相册选取
     */
    private void pickPicture() {
        // Asks for an image from the external media store; the reply carries a content URI rather
        // than a file path, which onActivityResult resolves.
        Intent picker = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getParentFragment().startActivityForResult(picker, IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "resultCode="+resultCode);
        // A cancelled or failed result is ignored, so no entry is added.
        if (resultCode == FragmentActivity.RESULT_OK) {
            switch (requestCode) {
            // The camera wrote to the file chosen in takePhoto; it is read back by path, rotated
            // upright and added to both lists. If reading fails, the grid is still refreshed and
            // the scan is still broadcast.
            case CAMERA_REQUEST_CODE:
                try {
                    ImageEntity image = new ImageEntity();
                    image.setName(picname);
                    image.setPath(path);
                    int degree = BitmapSource.readPictureDegree(path);
                    Bitmap bitmap = BitmapSource.revitionImageSize(path);
                    bitmap = BitmapSource.rotateImageView(degree, bitmap);
                    image.setBitmap(bitmap);
                    image.setLocal(true);
                    imageList.add(image);
                    localPictures.add(image);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                gridAdapter.notifyDataSetChanged();
                // Asks the media scanner to index the new file so that it appears in the device
                // gallery.
                Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(Constants.IMG_SAVE_PATH, picname));
                localIntent.setData(uri);
                context.sendBroadcast(localIntent);
                break;
            case IMAGE_REQUEST_CODE:
                // The picked content URI is resolved to a file path through the MediaStore DATA
                // column, and the cursor is closed in finally even if reading it throws.
                Uri selectedImage = data.getData();
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = context.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                String picturePath;
                try {
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    picturePath = c.getString(columnIndex);
                } finally {
                    c.close();
                }
                Log.i(TAG, "picturePath="+picturePath);
                
                // Any failure while decoding the picked file is only logged, and the lists stay
                // unchanged.
                try {
                    Bitmap bitmap = BitmapSource.revitionImageSize(picturePath);
                    int degree = BitmapSource.readPictureDegree(picturePath);
                    bitmap = BitmapSource.rotateImageView(degree, bitmap);
                    ImageEntity image = new ImageEntity();
                    String filename = new File(picturePath).getName();
                    image.setName(filename);
                    image.setPath(picturePath);
                    image.setBitmap(bitmap);
                    image.setLocal(true);
                    imageList.add(image);
                    localPictures.add(image);
                    gridAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            // The IMAGE_REQUEST_CODE case falls through into default, which only breaks.
            default:
                break;
            }
        }
    }
    
    /**
     * 保存照片当数据库
     */
    private void savePictureToDb() {
        // Each local photo becomes a pictype 1 row for this project, passing its current id along.
        // The id returned by savePicture is written back onto the entity shared with imageList, so
        // a later successful upload can delete that row by id.
        for (ImageEntity image : localPictures) {
            ProjectPicture picture = new ProjectPicture();
            picture.setProjectid(project.getProjectId());
            picture.setPictype(1);
            picture.setPicpath(image.getPath());
            picture.setId(image.getId());
            Long picId = dbService.savePicture(picture);
            image.setId(picId);
        }
        // A dialog, not a toast, confirms the offline save; its button only closes it.
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.toast_project_savetodb)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
                
            })
            .create();
        dialog.show();
    }
    
    private void uploadPicture(final String projectid) {
        // Each local photo is sent in two requests: the image bytes to project/uploadpic, which
        // answers with a URL, then that URL with the user id, project id and pictype 1 to
        // project/picinfo. Every photo gets its own progress dialog, closed on each success and
        // error path. An empty localPictures sends nothing and shows nothing.
        for (final ImageEntity image : localPictures) {
            final ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage("图片上传中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        
            String url =Constants.REQUEST_URL + "project/uploadpic";
            MultipartRequest multipartRequest = new MultipartRequest(url,  new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.i(TAG, "### upload response : "+response.toString());
                    try {
                        int errorcode = response.getInt("errorcode");
                        // A nonzero errorcode from the upload step stops this photo before picinfo
                        // is posted, and the photo stays in localPictures for the next save.
                        if (errorcode == 0) {
                            String url = response.getString("url");
                            String postPicInfoUrl = Constants.REQUEST_URL + "project/picinfo";
                            JSONObject param = new JSONObject();
                            param.put("uid", user.getUid());
                            param.put("projectid", projectid);
                            param.put("pictype", 1);
                            param.put("url", url);
                            PostJsonObjectRequest picRequest = new PostJsonObjectRequest(Method.POST, postPicInfoUrl, param, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        int error = response.getInt("errorcode");
                                        // Only when picinfo also succeeds is the photo dropped
                                        // from localPictures and its database row deleted, when it
                                        // has an id; until then it still counts as unsent.
                                        if (error == 0) {
                                            Toast.makeText(context, R.string.toast_project_pic_upload_success, Toast.LENGTH_SHORT).show();
                                            localPictures.remove(image);
                                            if (image.getId() != null) {
                                                dbService.deletePictureById(image.getId());
                                            }
                                        }
                                        else {
                                            Toast.makeText(context, R.string.toast_project_pic_upload_error, Toast.LENGTH_SHORT).show();
                                        }
                                        
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, R.string.toast_project_pic_upload_error, Toast.LENGTH_SHORT).show();
                                        return;
                                    } finally {
                                        // finally closes the dialog on every outcome, including
                                        // the early return in the catch block.
                                        pd.dismiss();
                                    }
                                    
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(
                                        VolleyError error) {
                                    pd.dismiss();
                                    Toast.makeText(context, R.string.toast_project_pic_upload_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                            mQueue.add(picRequest);
                        }
                        else {
                            pd.dismiss();
                            Toast.makeText(context, R.string.toast_project_pic_upload_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pd.dismiss();
                        Toast.makeText(context, R.string.toast_project_pic_upload_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    Toast.makeText(context, R.string.toast_project_pic_upload_error, Toast.LENGTH_SHORT).show();
                }
            });
            
            multipartRequest.addHeader("header-name", "value");
            MultipartEntity multi = multipartRequest.getMultiPartEntity();
        
            try {
                // The file is read again from its path rather than reusing the thumbnail bitmap,
                // then downsized, rotated and compressed by bitmapToBytes before it becomes the
                // upfile part. If reading fails, the dialog closes and this photo is skipped
                // without its request being queued.
                Bitmap bitmap = BitmapSource.revitionImageSize(image.getPath());
                int degree = BitmapSource.readPictureDegree(image.getPath());
                bitmap = BitmapSource.rotateImageView(degree, bitmap);
                multi.addBinaryPart("upfile", bitmapToBytes(bitmap), image.getName());
            } catch (IOException e) {
                e.printStackTrace();
                pd.dismiss();
                Toast.makeText(context, R.string.toast_project_pic_upload_error, Toast.LENGTH_SHORT).show();
                continue;
            }
            System.out.println("upload image, name=" + image.getName());
        
            // The request is queued only after the multipart body is filled, because Volley may
            // send it as soon as it is added.
            mQueue.add(multipartRequest);
        }
    }
    
    /**
     * Bitmap转换为byte[] 并压缩
     * @param bitmap
     * @return
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {
        // Starts at JPEG quality 100 and lowers it by 10 while the result is over 30 KB in whole
        // kilobytes, stopping at 10. Example: 120 KB at 100, 80 KB at 90, 45 KB at 80 and 28 KB at
        // 70 returns the quality 70 bytes. 31743 bytes counts as 30 KB and is kept, while 31744
        // counts as 31 and is compressed again.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int options = 100;
        while (baos.toByteArray().length / 1024 > 30) { // 循环判断如果压缩后图片是否大于30kb,大于继续压缩
            // This floor allows at most nine recompressions, from 90 down to 10, and the returned
            // bytes may still be over 30 KB.
            if (options <= 10) { //压缩质量降到10则停止压缩
                break;
            }
            baos.reset();
            options -= 10;
            System.out.println("bitmap compress option="+options);
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        return baos.toByteArray();
    }
    
    /**
     * 允许解锁
     */
    private void allowUnlock() {
        // Unlocking is refused locally while any verify photo for this project is still saved in
        // the database as unsent; otherwise the server photo list is fetched and its pictype 1
        // entries are counted.
        final String projectId = project.getProjectId();
        List<ProjectPicture> pictureList = dbService.queryPictures("where projectid=? and pictype=?", projectId, "1");
        if (pictureList != null && pictureList.size() >0) {
            Toast.makeText(context, "还有未上传的验收图片", Toast.LENGTH_SHORT).show();
            return;
        }
        String imgurl = Constants.REQUEST_URL + "project/piclist";
        JSONObject imgparam = new JSONObject();
        try {
            imgparam.put("projectid", projectId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        PostJsonArrayRequest imgrequest = new PostJsonArrayRequest(Method.POST, imgurl, imgparam, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                int count = 0;
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jo = response.getJSONObject(i);
                        int pictype = jo.getInt("pictype");
                        if (pictype == 1) {
                            count++;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The count must lie between VERIFY_PICTURE_MIN_NUMBER and
                // VERIFY_PICTURE_MAX_NUMBER, both included, before allowUnlockReq is called; a
                // count below or above shows the matching limit toast. Entries that fail to parse
                // are not counted.
                if (count < Constants.VERIFY_PICTURE_MIN_NUMBER) {
                    Toast.makeText(context, R.string.toast_project_veripictures_limit_min, Toast.LENGTH_SHORT).show();
                }
                else {
                    if (count > Constants.VERIFY_PICTURE_MAX_NUMBER) {
                        Toast.makeText(context, R.string.toast_project_veripictures_limit, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        allowUnlockReq(projectId);
                    }
                }
            }
            
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "查询图片数量失败", Toast.LENGTH_SHORT).show();
            }
            
        });
        mQueue.add(imgrequest);
    }
    
    /**
     * 允许解锁
     * @param projectId
     */
    private void allowUnlockReq(String projectId) {
        // Posts the user id and project id to project/checklock, with a progress dialog shown
        // until the response or error arrives.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在允许解锁");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        
        String url =Constants.REQUEST_URL + "project/checklock";
        JSONObject param = new JSONObject();
        try {
            param.put("uid", user.getUid());
            param.put("projectid", projectId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        PostJsonObjectRequest request = new PostJsonObjectRequest(Method.POST, url, param, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // errorcode starts at 1, so a response without a readable errorcode counts as
                    // failure.
                    int errorcode = 1;
                    try {
                        errorcode = response.getInt("errorcode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorcode == 0) {
                        Toast.makeText(context, R.string.toast_allow_unlock_success, Toast.LENGTH_SHORT).show();
                        // On success the label and the project's status become 3, the reject
                        // button hides, and both status controls are disabled so the request
                        // cannot be sent twice; projectStatus itself stays 2.
                        tv_status.setText(R.string.project_status_tounlock);
                        project.setStatus("3");
                        tv_status_un.setVisibility(View.GONE);
                        layout_status.setEnabled(false);
                        tv_status.setEnabled(false);
                    }
                    else {
                        Toast.makeText(context, R.string.toast_allow_unlock_fail, Toast.LENGTH_SHORT).show();

                    }
                } finally {
                    // finally closes the dialog on both branches.
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(context, R.string.toast_apply_unlock_fail, Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(request);
    }
    
    /**
     * 不允许解锁
     * @param projectId
     */
    private void unAllowUnlockReq(String projectId) {
        // Same flow as allowUnlockReq, but posting to project/unchecklock.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在不许解锁");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        
        String url =Constants.REQUEST_URL + "project/unchecklock";
        JSONObject param = new JSONObject();
        try {
            param.put("uid", user.getUid());
            param.put("projectid", projectId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        PostJsonObjectRequest request = new PostJsonObjectRequest(Method.POST, url, param, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int errorcode = 1;
                    try {
                        errorcode = response.getInt("errorcode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success sets the label and the project's status to 1 and disables the
                    // controls in the same way, while projectStatus stays 2.
                    if (errorcode == 0) {
                        Toast.makeText(context, R.string.toast_unallow_unlock_success, Toast.LENGTH_SHORT).show();
                        tv_status.setText(R.string.project_status_installing);
                        project.setStatus("1");
                        tv_status_un.setVisibility(View.GONE);
                        tv_status.setEnabled(false);
                        layout_status.setEnabled(false);
                    }
                    else {
                        Toast.makeText(context, R.string.toast_unallow_unlock_fail, Toast.LENGTH_SHORT).show();

                    }
                } finally {
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(context, R.string.toast_apply_unlock_fail, Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(request);
    }
    
    
    /**
     * 允许修改项目
     */
    private void allowModifyProject() {
        // Posts the user id and project id to project/checkprj; it is reached only at status 6,
        // where layout_status is the only clickable status control.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在允许修改");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        
        String url =Constants.REQUEST_URL + "project/checkprj";
        JSONObject param = new JSONObject();
        try {
            param.put("uid", user.getUid());
            param.put("projectid", project.getProjectId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        PostJsonObjectRequest request = new PostJsonObjectRequest(Method.POST, url, param, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // As in the unlock requests, a missing errorcode keeps the value 1 and is
                    // treated as failure.
                    int errorcode = 1;
                    try {
                        errorcode = response.getInt("errorcode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorcode == 0) {
                        Toast.makeText(context, R.string.toast_allow_modify_success, Toast.LENGTH_SHORT).show();
                        tv_status.setText(R.string.project_status_tomodify);
                        // Success sets the project's status to 7 and disables layout_status, so
                        // the request cannot be repeated; projectStatus stays 6.
                        project.setStatus("7");
                        layout_status.setEnabled(false);
                    }
                    else {
                        Toast.makeText(context, R.string.toast_allow_modify_fail, Toast.LENGTH_SHORT).show();

                    }
                } finally {
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(context, R.string.toast_allow_modify_fail, Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(request);
    }
}
