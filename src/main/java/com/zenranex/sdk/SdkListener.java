/*
 * Declares the integer result codes and the single callback through which an SDK implementation
 * reports outcomes such as init, login, payment, logout and exit. Each constant has a distinct
 * value, so a receiver can switch on the code alone and read any detail from msg.
 */
package com.zenranex.sdk;

/**
 * SDK所有的回调承接层
 * 代码逻辑封装后，需要通过此接口来获取状态变化的操作
 */
public interface SdkListener {
	//=========== 初始化/登录 =============
	//sdk初始化成功
	public final static int RET_INIT_SUCCESS = 0;
	//sdk初始化失败
	public final static int RET_INIT_FAIL = 1;
	
	/**
	 * Sent after a successful login; the sample implementation pairs it with msg "success".
	 */
	public final static int RET_LOGIN_SUCCESS = 2;  

	/**
	 * Login outcome codes run 2 to 4, after the init pair 0 and 1.
	 */
	public final static int RET_LOGIN_NO_NEED = 3;
	public final static int RET_LOGIN_FAIL = 4;     
	
	//登出成功（这里定义成成功）
	public final static int RET_LOGOUT_SUCCESS = 5;
	//登出失败
	public final static int RET_LOGOUT_FAIL = 6;
	
	//===========账号切换=============
	public final static int RET_ACCOUNTSWITCH_SUCCESS = 7;
	public final static int RET_ACCOUNTSWITCH_FAIL = 8;
	
	//===========充值================
	public final static int RET_PAY_SUCCESS = 9;
	public final static int RET_PAY_FAIL = 10;
	
	//===========退出账号界面==========
	public final static int RET_EXIT = 11;
	public final static int RET_USERCENTER = 12;
	public final static int RET_NO_USERCENTER = 13;
	
	
	/**
	 * Codes 14 and 15 carry order and session data rather than a success or failure result.
	 */
	public final static int PAY_ORDER = 14;
	public final static int LOGIN_SESSION = 15;
	
	//====================================
	public final static int REAL_NAME_NONAGE = 16;
	public final static int REAL_NAME_FAIL = 17;
	public final static int REAL_NAME_ADULT = 18;	//成人
	
	public final static int ANNOUNCETIME = 19; 		//防沉迷系统提示时间间隔变化
	public final static int Do_Game_Exit_Confirm = 20; //防沉迷 游戏需要退出
	public final static int GETPLAYERDURATION = 21; //防沉迷 游戏需要获取游戏时长
	//平台不同分支错误码:
	public final static int RET_LOGIN_SUCCESS_YYB = 22;
	public final static int RET_LOGIN_FAIL_YYB = 23;
	
	/**
	 * Uses 33, outside the 0 to 24 run the other constants fill.
	 */
	public final static int RET_PAY_SUCCESS_YYB = 33;

	public final static int TIMEOUT = 24;
	
	/**
	 * sdk回调接口:
	 * @param code 返回的消息码，根据此消息码来区分对应的回调
	 * @param msg 此消息码携带的"消息体"
	 */
	void onCallBack(int code, String msg);
}
