/*
 * Process-wide mutable values shared through static fields: server URL prefixes, session and order
 * values, and the screen size.
 */
package com.example.jjr.model;

import org.json.JSONObject;

public class GlobalData {
	public static String token="";
	public static String device_id;
	public static String httpPre = "https://www.loanapp.example/";
	public static String photoPre = "http://www.app-server.example/Public/uploads/";
	public static String digest_deviceID;
	public static String stagesOrderState = "";
	public static String areaToRent = "";
	public static JSONObject agentInformation;
	/**
	 * Set from the default display's metrics in the application's onCreate; the value is zero
	 * before that.
	 */
	public static int deviceHeight;
	public static int deviceWidth;
	public static String orderFlag = "";
	public static String repayFlagGlobal = "";
	public static int choosedPosition = 0;
	public static boolean isFirstLoginin = true;
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
