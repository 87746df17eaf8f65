/*
 * Stores the logged-in user's settings in the private "user" SharedPreferences file through one
 * shared editor. Each setter writes its key and commits at once, and each getter reads the same
 * key with a fixed default.
 */
package com.prirefen.fitnesschair.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class UserManager {
	private SharedPreferences userSharedPre;
	/**
	 * One editor is kept for the life of the instance and reused by every setter.
	 */
	private SharedPreferences.Editor editor;
	
	static UserManager userManager;
	
	/**
	 * Private, so instances come only from getInstance, which keeps the first one built.
	 */
	private UserManager(Context context) {
		userSharedPre = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		editor = userSharedPre.edit();
	}
	
	public static UserManager getInstance(Context context) {
		if (userManager == null) {
			userManager = new UserManager(context);
		}
		return userManager;
	}
	

	// 当前登录用户id
	public void putCurrentUid(String uid) {
		editor.putString("currentLogin", uid);
		// commit writes on the calling thread, so the value is stored by the time the method
		// returns.
		editor.commit();
	}
	
	public void clearCurrentUid(){
		// Logging out stores an empty string, the same value getLoginUid returns when nothing was
		// ever stored.
		editor.putString("currentLogin", "");
		editor.commit();
	}

	public String getLoginUid() {
		return userSharedPre.getString("currentLogin", "");
	}
	
	/**
	 * 存储电话号码
	 */
	public void putPhoneNum(String num) {
		editor.putString("phoneNum", num);
		editor.commit();
	}

	public String getPhoneNum() {
		return userSharedPre.getString("phoneNum", "");
	}
	
	public boolean isProgramCommit() {
		return userSharedPre.getBoolean("programCommit", false);
	}
	
	/**
	 * UserDataManager.commitDownloadProgram clears this flag once the server answers.
	 */
	public void setProgramCommit(boolean isCommit) {
		editor.putBoolean("programCommit", isCommit);
		editor.commit();
	}	
	
	/** 当前选用成员Id **/
	public void setCurrentUseMemberId(int memberId){
		editor.putInt("currentUseMemberId", memberId);
		editor.commit();
	}
	
	public int getCurrentUseMemberId(){
		// Returns -1 until a member has been chosen.
		return userSharedPre.getInt("currentUseMemberId", -1);
	}
	/** 当前选用成员头像Url **/
	public void setCurrentUseMemberPicUrl(String url){
		editor.putString("currentUseMemberPicUrl", url);
		editor.commit();		
	}
	public String getCurrentUseMemberPicUrl(){
		// Returns null until a url has been stored.
		return userSharedPre.getString("currentUseMemberPicUrl", null);
	}
	
	
	public void setIsShowWeather(boolean isShow) {
		editor.putBoolean("isShowWeather", isShow);
		editor.commit();
	}
	
	public boolean isShowWeather() {
		// Defaults to true, so the weather shows until it is turned off.
		return userSharedPre.getBoolean("isShowWeather", true);
	}
}
