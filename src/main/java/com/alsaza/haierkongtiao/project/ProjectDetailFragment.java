package com.alsaza.haierkongtiao.project;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.alsaza.haierkongtiao.City;
import com.alsaza.haierkongtiao.HaierApplication;
import com.alsaza.haierkongtiao.LoginUser;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.ProjectPicture;
import com.alsaza.haierkongtiao.adapter.CitySpinnerAdapter;
import com.alsaza.haierkongtiao.adapter.ImageGridAdapter;
import com.alsaza.haierkongtiao.adapter.NoAddImageGridAdapter;
import com.alsaza.haierkongtiao.entity.ImageEntity;
import com.alsaza.haierkongtiao.entity.MultipartEntity;
import com.alsaza.haierkongtiao.util.ActionSheet;
import com.alsaza.haierkongtiao.util.ActionSheet.ActionSheetListener;
import com.alsaza.haierkongtiao.util.BitmapSource;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkongtiao.util.GPS;
import com.alsaza.haierkongtiao.util.MultipartRequest;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkongtiao.util.NoScrollbarGridView;
import com.alsaza.haierkongtiao.util.PostJsonArrayRequest;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkongtiao.util.SelectDatetimePopupWindow;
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
 * Fragment showing project details, used to add a new project or to view and edit an existing one.
 * <p/>
 * <pre>
 * Open the PCB code list of the project.
 * Show install pictures (add from camera or gallery, view) and verify pictures.
 * Input project detail info, such as project name, trader, city, machine numbers etc.
 * Select install and debug datetime from a date and time select pop window.
 * Show project current status, provide operates, such as: upload project info, apply for unlocking,
 * download unlock file, apply for modifying
 * </pre>
 */
public class ProjectDetailFragment extends Fragment implements OnClickListener, ActionSheetListener {

    //log tag
    private static final String TAG = "ProjectDetailFragment";

    //host activity
    private FragmentActivity context;

    private ImageView iv_return;
    private TextView tv_save;
    private RelativeLayout layout_status;
    private TextView tv_status;
    private TextView tv_title;

    //company related views
    private EditText et_company;
    private Spinner spinner_city;
    private TextView project_et_city1;

    //project detail views
    private EditText project_name;
    private EditText project_trader;
    private TextView machine_out_total;
    private TextView machine_in_total;
    private EditText machine_out8;
    private EditText machine_out10;
    private EditText machine_out12;
    private EditText machine_out14;
    private EditText machine_out16;
    private EditText machine_out18;
    private EditText machine_in1;
    private EditText machine_in2;
    private EditText machine_in3;
    private EditText machine_in4;
    private EditText machine_in5;
    private EditText machine_in6;

    //Date and time related views
    private TextView et_install_date;
    private TextView et_debug_date;

    //Datatime select popup window
    private SelectDatetimePopupWindow datetimePicker;

    //Project related pictures show view
    private NoScrollbarGridView gv_install_picture;

    //PCB code show view
    private RelativeLayout layout_pcbcode;

    //instance of DbService used to operate SQLite database
    private DbService dbService;

    //City list of the company of current login user
    private List<City> cityList;

    //Request queue used to send request to server
    private RequestQueue mQueue;

    //Image loader used to download picture from server
    private ImageLoader imageLoader;

    //Image grid adapter of project pictures used to show project relative images
    private ImageGridAdapter gridAdapter;

    //List of project related images
    private List<ImageEntity> imageList;

    //Logged user
    private LoginUser user;
    //Project of current operation
    private Project project;

    //Operation: add, detail
    private String operate;

    //Project status(1:new 2:submit for check 3:unlock file ok 4:upload unlock info 5:unlocked 6:modify apply 7:modify pass)
    private int projectStatus = 1;

    //total number of outside machines
    private int outMacTotalNum = 0;
    //total number  of  inside machines
    private int inMacTotalNum = 0;

    private View mView;

    //Calendar util for datetime selection
    Calendar calendar = Calendar.getInstance();

    //add button enable flag, determine add button shown in the grid view of
    //project pictures
    private boolean gridAddFlag = false;

    //which container layout hosts this fragment (1 or 2)
    private int container = 1;

    //local pictures not uploaded yet
    private List<ImageEntity> localPictures = new ArrayList<>();

    private View.OnFocusChangeListener outMachineFocusChanged = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                outMacTotalNum = calculateOutMachine();
                machine_out_total.setText("共" + outMacTotalNum + "台");
            }
        }
    };
    private View.OnFocusChangeListener inMachineFocusChanged = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                inMacTotalNum = calculateInMachine();
                machine_in_total.setText("共" + inMacTotalNum + "台");
            }
        }
    };
    private OnClickListener chooseInstallOnClick = new OnClickListener() {
        public void onClick(View v) {
            datetimePicker.dismiss();
            et_install_date.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
        }
    };
    private OnClickListener chooseDebugOnClick = new OnClickListener() {
        public void onClick(View v) {
            datetimePicker.dismiss();
            et_debug_date.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
        }
    };
    private AdapterView.OnItemClickListener myItemOnClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == imageList.size()) {
                if (gridAddFlag) {//有拍照功能的图片gridview,承载安装图片
                    if (imageList.size() >= Constants.INSTALL_PICTURE_MAX_NUMBER) {//限制不可以添加超过20张图片
                        Toast.makeText(context, R.string.toast_project_pictures_limit, Toast.LENGTH_SHORT).show();
                    } else {
                        context.setTheme(R.style.ActionSheetStyleIOS7);
                        ActionSheet.createBuilder(context, context.getSupportFragmentManager())
                                .setCancelButtonTitle("取消")
                                .setOtherButtonTitles("拍照", "从相册选取")
                                .setCancelableOnTouchOutside(true)
                                .setListener(ProjectDetailFragment.this)
                                .show();
                    }
                }
            } else {//否则不做任何响应，只加载图片
                final Dialog photoDialog = new Dialog(context, R.style.PhotoDialog);//创建Dialog
                photoDialog.setContentView(R.layout.photo_viewer_dialog);//加载布局文件
                photoDialog.show();

                NetworkImageView net_img = (NetworkImageView) photoDialog.findViewById(R.id.network_photo);
                ImageView local_img = (ImageView) photoDialog.findViewById(R.id.local_photo);
                //加载图片
                ImageEntity imageEntity = imageList.get(position);
                if (imageEntity.isLocal()) {
                    local_img.setImageBitmap(imageEntity.getBitmap());
                } else {
                    net_img.setImageUrl(imageEntity.getUrl(), imageLoader);
                }

                Button ok_btn = (Button) photoDialog.findViewById(R.id.photo_bt_enter);//确定按钮关闭Dialog
                ok_btn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        photoDialog.dismiss();
                    }
                });
            }
        }
    };
    private DatePicker.OnDateChangedListener onDateChanged = new DatePicker.OnDateChangedListener() {
        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
            ProjectDetailFragment.this.year = year;
            ProjectDetailFragment.this.month = monthOfYear + 1;
            ProjectDetailFragment.this.day = dayOfMonth;
        }
    };
    private TimePicker.OnTimeChangedListener onTimeChanged = new TimePicker.OnTimeChangedListener() {
        public void onTimeChanged(TimePicker view, int hourOfDay, int min) {
            ProjectDetailFragment.this.hour = hourOfDay;
            ProjectDetailFragment.this.minute = min;
        }
    };

    //select year field
    int year;
    //select month field
    int month;
    //select day field
    int day;
    //select hour field
    int hour;
    //select minute field
    int minute;
    //picture name field
    private String picname = "";
    //picture absolute path field
    private String path = "";

    //camera request code
    private static final int CAMERA_REQUEST_CODE = 1001;
    //gallery request code
    private static final int IMAGE_REQUEST_CODE = 1002;

    //global project id field
    private String projectid_db;

    private NoScrollbarGridView gv_verify_picture;
    private List<ImageEntity> verifyImageList;
    private NoAddImageGridAdapter verifyGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        dbService = DbService.getInstance(context.getApplicationContext());
        //get logged user id
        String userid = context.getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("uid", null);
        //if user id is not null, load user from local database
        if (userid != null) {
            user = dbService.loadUser(userid);
        }
        projectid_db = System.currentTimeMillis() + "";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //determine is add fragment in fragmentcontainer or tab container
        this.container = getArguments().getInt("container") == 0 ? 1 : getArguments().getInt("container");

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_project_detail, null);

            imageList = new ArrayList<ImageEntity>();
            verifyImageList = new ArrayList<>();
            mQueue = MyVolley.getRequestQueue();
            imageLoader = MyVolley.getImageLoader();

            cityList = dbService.queryCity("where company_id=?", user.getCompanyid());

            operate = getArguments().getString("operate");
            if (operate.equals("detail")) {
                project = (Project) getArguments().getSerializable("project");
                projectStatus = Integer.parseInt(project.getStatus());
                if (projectStatus == 1 || projectStatus == 7) {
                    gridAddFlag = true;
                }
            } else {
                gridAddFlag = true;
            }
            gridAdapter = new ImageGridAdapter(context, imageLoader, imageList, gridAddFlag);
            verifyGridAdapter = new NoAddImageGridAdapter(context, imageLoader, verifyImageList);

            initView();

            if (operate.equals("detail")) {
                initProjectDetail();
            }
        }
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    private void initView() {
        tv_title = (TextView) mView.findViewById(R.id.project_detail_title);
        iv_return = (ImageView) mView.findViewById(R.id.addproject_return);
        tv_save = (TextView) mView.findViewById(R.id.project_detail_save);
        layout_status = (RelativeLayout) mView.findViewById(R.id.layout_status);
        tv_status = (TextView) mView.findViewById(R.id.tv_status);

        et_company = (EditText) mView.findViewById(R.id.project_et_company);
        spinner_city = (Spinner) mView.findViewById(R.id.project_et_city);
        project_et_city1 = (TextView) mView.findViewById(R.id.project_et_city1);
        if (operate.equals("add")) {
            tv_title.setText(R.string.addproject_addproject);
            layout_status.setVisibility(View.GONE);
            et_company.setText(user.getCompanyname());
        } else {
            et_company.setText(project.getCompanyName());
            if (!project.getCompanyName().equals(user.getCompanyname())){
                spinner_city.setVisibility(View.GONE);
                project_et_city1.setText(project.getCityName());
            }
            layout_status.setVisibility(View.VISIBLE);
            tv_title.setText(R.string.project_detail);

            //show project status and set action buttons
            switch (projectStatus) {
                case 1://new
                    tv_save.setText(R.string.addproject_save);
                    tv_status.setText(R.string.project_apply_unlock);
                    tv_status.setTextColor(Color.rgb(12, 94, 254));
                    layout_status.setOnClickListener(this);
                    break;
                case 2://submit for check
                    tv_save.setText(R.string.project_apply_modify);
                    tv_status.setText(R.string.project_status_applying);
                    break;
                case 3://unlock file ok
                    tv_save.setText(R.string.project_apply_modify);
                    tv_status.setText(R.string.project_status_downloadfile);
                    tv_status.setTextColor(Color.rgb(12, 94, 254));
                    layout_status.setOnClickListener(this);
                    break;
                case 4://upload unlock info
                    tv_save.setText("");
                    tv_status.setText(R.string.project_status_unlocking);
                    break;
                case 5://unlocked
                    tv_save.setText("");
                    tv_status.setText(R.string.project_status_unlocked);
                    break;
                case 6://modify apply
                    tv_save.setText("");
                    tv_status.setText(R.string.project_status_modifying);
                    break;
                case 7://modify pass
                    tv_save.setText(R.string.addproject_save);
                    tv_status.setText(R.string.project_status_tomodify);
                    break;
            }
        }

        project_name = (EditText) mView.findViewById(R.id.project_et_name);
        project_trader = (EditText) mView.findViewById(R.id.project_et_trader);
        machine_out_total = (TextView) mView.findViewById(R.id.project_machine_total_out);
        machine_in_total = (TextView) mView.findViewById(R.id.project_machine_total_in);
        machine_out8 = (EditText) mView.findViewById(R.id.project_et_machine_8);
        machine_out10 = (EditText) mView.findViewById(R.id.project_et_machine_10);
        machine_out12 = (EditText) mView.findViewById(R.id.project_et_machine_12);
        machine_out14 = (EditText) mView.findViewById(R.id.project_et_machine_14);
        machine_out16 = (EditText) mView.findViewById(R.id.project_et_machine_16);
        machine_out18 = (EditText) mView.findViewById(R.id.project_et_machine_18);
        machine_in1 = (EditText) mView.findViewById(R.id.project_et_machine_in1);
        machine_in2 = (EditText) mView.findViewById(R.id.project_et_machine_in2);
        machine_in3 = (EditText) mView.findViewById(R.id.project_et_machine_in3);
        machine_in4 = (EditText) mView.findViewById(R.id.project_et_machine_in4);
        machine_in5 = (EditText) mView.findViewById(R.id.project_et_machine_in5);
        machine_in6 = (EditText) mView.findViewById(R.id.project_et_machine_in6);

        layout_pcbcode = (RelativeLayout) mView.findViewById(R.id.project_device_code);
        layout_pcbcode.setOnClickListener(this);

        et_company.setEnabled(false);
        et_company.setTextColor(Color.BLACK);
        //load city list into spinner
        CitySpinnerAdapter cityAdapter = new CitySpinnerAdapter(context, cityList);
        spinner_city.setAdapter(cityAdapter);

        et_install_date = (TextView) mView.findViewById(R.id.project_et_install_date);
        et_debug_date = (TextView) mView.findViewById(R.id.project_et_debug_date);

        et_install_date.setOnClickListener(this);
        et_debug_date.setOnClickListener(this);

        iv_return.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        machine_out8.setOnFocusChangeListener(outMachineFocusChanged);
        machine_out10.setOnFocusChangeListener(outMachineFocusChanged);
        machine_out12.setOnFocusChangeListener(outMachineFocusChanged);
        machine_out14.setOnFocusChangeListener(outMachineFocusChanged);
        machine_out16.setOnFocusChangeListener(outMachineFocusChanged);
        machine_out18.setOnFocusChangeListener(outMachineFocusChanged);

        machine_in1.setOnFocusChangeListener(inMachineFocusChanged);
        machine_in2.setOnFocusChangeListener(inMachineFocusChanged);
        machine_in3.setOnFocusChangeListener(inMachineFocusChanged);
        machine_in4.setOnFocusChangeListener(inMachineFocusChanged);
        machine_in5.setOnFocusChangeListener(inMachineFocusChanged);
        machine_in6.setOnFocusChangeListener(inMachineFocusChanged);

        gv_verify_picture = (NoScrollbarGridView) mView.findViewById(R.id.project_verify_picture);
        gv_verify_picture.setAdapter(verifyGridAdapter);
        gv_verify_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Dialog photoDialog = new Dialog(context, R.style.PhotoDialog);//创建Dialog
                photoDialog.setContentView(R.layout.photo_viewer_dialog);//加载布局文件
                photoDialog.show();

                NetworkImageView net_img = (NetworkImageView) photoDialog.findViewById(R.id.network_photo);
                ImageView local_img = (ImageView) photoDialog.findViewById(R.id.local_photo);
                //加载图片
                ImageEntity imageEntity = verifyImageList.get(position);
                if (imageEntity.isLocal()) {
                    local_img.setImageBitmap(imageEntity.getBitmap());
                } else {
                    net_img.setImageUrl(imageEntity.getUrl(), imageLoader);
                }

                Button ok_btn = (Button) photoDialog.findViewById(R.id.photo_bt_enter);//确定按钮关闭Dialog
                ok_btn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        photoDialog.dismiss();
                    }
                });
            }
        });

        gv_install_picture = (NoScrollbarGridView) mView.findViewById(R.id.project_install_picture);
        gv_install_picture.setAdapter(gridAdapter);
        //添加图片控制
        gv_install_picture.setOnItemClickListener(myItemOnClickListener);

        if (operate.equals("detail")) {
            getProjectPictures();
            //if project status is applying, unlock file ready, unlocking, unlocked or modifying,
            //do not edit project info
            if (projectStatus == 2 || projectStatus == 3 || projectStatus == 4 || projectStatus == 5 || projectStatus == 6) {
                setUnEditable();
            }
        }

    }

    private void getProjectPictures() {
        boolean isNetConnected = CommonUtil.isNetworkAvailable(context);
        if (!isNetConnected) {// if no network connected,load local picture paths
            List<ProjectPicture> localPics = dbService.queryPictures("where projectid=? and pictype=?", project.getProjectId(), "0");
            Log.i(TAG, "dbPic:" + localPics.size());
            for (ProjectPicture dbPic : localPics) {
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
            return;
        }
        String getImgsUrl = Constants.REQUEST_URL + "project/piclist";
        JSONObject param = new JSONObject();
        try {
            param.put("projectid", project.getProjectId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostJsonArrayRequest request = new PostJsonArrayRequest(Request.Method.POST, getImgsUrl, param, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i(TAG, response.toString());
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String projectId = jsonObject.getString("projectid");
                        int pictype = jsonObject.getInt("pictype");
                        String picurl = jsonObject.getString("url");
                        if (pictype == 0) {
                            ImageEntity image = new ImageEntity();
                            image.setUrl(picurl);
                            image.setLocal(false);
                            imageList.add(image);
                        }

                        if (pictype == 1) {
                            ImageEntity image = new ImageEntity();
                            image.setUrl(picurl);
                            image.setLocal(false);
                            verifyImageList.add(image);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                verifyGridAdapter.notifyDataSetChanged();
                List<ProjectPicture> localPics = dbService.queryPictures("where projectid=? and pictype=?", project.getProjectId(), "0");
                Log.i(TAG, "dbPic:" + localPics.size());
                for (ProjectPicture dbPic : localPics) {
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, R.string.toast_project_install_pictures_fail, Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(request);
    }

    /**
     * get total number of outside device
     *
     * @return
     */
    private int calculateOutMachine() {
        int outTotal = 0;
        String out8_num = machine_out8.getText().toString();
        String out10_num = machine_out10.getText().toString();
        String out12_num = machine_out12.getText().toString();
        String out14_num = machine_out14.getText().toString();
        String out16_num = machine_out16.getText().toString();
        String out18_num = machine_out18.getText().toString();

        if (out8_num != null && !out8_num.isEmpty()) {
            outTotal += Integer.parseInt(out8_num);
        }
        if (out10_num != null && !out10_num.isEmpty()) {
            outTotal += Integer.parseInt(out10_num);
        }
        if (out12_num != null && !out12_num.isEmpty()) {
            outTotal += Integer.parseInt(out12_num);
        }
        if (out14_num != null && !out14_num.isEmpty()) {
            outTotal += Integer.parseInt(out14_num);
        }
        if (out16_num != null && !out16_num.isEmpty()) {
            outTotal += Integer.parseInt(out16_num);
        }
        if (out18_num != null && !out18_num.isEmpty()) {
            outTotal += Integer.parseInt(out18_num);
        }
        return outTotal;
    }

    /**
     * get total number of inside device
     *
     * @return
     */
    private int calculateInMachine() {
        int inTotal = 0;
        String in1_num = machine_in1.getText().toString();
        String in2_num = machine_in2.getText().toString();
        String in3_num = machine_in3.getText().toString();
        String in4_num = machine_in4.getText().toString();
        String in5_num = machine_in5.getText().toString();
        String in6_num = machine_in6.getText().toString();

        if (in1_num != null && !in1_num.isEmpty()) {
            inTotal += Integer.parseInt(in1_num);
        }
        if (in2_num != null && !in2_num.isEmpty()) {
            inTotal += Integer.parseInt(in2_num);
        }
        if (in3_num != null && !in3_num.isEmpty()) {
            inTotal += Integer.parseInt(in3_num);
        }
        if (in4_num != null && !in4_num.isEmpty()) {
            inTotal += Integer.parseInt(in4_num);
        }
        if (in5_num != null && !in5_num.isEmpty()) {
            inTotal += Integer.parseInt(in5_num);
        }
        if (in6_num != null && !in6_num.isEmpty()) {
            inTotal += Integer.parseInt(in6_num);
        }
        return inTotal;
    }

    @Override
    public void onClick(View v) {
        if (v == iv_return) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.detach(this).commit();
            getFragmentManager().popBackStack();

            CommonUtil.hideSoftKeyboard(v);
        }
        if (v == tv_save) {
            CommonUtil.hideSoftKeyboard(mView);
            outMacTotalNum = calculateOutMachine();
            inMacTotalNum = calculateInMachine();

            boolean isNetConnected = CommonUtil.isNetworkAvailable(context);

            if (isNetConnected) {
                if (operate.equals("add")) {
                    submitProject();
                } else {
                    if (projectStatus == 1 || projectStatus == 7) {
                        submitProject();
                    } else if (projectStatus == 2 || projectStatus == 3 || projectStatus == 4) {
                        applyModifyProject();
                    }
                }
            } else {//if no network connected,save project to local database
                if (operate.equals("detail")) {
                    projectid_db = project.getProjectId();
                }
                String projectname = project_name.getText().toString();
                String companyid = user.getCompanyid();
                City city = (City) spinner_city.getSelectedItem();
                String cityid = city == null ? "" : city.getCityId();
                String companyname = user.getCompanyname();
                String cityname = city == null ? "" : city.getCityName();
                String trader = project_trader.getText().toString();
                String install = et_install_date.getText().toString();
                String debug = et_debug_date.getText().toString();

                String w_1 = machine_out8.getText().toString();
                String w_2 = machine_out10.getText().toString();
                String w_3 = machine_out12.getText().toString();
                String w_4 = machine_out14.getText().toString();
                String w_5 = machine_out16.getText().toString();
                String w_6 = machine_out18.getText().toString();

                String n_1 = machine_in1.getText().toString();
                String n_2 = machine_in2.getText().toString();
                String n_3 = machine_in3.getText().toString();
                String n_4 = machine_in4.getText().toString();
                String n_5 = machine_in5.getText().toString();
                String n_6 = machine_in6.getText().toString();

                saveProjectToDb(projectid_db, projectname, companyid, companyname, cityid, cityname, trader, install, debug,
                        w_1, w_2, w_3, w_4, w_5, w_6, n_1, n_2, n_3, n_4, n_5, n_6, false);
                savePictureToDb();
            }
        }
        if (v == et_install_date) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            CommonUtil.hideSoftKeyboard(v);
            datetimePicker = new SelectDatetimePopupWindow(context, chooseInstallOnClick, onDateChanged, onTimeChanged);
            datetimePicker.showAtLocation((View) context.findViewById(R.id.layout_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        if (v == et_debug_date) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            CommonUtil.hideSoftKeyboard(v);
            datetimePicker = new SelectDatetimePopupWindow(context, chooseDebugOnClick, onDateChanged, onTimeChanged);
            datetimePicker.showAtLocation((View) context.findViewById(R.id.layout_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        if (v == layout_status) {
            if (CommonUtil.isNetworkAvailable(context)) {
                if (projectStatus == 3) {//if project status is unlock file ok,to download the unlock file and change project status
                    downloadUnlockFile();
                } else {//else if status is new, to apply unlock and change project status
                    applyUnlock();
                }
            } else {
                Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
            }

        }

        if (v == layout_pcbcode) {
            Fragment codeFragment = new PcbcodeListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("operate", operate);
            bundle.putString("projectid", projectid_db);
            bundle.putInt("container", container);
            if (operate.equals("detail")) {
                bundle.putString("projectid", project.getProjectId());
            }
            codeFragment.setArguments(bundle);
            if (container == 1) {
                getFragmentManager().beginTransaction().replace(R.id.framelayout_container, codeFragment).addToBackStack(null).commit();
            } else if (container == 2) {
                getFragmentManager().beginTransaction().replace(R.id.framelayout_container2, codeFragment).addToBackStack(null).commit();
            }
        }

    }

    /**
     * save new project info to remote server
     */
    private void submitProject() {
        //open gps if it is not opened yet
        if (!GPS.isOPenGPS(context)) {
            //提示用户打开GPS
            AlertDialog.Builder normalDia = new AlertDialog.Builder(context);
            normalDia.setTitle("提示");
            normalDia.setMessage("未开启GPS定位，是否打开GPS?");
            normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 转换到手机设置界面，用户设置GPS
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
                }
            });

            normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            normalDia.create().show();
        } else {
            String mLocation = HaierApplication.getLocation();
            if (mLocation.isEmpty() || "null".equals(mLocation) || mLocation.indexOf("E") >= 0) {
                Toast.makeText(context, "获取地理位置失败，请检查网络是否可用!", Toast.LENGTH_SHORT).show();
            } else {
                final ProgressDialog pd = new ProgressDialog(context);
                pd.setMessage("正在保存...");
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                String url;
                if (operate.equals("detail") && project.getIsupload()) {// is modifying
                    url = Constants.REQUEST_URL + "project/modify";
                } else {//new create
                    url = Constants.REQUEST_URL + "project/upload";
                }
                JSONObject param = new JSONObject();
                final String projectname = project_name.getText().toString();
                final String companyid = user.getCompanyid();
                City city = (City) spinner_city.getSelectedItem();
                final String cityid = city == null ? "" : city.getCityId();
                final String companyname = user.getCompanyname();
                final String cityname = city == null ? "" : city.getCityName();
                final String trader = project_trader.getText().toString();
                final String install = et_install_date.getText().toString();
                final String debug = et_debug_date.getText().toString();

                final String w_1 = machine_out8.getText().toString();
                final String w_2 = machine_out10.getText().toString();
                final String w_3 = machine_out12.getText().toString();
                final String w_4 = machine_out14.getText().toString();
                final String w_5 = machine_out16.getText().toString();
                final String w_6 = machine_out18.getText().toString();

                final String n_1 = machine_in1.getText().toString();
                final String n_2 = machine_in2.getText().toString();
                final String n_3 = machine_in3.getText().toString();
                final String n_4 = machine_in4.getText().toString();
                final String n_5 = machine_in5.getText().toString();
                final String n_6 = machine_in6.getText().toString();

                if (!projectname.isEmpty() && !companyid.isEmpty() && !cityid.isEmpty() && !trader.isEmpty()
                        && !install.isEmpty() && !debug.isEmpty()) {
                    try {
                        if (operate.equals("detail")) {
                            param.put("projectid", project.getProjectId());
                        }
                        if (projectStatus == 7) {
                            param.put("status", "1");
                        } else {
                            param.put("status", String.valueOf(projectStatus));
                        }
                        param.put("name", projectname);
                        param.put("companyid", companyid);
                        param.put("cityid", cityid);
                        param.put("trader", trader);
                        param.put("uid", user.getUid());
                        param.put("install", install);
                        param.put("debugging", debug);

                        param.put("m_num", String.valueOf(outMacTotalNum));
                        param.put("w_1", w_1.isEmpty() ? "0" : w_1);
                        param.put("w_2", w_2.isEmpty() ? "0" : w_2);
                        param.put("w_3", w_3.isEmpty() ? "0" : w_3);
                        param.put("w_4", w_4.isEmpty() ? "0" : w_4);
                        param.put("w_5", w_5.isEmpty() ? "0" : w_5);
                        param.put("w_6", w_6.isEmpty() ? "0" : w_6);

                        param.put("n_1", n_1.isEmpty() ? "0" : n_1);
                        param.put("n_2", n_2.isEmpty() ? "0" : n_2);
                        param.put("n_3", n_3.isEmpty() ? "0" : n_3);
                        param.put("n_4", n_4.isEmpty() ? "0" : n_4);
                        param.put("n_5", n_5.isEmpty() ? "0" : n_5);
                        param.put("n_6", n_6.isEmpty() ? "0" : n_6);

                        param.put("gps", HaierApplication.getLocation());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "param=" + param.toString());
                    PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(TAG, response.toString());
                            boolean isupload = false;
                            if (operate.equals("detail")) {
                                projectid_db = project.getProjectId();
                            }
                            try {
                                int errorcode = response.getInt("errorcode");
                                if (errorcode == 0) {
                                    isupload = true;
                                    dbService.deleteProjectById(projectid_db);
                                    List<Pcbcode> pcbList = dbService.queryPcbcode("where projectid=? and isupload=?", projectid_db, false ? 1 : 0);
                                    Log.i("", "projectid=" + projectid_db + ",pcblist=" + pcbList.size());
                                    projectid_db = response.getString("projectid");
                                    int toastText;
                                    if (operate.equals("detail") && project.getIsupload()) {
                                        toastText = R.string.toast_project_modify_success;
                                    } else {
                                        toastText = R.string.toast_project_add_success;
                                    }
                                    Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                                    operate = "detail";
                                    project = new Project();
                                    project.setProjectId(projectid_db);
                                    project.setIsupload(true);
                                    if (pcbList.size() > 0) {
                                        uploadPcbcode(projectid_db, pcbList);
                                    }
                                    //上传图片
                                    if (localPictures.size() > 0) {
                                        uploadPicture(projectid_db);
                                    }
                                } else {
                                    int toastText;
                                    if (operate.equals("add")) {
                                        toastText = R.string.toast_project_add_fail;
                                    } else {
                                        toastText = R.string.toast_project_modify_fail;
                                    }
                                    Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                pd.dismiss();
                                saveProjectToDb(projectid_db, projectname, companyid, companyname, cityid, cityname, trader, install, debug,
                                        w_1, w_2, w_3, w_4, w_5, w_6, n_1, n_2, n_3, n_4, n_5, n_6, isupload);
                                if (!isupload) {
                                    savePictureToDb();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pd.dismiss();
                            int toastText;
                            if (operate.equals("add")) {
                                toastText = R.string.toast_project_add_fail;
                            } else {
                                toastText = R.string.toast_project_modify_fail;
                            }
                            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();

                            if (operate.equals("detail")) {
                                projectid_db = project.getProjectId();
                            }
                            saveProjectToDb(projectid_db, projectname, companyid, companyname, cityid, cityname, trader, install, debug,
                                    w_1, w_2, w_3, w_4, w_5, w_6, n_1, n_2, n_3, n_4, n_5, n_6, false);
                            savePictureToDb();
                        }
                    });
                    mQueue.add(request);
                } else {
                    pd.dismiss();
                    Toast.makeText(context, R.string.toast_project_add_null, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * save project to local SQLite database
     *
     * @param projectId
     * @param projectname
     * @param companyid
     * @param companyname
     * @param cityid
     * @param cityname
     * @param trader
     * @param install
     * @param debug
     * @param w_1
     * @param w_2
     * @param w_3
     * @param w_4
     * @param w_5
     * @param w_6
     * @param n_1
     * @param n_2
     * @param n_3
     * @param n_4
     * @param n_5
     * @param n_6
     * @param isupload
     */
    private void saveProjectToDb(String projectId, String projectname, String companyid, String companyname, String cityid,
                                 String cityname, String trader, String install, String debug, String w_1, String w_2,
                                 String w_3, String w_4, String w_5, String w_6, String n_1, String n_2, String n_3,
                                 String n_4, String n_5, String n_6, boolean isupload) {
        Project project_db = new Project();
        project_db.setProjectId(projectId);
        project_db.setUserid(user.getUid());
        project_db.setProjectName(projectname);
        project_db.setCompanyId(companyid);
        project_db.setCompanyName(companyname);
        project_db.setCityId(cityid);
        project_db.setCityName(cityname);
        project_db.setTrader(trader);
        project_db.setInstallDate(install);
        project_db.setDebugDate(debug);
        project_db.setStatus(String.valueOf(projectStatus));
        project_db.setWNumber(String.valueOf(outMacTotalNum));
        project_db.setWNumber_1(w_1.isEmpty() ? "0" : w_1);
        project_db.setWNumber_2(w_2.isEmpty() ? "0" : w_2);
        project_db.setWNumber_3(w_3.isEmpty() ? "0" : w_3);
        project_db.setWNumber_4(w_4.isEmpty() ? "0" : w_4);
        project_db.setWNumber_5(w_5.isEmpty() ? "0" : w_5);
        project_db.setWNumber_6(w_6.isEmpty() ? "0" : w_6);
        project_db.setNNumber(String.valueOf(inMacTotalNum));
        project_db.setNNumber_1(n_1.isEmpty() ? "0" : n_1);
        project_db.setNNumber_2(n_2.isEmpty() ? "0" : n_2);
        project_db.setNNumber_3(n_3.isEmpty() ? "0" : n_3);
        project_db.setNNumber_4(n_4.isEmpty() ? "0" : n_4);
        project_db.setNNumber_5(n_5.isEmpty() ? "0" : n_5);
        project_db.setNNumber_6(n_6.isEmpty() ? "0" : n_6);
        project_db.setIsupload(isupload);
        dbService.saveProject(project_db);
    }

    /**
     * apply to modify project info
     */
    private void applyModifyProject() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("申请修改中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String url = Constants.REQUEST_URL + "project/reqprj";
        JSONObject param = new JSONObject();
        try {
            param.put("uid", user.getUid());
            param.put("projectid", project.getProjectId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int errorcode = 1;
                    try {
                        errorcode = response.getInt("errorcode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorcode == 0) {
                        Toast.makeText(context, R.string.toast_apply_modify_success, Toast.LENGTH_SHORT).show();
                        tv_status.setText(R.string.project_status_modifying);

                        project.setStatus("6");
                        layout_status.setEnabled(false);
                        Project projectdb = dbService.loadProject(project.getProjectId());
                        projectdb.setStatus("6");
                        dbService.saveProject(projectdb);
                    } else {
                        Toast.makeText(context, R.string.toast_apply_modify_fail, Toast.LENGTH_SHORT).show();
                    }
                } finally {
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(context, R.string.toast_apply_modify_fail, Toast.LENGTH_SHORT).show();
            }
        });

        mQueue.add(request);
    }

    /**
     * upload unlock info
     */
    private void applyUnlock() {
        //check uploaded pcb codes and pictures num
        //1 uploaded pcb codes must not be empty
        List<Pcbcode> pcbListDb = dbService.queryPcbcode("where projectid=? and isupload=?", project.getProjectId(), 1);
        if (pcbListDb.size() == 0) {
            Toast.makeText(context, R.string.toast_project_pcb_null, Toast.LENGTH_SHORT).show();
        } else {
            //2 unsubmited pictures is null
            List<ProjectPicture> pictureList = dbService.queryPictures("where projectid=? and pictype=?", project.getProjectId(), "0");
            if (pictureList != null && pictureList.size() > 0) {
                Toast.makeText(context, "还有未上传的安装图片", Toast.LENGTH_SHORT).show();
            } else {
                //3 number of pictures>=5 and <=20
                String imgurl = Constants.REQUEST_URL + "project/piclist";
                JSONObject imgparam = new JSONObject();
                try {
                    imgparam.put("projectid", project.getProjectId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PostJsonArrayRequest imgrequest = new PostJsonArrayRequest(Request.Method.POST, imgurl, imgparam, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        int count = 0;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                if (obj.getInt("pictype") == 0) {
                                    count++;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (count < Constants.INSTALL_PICTURE_MIN_NUMBER) {
                            Toast.makeText(context, R.string.toast_project_pictures_limit_min, Toast.LENGTH_SHORT).show();
                        } else if (count > Constants.INSTALL_PICTURE_MAX_NUMBER) {
                            Toast.makeText(context, R.string.toast_project_pictures_limit, Toast.LENGTH_SHORT).show();
                        } else {
                            applyUnlockReq();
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
        }
    }

    /**
     * apply to unlock
     */
    private void applyUnlockReq() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("申请解锁中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String url = Constants.REQUEST_URL + "project/reqlock";
        JSONObject param = new JSONObject();
        try {
            param.put("uid", user.getUid());
            param.put("projectid", project.getProjectId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int errorcode = 1;
                    try {
                        errorcode = response.getInt("errorcode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorcode == 0) {
                        Toast.makeText(context, R.string.toast_apply_unlock_success, Toast.LENGTH_SHORT).show();
                        tv_status.setText(R.string.project_status_applying);

                        project.setStatus("2");
                        projectStatus = 2;
                        gridAddFlag = false;
                        tv_save.setText(R.string.project_apply_modify);
                        setUnEditable();
                        layout_status.setEnabled(false);
                        Project projectdb = dbService.loadProject(project.getProjectId());
                        projectdb.setStatus("2");
                        dbService.saveProject(projectdb);
                    } else {
                        Toast.makeText(context, R.string.toast_apply_unlock_fail, Toast.LENGTH_SHORT).show();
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
     * confirm received unlock file
     */
    private void downloadUnlockFile() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在下载解锁文件...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        final String projectId = project.getProjectId();
        String url = Constants.REQUEST_URL + "project/downlock";
        JSONObject param = new JSONObject();
        try {
            param.put("uid", user.getUid());
            param.put("projectid", projectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int errorcode = 1;
                    try {
                        errorcode = response.getInt("errorcode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorcode == 0) {
                        tv_status.setText(R.string.project_status_unlocking);
                        Toast.makeText(context, R.string.toast_download_unlockfile_success, Toast.LENGTH_SHORT).show();

                        project.setStatus("4");
                        layout_status.setEnabled(false);
                        Project projectdb = dbService.loadProject(projectId);
                        projectdb.setStatus("4");
                        dbService.saveProject(projectdb);
                    } else {
                        Toast.makeText(context, R.string.toast_download_unlockfile_fail, Toast.LENGTH_SHORT).show();
                    }
                } finally {
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(context, R.string.toast_download_unlockfile_fail, Toast.LENGTH_SHORT).show();
            }
        });

        mQueue.add(request);
    }

    /**
     * Init project detail.
     */
    private void initProjectDetail() {

        project_name.setText(project.getProjectName());
        project_trader.setText(project.getTrader());
        CommonUtil.setCitySpinnerItemSelectedByValue(spinner_city, project.getCityName());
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
        outMacTotalNum = calculateOutMachine();
        inMacTotalNum = calculateInMachine();

    }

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
        }
    }

    /**
     * take photo
     */
    private void takePhoto() {
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        picname = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        Log.i(TAG, "picname=" + picname);
        File file = new File(Constants.IMG_SAVE_PATH, picname);
        path = file.getPath();
        Log.i(TAG, "path=" + path);
        Uri imageUri = Uri.fromFile(file);
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        getParentFragment().startActivityForResult(photoIntent, CAMERA_REQUEST_CODE);
    }

    /**
     * pick picture from gallery
     */
    private void pickPicture() {
        Intent pickPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getParentFragment().startActivityForResult(pickPic, IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "resultCode=" + resultCode);
        if (resultCode == context.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    ImageEntity image = null;
                    try {
                        image = new ImageEntity();
                        image.setName(picname);
                        image.setPath(path);

                        int degree = BitmapSource.readPictureDegree(path);
                        Bitmap bitmap = BitmapSource.revitionImageSize(path);
                        bitmap = BitmapSource.rotateImageView(degree, bitmap);
                        image.setBitmap(bitmap);
                        image.setLocal(true);

                        imageList.add(image);
                        localPictures.add(image);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    gridAdapter.notifyDataSetChanged();
                    //通知图库更新
                    Intent sendIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(Constants.IMG_SAVE_PATH, picname));
                    sendIntent.setData(uri);
                    context.sendBroadcast(sendIntent);
                    break;
                case IMAGE_REQUEST_CODE:
                    Uri selectedImage = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = context.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    String picturePath = c.getString(columnIndex);
                    Log.i(TAG, "picturePath=" + picturePath);

                    c.close();
                    try {
                        Bitmap bitmap = BitmapSource.revitionImageSize(picturePath);//压缩图片
                        int degree = BitmapSource.readPictureDegree(picturePath);
                        bitmap = BitmapSource.rotateImageView(degree, bitmap);//旋转图片
                        ImageEntity imageGallery = new ImageEntity();
                        String filename = new File(picturePath).getName();
                        imageGallery.setName(filename);
                        imageGallery.setPath(picturePath);
                        imageGallery.setBitmap(bitmap);
                        imageGallery.setLocal(true);
                        imageList.add(imageGallery);
                        localPictures.add(imageGallery);
                        gridAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * save pictures to local database
     */
    private void savePictureToDb() {
        for (ImageEntity image : localPictures) {
            ProjectPicture picture = new ProjectPicture();
            picture.setProjectid(projectid_db);
            picture.setPictype(0);//0 安装图片
            picture.setPicpath(image.getPath());
            picture.setId(image.getId());
            Long picId = dbService.savePicture(picture);
            image.setId(picId);
        }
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

    /**
     * upload picture to remotely server
     *
     * @param projectid
     */
    private void uploadPicture(String projectid) {
        for (final ImageEntity image : localPictures) {
            final ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage("图片上传中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            if (image.getId() != null) {
                ProjectPicture pic = dbService.loadPicture(image.getId());
                pic.setProjectid(projectid);
                dbService.savePicture(pic);
            }
            String url = Constants.REQUEST_URL + "project/uploadpic";
            MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(TAG, "### upload response : " + response.toString());
                    try {
                        int errorcode = response.getInt("errorcode");
                        if (errorcode == 0) {
                            String url = response.getString("url");
                            String postPicInfoUrl = Constants.REQUEST_URL + "project/picinfo";
                            JSONObject param = new JSONObject();
                            param.put("uid", user.getUid());
                            param.put("projectid", projectid);
                            param.put("pictype", 0);
                            param.put("url", url);

                            PostJsonObjectRequest picRequest = new PostJsonObjectRequest(Request.Method.POST, postPicInfoUrl, param, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        int error = response.getInt("errorcode");
                                        if (error == 0) {
                                            Toast.makeText(context, R.string.toast_project_pic_upload_success, Toast.LENGTH_SHORT).show();
                                            localPictures.remove(image);
                                            if (image.getId() != null) {
                                                dbService.deletePictureById(image.getId());
                                            }
                                        } else {
                                            Toast.makeText(context, R.string.toast_project_pic_upload_error, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, R.string.toast_project_pic_upload_error, Toast.LENGTH_SHORT).show();
                                    } finally {
                                        pd.dismiss();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    pd.dismiss();
                                    Toast.makeText(context, R.string.toast_project_pic_upload_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                            mQueue.add(picRequest);
                        } else {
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
            mQueue.add(multipartRequest);
        }
    }

    /**
     * compress bitmap to bytes, lowering JPEG quality until it is at most about 30kb or quality reaches 10
     *
     * @param bitmap
     * @return
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 30 && options > 10) {
            baos.reset();
            options -= 10;
            System.out.println("bitmap compress option=" + options);
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        return baos.toByteArray();
    }


    /**
     * upload pcbcode to remote with url
     *
     * @param projectId
     * @param pcbcodeList
     */
    private void uploadPcbcode(String projectId, List<Pcbcode> pcbcodeList) {
        String url = Constants.REQUEST_URL + "project/codeinfo";
        for (final Pcbcode pcbcode : pcbcodeList) {
            JSONObject param = new JSONObject();
            try {
                param.put("uid", user.getUid());
                param.put("projectid", projectId);
                param.put("status", pcbcode.getStatus());
                param.put("code", pcbcode.getCode());
                param.put("url", "");
                param.put("protime", pcbcode.getProtime());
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
                    }
                    if (errorcode == 0) {
                        Toast.makeText(context, "二维码上传成功", Toast.LENGTH_SHORT).show();
                        pcbcode.setIsupload(true);
                        pcbcode.setProjectid(projectId);
                        dbService.savePcbcode(pcbcode);
                    } else {
                        Toast.makeText(context, "二维码上传失败", Toast.LENGTH_SHORT).show();
                        pcbcode.setProjectid(projectId);
                        dbService.savePcbcode(pcbcode);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, "二维码上传失败", Toast.LENGTH_SHORT).show();
                    pcbcode.setProjectid(projectId);
                    dbService.savePcbcode(pcbcode);
                }
            });
            mQueue.add(request);
        }
    }

    /**
     * set project info edittext unable to edit
     */
    private void setUnEditable() {
        project_name.setEnabled(false);
        project_name.setTextColor(Color.BLACK);
        project_trader.setEnabled(false);
        project_trader.setTextColor(Color.BLACK);
        spinner_city.setEnabled(false);
        et_install_date.setEnabled(false);
        et_debug_date.setEnabled(false);

        machine_out8.setEnabled(false);
        machine_out8.setTextColor(Color.BLACK);
        machine_out10.setEnabled(false);
        machine_out10.setTextColor(Color.BLACK);
        machine_out12.setEnabled(false);
        machine_out12.setTextColor(Color.BLACK);
        machine_out14.setEnabled(false);
        machine_out14.setTextColor(Color.BLACK);
        machine_out16.setEnabled(false);
        machine_out16.setTextColor(Color.BLACK);
        machine_out18.setEnabled(false);
        machine_out18.setTextColor(Color.BLACK);

        machine_in1.setEnabled(false);
        machine_in1.setTextColor(Color.BLACK);
        machine_in2.setEnabled(false);
        machine_in2.setTextColor(Color.BLACK);
        machine_in3.setEnabled(false);
        machine_in3.setTextColor(Color.BLACK);
        machine_in4.setEnabled(false);
        machine_in4.setTextColor(Color.BLACK);
        machine_in5.setEnabled(false);
        machine_in5.setTextColor(Color.BLACK);
        machine_in6.setEnabled(false);
        machine_in6.setTextColor(Color.BLACK);
    }
}
