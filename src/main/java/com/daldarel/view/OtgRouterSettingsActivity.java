/*
 * Shows a router WAN setup screen in static-IP or PPPoE mode, chosen by the "Static_ppoe" intent
 * extra. It reads the router's current WAN settings over HTTP and posts edited settings back.
 * Network calls run on worker threads and report to mHandler by message code: 1 carries the
 * fetched info text, 2 means the save succeeded, and 3 means it failed. onCreate must build the
 * views and fetch the DiskManager before starting the fetch thread, because run() uses
 * mDiskManager and the handler writes into the EditTexts. OK packs the form into the shared
 * parameters list and posts it, and success opens a dialog that leads on to SettingsActivity.
 */
package com.daldarel.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldarel.manager.DiskManager;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OtgRouterSettingsActivity extends BaseDrawerActivity
                           implements Runnable, View.OnClickListener{
	private Button mOK;
	private RelativeLayout mDHCP_RL;
	private ImageView mDHCPImg;
	private RelativeLayout mStaticIP_RL;
	private ImageView mStaticIPImag;
    private RelativeLayout mPPPoE_RL;
	private ImageView mPPPoEImg;
	private EditText mIPAddress;
	private EditText mMask;
	private EditText mGateway;
	private EditText mDNS;
	private EditText mUserName;
	private EditText mPassword;
	private DiskManager mDiskManager;
	/**
	 * Rebuilt from empty on every Setting call, so a post carries only the fields of the current
	 * access type; the posting thread reads it after Setting has returned.
	 */
	private List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	LinearLayout mStaticIP_LL,mPPPoE_LL;
 	/**
 	 * Mode set by the caller: "static" in any letter case selects the static-IP form and any other
 	 * value selects the PPPoE form; it also forces type 2 on save.
 	 */
 	String static_or_ppoe;
	/**
	 * Created on the UI thread during construction, so handleMessage runs there and may touch
	 * views even though the messages come from worker threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String[] infos;
			switch (msg.what) {
			case 1:
				CommonHelper.closeProgress();
				String wifiInfo = (String) msg.obj;
				// A null, empty or short reply (fewer than 14 "$#\n"-separated entries) counts as
				// no connection, which also keeps the index reads below in range.
				if(wifiInfo == null || wifiInfo.length() == 0 || wifiInfo.split("\\$\\#\n").length < 14){
					CommonHelper.showLongToast(OtgRouterSettingsActivity.this, "No Connection");
					break;
				}
				// Entries 9..13 of the router info hold the WAN settings as key=value
				infos = wifiInfo.split("\\$\\#\n");
				// The split limit of 2 keeps any '=' inside the value, so "KEY=a=b" gives "a=b".
				String WAN_DHCP =infos[9].split("=", 2)[1];
				String WAN_IP_ADDR=infos[10].split("=", 2)[1];
				String WAN_SUBNET_MASK=infos[11].split("=", 2)[1];
				String WAN_DEFAULT_GATEWAY=infos[12].split("=", 2)[1];
				String DNS1=infos[13].split("=", 2)[1];
				// The form is filled only when DHCP is off ("0"); otherwise the fields stay blank.
				if(WAN_DHCP.equals("0")){
					mIPAddress.setText(WAN_IP_ADDR);
					mMask.setText(WAN_SUBNET_MASK);
					mGateway.setText(WAN_DEFAULT_GATEWAY);					
					mDNS.setText(DNS1);
				}
				break;
			case 2:
				CommonHelper.closeProgress();
			    alertDialogBox();
				break;
			case 3:
				CommonHelper.closeProgress();				
 			    CommonHelper.showLongToast(OtgRouterSettingsActivity.this, "save fail");
				break;
			}		
			}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout mainLayout = (FrameLayout)findViewById(R.id.content_frame);
        // Getting the layout inflater service.
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating the xml file to be used as a screen body.  
        View v = inflater.inflate(R.layout.activity_otg_router_settings, null, false);
        mainLayout.addView(v);
		getIntent();
		setupview();
 		init();
 		new Thread(this).start();
	}
	private void init() {
		mDiskManager = DiskManager.getInstance();
	}

	private void setupview(){
		mDHCP_RL = (RelativeLayout)findViewById(R.id.dhcpRL);
	    // With the DHCP row hidden, the screen offers only the mode picked by the intent extra.
	    mDHCP_RL.setVisibility(View.GONE);
 		mStaticIP_LL = (LinearLayout)findViewById(R.id.staticIP_LL);
		mPPPoE_RL = (RelativeLayout)findViewById(R.id.pppoeRL);
 		mPPPoE_LL = (LinearLayout)findViewById(R.id.pppoe_LL);
		static_or_ppoe = getIntent().getStringExtra("Static_ppoe");
		
		if(static_or_ppoe.equalsIgnoreCase("static")){
			 mPPPoE_LL.setVisibility(View.GONE);
		}
		else{
			 mStaticIP_LL.setVisibility(View.GONE);
		}
		mOK = (Button)findViewById(R.id.ok);
		mDHCP_RL.setOnClickListener(this);
		mOK.setOnClickListener(this);
		mDHCPImg = (ImageView)findViewById(R.id.dhcpImg);
		mStaticIPImag = (ImageView)findViewById(R.id.ipImg);
		mPPPoEImg = (ImageView)findViewById(R.id.pppoeImg);
	    mIPAddress = (EditText)findViewById(R.id.ipAddress);
	    mMask = (EditText)findViewById(R.id.mask);
	    mGateway = (EditText)findViewById(R.id.gateway);
	    mDNS = (EditText)findViewById(R.id.dns);
	    mUserName = (EditText)findViewById(R.id.userName);
	    mPassword = (EditText)findViewById(R.id.password);
	 
	}

	@Override
	public void run() {
		// Blocking GET of the router's base info page; a null or empty result reaches the handler
		// and is shown as "No Connection".
		String wifiInfo = mDiskManager.HTTPGetOTGInfo("http://" + Constants.ROUTER_HOST + "/getbaseinfo.htm");
		Message msg = new Message();
		msg.what = 1;
		msg.obj = wifiInfo;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {

		// setupview registers this listener only on the DHCP row and the OK button, so the other
		// two row cases run only if something else registers them.
		switch(v.getId()){
		case R.id.dhcpRL:
			disableRLlayout();
			mDHCPImg.setVisibility(View.VISIBLE);
			setStaticIPEnabled(false);
		    SetPPPoEEnabled(false);
			break;
		case R.id.staticIPRL:
			disableRLlayout();
			mStaticIPImag.setVisibility(View.VISIBLE);
			setStaticIPEnabled(true);
			SetPPPoEEnabled(false);
			break;
		case R.id.pppoeRL:
			disableRLlayout();
			mPPPoEImg.setVisibility(View.VISIBLE);
		    setStaticIPEnabled(false);
			SetPPPoEEnabled(true);
			break;
		case R.id.ok:
			// WAN access type: 1 = DHCP, 2 = static IP, 3 = PPPoE
 			String type = "3";
			if(mDHCPImg.isShown()){
				type = "1";
			}
			// This is checked after the DHCP test, so static mode wins: in static mode the type is
			// 2 even if the DHCP marker is shown, and in PPPoE mode with no marker shown it stays
			// 3.
			if((mStaticIPImag.isShown())||(static_or_ppoe.equalsIgnoreCase("static"))){
				type = "2";
			}
			
			String ip = mIPAddress.getText().toString();
			String mask = mMask.getText().toString();
			String gateway = mGateway.getText().toString();
			String dns = mDNS.getText().toString();			
 			String username = mUserName.getText().toString();
			String pwd = mPassword.getText().toString();		
			
			if(type.equals("2")){
				// Only the static type is validated; the first empty field shows a toast and
				// breaks out of the switch before the progress dialog appears or any request is
				// sent.
				if(ip.length()==0){
					CommonHelper.showLongToast(this, "please input ipAddress");
					break;
				}else if(mask.length()==0){
					CommonHelper.showLongToast(this, "please input Subnet Mask");
					break;
				}else if(gateway.length()==0){
					CommonHelper.showLongToast(this, "please input gateway");
					break;
				}else if(dns.length()==0){
					CommonHelper.showLongToast(this, "please input dns");
					break;
				}  
			}
			CommonHelper.showProgress(this, "Please wait...");
			Setting(type,ip,mask,gateway,dns,username,pwd);
			break;
		}
	}
	/**
	 * Hides all three selection markers so that the caller can then show exactly one.
	 */
	private void disableRLlayout(){
		mDHCPImg.setVisibility(View.GONE);
		mStaticIPImag.setVisibility(View.GONE);
		mPPPoEImg.setVisibility(View.GONE);
	}


	private void setStaticIPEnabled(boolean flag){
		mIPAddress.setEnabled(flag);
		mMask.setEnabled(flag);
		mGateway.setEnabled(flag);
		mDNS.setEnabled(flag);
		// Disabling also wipes the entered values, so switching away from static loses them.
		if(!flag){
			mIPAddress.clearFocus();
			mMask.clearFocus();
			mGateway.clearFocus();
			mDNS.clearFocus();
			mIPAddress.setText("");
			mMask.setText("");
			mGateway.setText("");
			mDNS.setText("");
		}
	}
	private void SetPPPoEEnabled(boolean flag){
		mUserName.setEnabled(flag);
		mPassword.setEnabled(flag);
		if(!flag){
		    mUserName.clearFocus();
			mPassword.clearFocus();
			mUserName.setText("");
			mPassword.setText("");
			}
		}
	
	private void Setting(String type,String ip,String mask,
		                 String gateway,String dns,String userName,String pwd){
		parameters.clear();
		// Setting_value is always 3 on this screen; the type decides which fields follow, and type
		// 1 sends none.
		parameters.add(new BasicNameValuePair("Setting_value", "3"));

		parameters.add(new BasicNameValuePair("router_WANAcceesType", type));
		if(type.equals("2")){
			parameters.add(new BasicNameValuePair("router_IPAddress", ip));
			parameters.add(new BasicNameValuePair("router_Subnetmask", mask));
			parameters.add(new BasicNameValuePair("router_Gateway", gateway));
			parameters.add(new BasicNameValuePair("router_DNS", dns));
		}else if(type.equals("3")){
			parameters.add(new BasicNameValuePair("router_UserName", userName));
			parameters.add(new BasicNameValuePair("router_Password", pwd));
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking POST on its own thread; the boolean result picks message 2 (success) or
				// 3 (failure), and either one closes the progress dialog.
				boolean status = mDiskManager.HTTPPostOTGInfo("http://" + Constants.ROUTER_HOST + "/boafrm/Xiaoluo_Receive_LEO", parameters);
				if(status){
					mHandler.sendEmptyMessage(2);
				}else{
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	
	public void alertDialogBox() {
		
		// The dialog cannot be cancelled, so the only way out is OK, which opens SettingsActivity
		// in router mode without finishing this activity.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OtgRouterSettingsActivity.this);
	 
		alertDialogBuilder.setTitle("Router Mode Setting");
	 
		alertDialogBuilder
			.setMessage("may take 2 minutes to apply")
			.setCancelable(false)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					Intent i = new Intent(OtgRouterSettingsActivity.this, SettingsActivity.class);
					i.putExtra("REPEATER_OR_ROUTER", SettingsActivity.ROUTER);
					startActivity(i);
				}
			  });
		
			AlertDialog alertDialog = alertDialogBuilder.create();
 			alertDialog.show();
	}

}
