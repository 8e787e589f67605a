/*
 * Shows a scanned board code's production date and lock status, and lets the user unlock it
 * permanently or for a trial period, open its project's detail screen, or start a board
 * replacement. A scan is launched through the parent fragment with request code 1.
 * onActivityResult then fills the labels and loads the matching Pcbcode into pcbcode, which the
 * unlock, project and replace buttons all read. An unlock runs in UnlockThread, which reports a
 * result code to handler; on code 1000 the handler writes the new status into the Pcbcode record
 * and into any PcbChange record with the same code. The container argument picks which of two
 * frame layouts receives the next fragment.
 */
package com.alsaza.haierkongtiao.project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaza.haierkongtiao.CaptureActivity;
import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.spareparts.PcbChangeDetailFragment;
import com.alsaza.haierkongtiao.unlock.UnlockThread;
import com.alsaza.haierkongtiao.util.ActionSheet;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkt.R;

public class PcbScanFragment extends Fragment implements View.OnClickListener {

	private ImageView iv_return,iv_scan;
	private TextView tv_machine_no,tv_prodate,tv_status;
	private LinearLayout layout_unlock,layout_project,layout_change;
	/**
	 * Index 0 is shown for status "0", index 1 for a permanent unlock, and index 2 for a trial
	 * unlock, with the trial day count appended in onActivityResult.
	 */
	private static String[] statusStr={"未解锁","已解锁  永久解锁","已解锁  试用解锁"};
	private Pcbcode pcbcode=null;
	/**
	 * 0 means permanent and 1 means trial. The handler reads this field and trialDay when the
	 * thread's result arrives, so both must still hold the values sent to UnlockThread.
	 */
	private int unlockType = 0;
	private int trialDay=0;
	private Intent unlockIntent=null;
	private DbService dbService;
	private FragmentActivity context;
	private View mView;
	/**
	 * Selects the target layout for pushed fragments: 1 is framelayout_container and 2 is
	 * framelayout_container2.
	 */
	private int container=1;
	/**
	 * Read from the "loginUser" preferences. Only 0 gets the unlock and replace actions and the
	 * full project detail screen.
	 */
	private int usertype=0;
	public ProgressDialog unlockDialog;
	/**
	 * Copied from the "isChange" argument and passed unchanged to every UnlockThread.
	 */
	private int isBeiJan=0;
	/**
	 * These come from the last scan result and are forwarded to UnlockThread with each unlock.
	 */
	private String pyear,pmonth,pdate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		dbService=DbService.getInstance(context.getApplicationContext());
		SharedPreferences preferences=context.getSharedPreferences("loginUser", Activity.MODE_PRIVATE);
		// A missing key counts as 0, which gives the user the unlock and replace actions.
		usertype=preferences.getInt("usertype", 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A missing or zero argument becomes 1. For example, 2 stays 2, while an absent bundle key
		// reads as 0 and becomes 1.
		this.container=getArguments().getInt("container")==0?1:getArguments().getInt("container");
		this.isBeiJan=getArguments().getInt("isChange");
		// The inflated view is kept across calls. It is removed from its old parent below, because
		// Android refuses to add a view that already has a parent.
		if(mView==null){
			mView=inflater.inflate(R.layout.fragment_pcbcode_scan, null);
		}
		ViewGroup parent = (ViewGroup) mView.getParent();  
		  
	    if (parent != null) {  
	  
	        parent.removeView(mView);  
	  
	    }
		initView();
		return mView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(){
		iv_return=(ImageView)mView.findViewById(R.id.pcbscan_return);
		iv_scan=(ImageView)mView.findViewById(R.id.pcbcode_scan);
		tv_machine_no=(TextView)mView.findViewById(R.id.pcb_machine_no);
		tv_prodate=(TextView)mView.findViewById(R.id.pcb_prodate);
		tv_status=(TextView)mView.findViewById(R.id.pcb_status);
		layout_unlock=(LinearLayout)mView.findViewById(R.id.layout_pcb_unlock);
		layout_project=(LinearLayout)mView.findViewById(R.id.layout_pcb_look);
		layout_change=(LinearLayout)mView.findViewById(R.id.layout_pcb_change);
		iv_return.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		layout_project.setOnClickListener(this);
		// Users of other types have both actions hidden and get no listener, so their unlock and
		// replace branches in onClick cannot run.
		if(usertype==0){
			layout_unlock.setVisibility(View.VISIBLE);
			layout_change.setVisibility(View.VISIBLE);
			layout_unlock.setOnClickListener(this);
			layout_change.setOnClickListener(this);
		}else {
			layout_unlock.setVisibility(View.GONE);
			layout_change.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onClick(View v) {
		// Detaches this fragment and then pops the back stack to return to the previous screen.
		if (v == iv_return) {
			FragmentTransaction transaction=getFragmentManager().beginTransaction();
			transaction.detach(this).commit();
			getFragmentManager().popBackStack();
		}else if(v==iv_scan){
			Intent intent=new Intent(context,CaptureActivity.class);
			// The result goes to the parent fragment's onActivityResult. This fragment's
			// onActivityResult handles it only if the parent passes it along, and it matches on
			// request code 1.
			getParentFragment().startActivityForResult(intent, 1);
		}else if(v==layout_unlock){
			// An empty machine number label means nothing has been scanned yet.
			if(tv_machine_no.getText().toString().isEmpty()){
				Toast.makeText(context, "请先扫描二维码", Toast.LENGTH_SHORT).show();
			}else {
				if(pcbcode==null){
					Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
				}else{
					String projectid=dbService.loadPcbcode(pcbcode.getCode()).getProjectid();
					Project project=dbService.loadProject(projectid);
					if (project==null) {
						Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
					}else{
						System.out.println("------>stu:"+project.getStatus());
						// Unlocking is allowed only when the project's status is "4" or "5".
						if(!project.getStatus().equals("4")&&!project.getStatus().equals("5")){
							Toast.makeText(context, "工程未允许解锁", Toast.LENGTH_SHORT).show();
							System.out.println("------>1");
						}else{
							boolean isTrialUnlock=false;
							// A trial-unlocked board may be unlocked again. For example, status
							// "1" with unlock type 1 reaches the action sheet, while status "1"
							// with unlock type null or 0 falls through to the "already permanently
							// unlocked" toast.
							if (pcbcode.getUnlockType()!=null&&pcbcode.getUnlockType()==1&&pcbcode.getStatus().equals("1")) {
								isTrialUnlock=true;
							}
							if(pcbcode.getStatus().equals("0")||isTrialUnlock){
								// The theme is set before the builder runs so that the action
								// sheet picks up this style.
								context.setTheme(R.style.ActionSheetStyleIOS7);
								ActionSheet.createBuilder(context, context.getSupportFragmentManager())
									.setCancelableOnTouchOutside(true).setCancelButtonTitle("取消")
									.setOtherButtonTitles("永久解锁", "试用解锁")
									.setListener(new ActionSheet.ActionSheetListener() {
										
										@Override
										public void onOtherButtonClick(ActionSheet actionSheet, int index) {
											switch (index) {
											case 0:
												unlockType=0;
												trialDay=0;
												unlockIntent=new Intent();
												String code=pcbcode.getCode();
												
												// Only the last four characters of the code go out
												// as the scan code, so "…A1B2" sends "A1B2". The
												// full code is passed to UnlockThread as a separate
												// argument.
												unlockIntent.putExtra("scan_code", code.substring(code.length()-4));
												unlockIntent.putExtra("unlock_type", 0);
												unlockIntent.setAction("com.alsaza.haierkongtiao.unlock");
                                                System.out.println("----oncli"+pyear);
												UnlockThread unlock=new UnlockThread(handler,code.substring(code.length()-4),unlockType,trialDay,code,pyear,pmonth,pdate,isBeiJan);
												unlock.startUnlock();
												
												// The dialog stays up until handleMessage dismisses
												// it, whatever result code comes back.
												unlockDialog = new ProgressDialog(context);
											    unlockDialog.setMessage("正在解锁...");
											    unlockDialog.setCanceledOnTouchOutside(false);
											    unlockDialog.show();
												
												break;
											case 1:
												AlertDialog.Builder builder=new AlertDialog.Builder(context);
												builder.setTitle("试用天数");
												final View dialogView=LayoutInflater.from(context).inflate(R.layout.trial_unlock_dialog, null);
												builder.setView(dialogView);
												builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														EditText editText=(EditText)dialogView.findViewById(R.id.et_trial_day);
														CommonUtil.hideSoftKeyboard(dialogView);
														String dayStr=editText.getText().toString();
														if (dayStr.isEmpty()) {
															Toast.makeText(context, "请输入试用天数", Toast.LENGTH_SHORT).show();
														}else{
															// Accepted values are 1 to 365. For example, "30"
															// starts a 30-day trial, while "0" or "400" only
															// shows the range toast and starts no unlock.
															trialDay=Integer.parseInt(dayStr);
															if(trialDay==0||trialDay>365){
																Toast.makeText(context, "试用天数1~365", Toast.LENGTH_SHORT).show();
															}else{
																unlockType=1;
																unlockIntent=new Intent();
																String code=pcbcode.getCode();
																
																
																unlockIntent.putExtra("scan_code", code.substring(code.length()-4));
																unlockIntent.putExtra("unlock_type", 1);
																unlockIntent.putExtra("unlockDay", trialDay);
																unlockIntent.setAction("com.alsaza.haierkongtiao.unlock");
																
																System.out.println("----oncli"+pyear);
																UnlockThread unlock=new UnlockThread(handler,code.substring(code.length()-4),unlockType,trialDay,code,pyear,pmonth,pdate,isBeiJan);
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
										
										@Override
										public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
										}
									})
									.show();
							}else{
								Toast.makeText(context, "已永久解锁", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		}else if (v==layout_project) {
			// Both this button and the replace button need a scanned code that is linked to a
			// project.
			if(pcbcode==null||pcbcode.getProjectid()==null){
				Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
			}else{
				Project project=dbService.loadProject(pcbcode.getProjectid());
				if(project==null){
					Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
					return;
				}
				Fragment fragment;
				// User type 0 gets the editable detail screen, and any other type gets the JL
				// variant.
				if(usertype==0){
					fragment=new ProjectDetailFragment();
				}else {
					fragment=new ProjectDetailFragmentForJL();
				}
		     	Bundle bundle=new Bundle();
		    	bundle.putString("operate", "detail");
		    	bundle.putSerializable("project", project);
		    	bundle.putInt("container", container);
		    	fragment.setArguments(bundle);
		    	// Only containers 1 and 2 are handled; any other value pushes nothing.
		    	if(container==1){
		    		getFragmentManager().beginTransaction().
		        	replace(R.id.framelayout_container, fragment).addToBackStack(null).commit();
		    	}else if(container==2) {
		    		getFragmentManager().beginTransaction().
		        	replace(R.id.framelayout_container2, fragment).addToBackStack(null).commit();
				}
			}
		}else if (v==layout_change) {
			if(pcbcode==null||pcbcode.getProjectid()==null){
				Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
			}else {
				Fragment fragment=new PcbChangeDetailFragment();
				Bundle bundle=new Bundle();
				// "add" mode opens the replacement form, carrying the old board's code and
				// production time.
				bundle.putString("operate", "add");
				bundle.putString("oldcode", pcbcode.getCode());
				bundle.putString("oldprotime", pcbcode.getProtime());
				Project project=dbService.loadProject(pcbcode.getProjectid());
				bundle.putSerializable("project", project);
		    	bundle.putInt("container", container);
		    	fragment.setArguments(bundle);
		    	if(container==1){
		    		getFragmentManager().beginTransaction().
		        	replace(R.id.framelayout_container, fragment).addToBackStack(null).commit();
		    	}else if(container==2) {
		    		getFragmentManager().beginTransaction().
		        	replace(R.id.framelayout_container2, fragment).addToBackStack(null).commit();
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful scans from the capture request reach this code. Cancelled scans leave
		// the previous values in place.
		if(resultCode==Activity.RESULT_OK&&requestCode==1){
			Bundle bundle=data.getExtras();
			String code=bundle.getString("pcbcode");
			String date=bundle.getString("pcbdate");
            pyear=bundle.getString("pyear");
            System.out.println("----year"+pyear);
            pmonth=bundle.getString("pmonth");
            pdate=bundle.getString("pdate");
			System.out.println("onActivityResult:"+code);
			tv_machine_no.setText(code);
			tv_prodate.setText(date);
			// Each scan replaces pcbcode. A null result disables the unlock, project and replace
			// actions until a known code is scanned.
			pcbcode=dbService.loadPcbcode(code);
			if(pcbcode!=null){
				// Only "0" and "1" are mapped to text. Any other status leaves the status label as
				// it was.
				int status=Integer.parseInt(pcbcode.getStatus());
				if(status==0){
					tv_status.setText(statusStr[0]);
				}else if(status==1){
					// No unlock type is taken as permanent, as the unlock button takes it.
					Integer pcb_unlocktype=pcbcode.getUnlockType();
					if (pcb_unlocktype==null||pcb_unlocktype==0) {
						tv_status.setText(statusStr[1]);
					}else if(pcb_unlocktype==1){
						// For example, a trial of 30 days shows statusStr[2] followed by "30天".
						tv_status.setText(statusStr[2]+pcbcode.getTryday()+"天");
					}
				}
			}else{
				Toast.makeText(context, "未查询到工程信息", Toast.LENGTH_SHORT).show();
System.out.println("-----------PcbScanFragment");
			}
		}
	}

	/**
	 * The handler is created on the thread that builds the fragment, so handleMessage runs there
	 * and may touch the views and dialog. UnlockThread only posts result codes to it.
	 */
	@SuppressLint("HandlerLeak")
private Handler handler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		unlockDialog.dismiss();
    		switch (msg.what) {
			case 1000:
				Toast.makeText(context, "解锁成功", Toast.LENGTH_SHORT).show();
				if (unlockType==0) {
					tv_status.setText("已解锁 永久解锁");
				}else if(unlockType==1) {
					tv_status.setText("已解锁 试用解锁"+trialDay+"天");
				}
				// The local record is updated only after success, so a later scan of the same code
				// shows the new status.
				pcbcode.setStatus("1");
				pcbcode.setUnlockType(unlockType);
				pcbcode.setTryday(trialDay);
				dbService.savePcbcode(pcbcode);
				//同时修改pcbchange的解锁类型
				PcbChange pcbChange= dbService.loadPcbChange(pcbcode.getCode());
				if(pcbChange!=null){
					//0表示永久，1表示试用，+2
					pcbChange.setUnlocktype(unlockType+2);
					pcbChange.setTrialday(trialDay);
					// The upload flag is cleared on the PcbChange record each time an unlock
					// succeeds.
					pcbChange.setIsunlockupload(false);
					dbService.savePcbChange(pcbChange);
				}
				break;
			// Codes 1001 to 1010 only show a toast and leave the stored records untouched; any
			// other code just dismisses the dialog.
			case 1001:
				Toast.makeText(context, "查询命令返回不正确", Toast.LENGTH_SHORT).show();
				break;
			case 1002:
				Toast.makeText(context, "查询和扫描的机器码不一致", Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				Toast.makeText(context, "已永久解锁，不能再解锁", Toast.LENGTH_SHORT).show();
				break;
			case 1010:
				Toast.makeText(context, "通信异常，解锁失败", Toast.LENGTH_SHORT).show();
				break;
			}
    	};
    	
    	
    };
}
