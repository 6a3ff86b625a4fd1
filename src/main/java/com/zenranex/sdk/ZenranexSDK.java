/*
 * Implements the LdSdk operations for a sample channel with no real platform behind it. Each
 * operation shows a Toast on the inherited mCurrActivity and, where it reports, passes a fixed
 * success code with msg "success" to the inherited mListener. Both must be set before any call.
 * init must run before login or switchAccount, because those pass mAppId to createSession and init
 * is what assigns it. Of the channel fields, only mAppId is assigned in the shown code, so the
 * getters return the fields' initial values.
 */
package com.zenranex.sdk;

import android.widget.Toast;

import java.util.Map;

public class ZenranexSDK extends LdSdk {
	
	/**
	 * Channel name passed to createSession on login and account switch.
	 */
	private String CHANNEL_NAME = "sample";

	private String mAppId = ""; 
	private String openId = ""; 
	private String pf = ""; 
	private String pfKey = ""; 
	private String offerId = ""; 
	private String qqAppId = ""; 
	private String wxAppId = ""; 
	private String accessToken = ""; 
	private String payToken = ""; 
	private String wxpayToken = ""; 
	private String platform_name = ""; 
	/**
	 * getZoneid returns this value, since nothing reassigns it.
	 */
	private String zoneid = "1"; 
	private String RefreshToken = ""; 

	@Override
	public void init() {
		super.init();
		
		
		// If the Toast or the callback throws, the exception is only printed and no init code
		// reaches the listener.
		try{
			mAppId = "sample";
			
			Toast.makeText(mCurrActivity, "初始化成功", Toast.LENGTH_SHORT).show();
			
			mListener.onCallBack(SdkListener.RET_INIT_SUCCESS, "success");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void recordRoleInf(Map<String, String> roleInfo) {
		
		Toast.makeText(mCurrActivity, "角色升级", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void destroy() {

	}

	@Override
	public void login() {
		super.login();
		
		
		// The user id is fixed at "1"; switchAccount sets "2" instead.
		mUserID = "1";
		
		//生成session,配合签名认证
		createSession(CHANNEL_NAME,mAppId,"1970-1-1 13:10:00","sign");
		
        Toast.makeText(mCurrActivity, "登陆成功\n, id: " + mUserID +  "\n, session: " + mSession, Toast.LENGTH_SHORT).show();
		
        mListener.onCallBack(SdkListener.RET_LOGIN_SUCCESS, "success");
	}

	@Override
	public void switchAccount() {

		mUserID = "2";
		
		//生成session,配合签名认证
		createSession(CHANNEL_NAME,mAppId,"1970-1-1 13:10:00","sign");
		
        Toast.makeText(mCurrActivity, "切换账号成功\n, id: " + mUserID +  "\n, session: " + mSession, Toast.LENGTH_SHORT).show();
		
        mListener.onCallBack(SdkListener.RET_ACCOUNTSWITCH_SUCCESS, "success");
	}

	@Override
	public void pay(Map<String, String> payInfo) {
		// A missing "Product_Name" key prints as "null" through string concatenation. Success is
		// reported whatever payInfo holds.
		Toast.makeText(mCurrActivity, "支付"+payInfo.get("Product_Name"), Toast.LENGTH_SHORT).show();
		
		mListener.onCallBack(SdkListener.RET_PAY_SUCCESS, "success");
	}

	@Override
	public void logout() {
		super.logout();
		
		Toast.makeText(mCurrActivity, "登出成功", Toast.LENGTH_SHORT).show();
		
		mListener.onCallBack(SdkListener.RET_LOGOUT_SUCCESS, "success");
	}

	@Override
	public void exit() {
		// Only reports RET_EXIT; the activity is not finished here.
		Toast.makeText(mCurrActivity, "退出成功", Toast.LENGTH_SHORT).show();
		
		mListener.onCallBack(SdkListener.RET_EXIT, "success");
	}

	@Override
	public void enterPlatform() {
		
	}

	@Override
	public void hideToolBar() {
		
	}

	@Override
	public void showToolBar(int place) {
		
	}

	@Override
	public void enterGame(Map<String, String> roleInf) {
		Toast.makeText(mCurrActivity, "进入游戏", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void enterBBS() {
		
	}

	@Override
	public void createRole(Map<String, String> roleInf) {
		Toast.makeText(mCurrActivity, "创建角色", Toast.LENGTH_SHORT).show();		
	}

	@Override
	public String getOpenId() {
		return this.openId;
	}

	@Override
	public String getOpenKey() {
		// Serves accessToken as the open key.
		return this.accessToken;
	}

	@Override
	public String getZoneid() {
		return this.zoneid;
	}

	@Override
	public String getpf() {
		return this.pf;
	}

	@Override
	public String getpfKey() {
		return this.pfKey;
	}

	@Override
	public String getpayToken(String sceneid) {
		// The "wx" scene overwrites payToken with wxpayToken, and that value persists for later
		// calls with any other sceneid.
		if("wx".equals(sceneid)){
			this.payToken = wxpayToken;
		}
		return this.payToken;
	}
	
	@Override
	public String getPlatformName(){
		return this.platform_name;
	}

}
