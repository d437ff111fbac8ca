/*
 * Process-wide singleton over the private SharedPreferences file "userinfo", holding two version
 * numbers, a gym name, two flags and a user ID. getInstance must be called once with a Context
 * before any accessor, because every accessor uses the static preferences object it opens.
 */
package com.yk.sport.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreference {
	private static BasePreference basePreference;
	private static SharedPreferences sp;
	private static String FILE_NAME="userinfo";
	private SharedPreferences.Editor editor;
	private static final String VERSION = "version";
	private static final String NODE_VERSION = "node_version";
	private static final String GYM_NAME = "gym_name";
	private Context context;
	private static final String IS_FATHER  = "is_father";
	private static final String ISBOX = "isBox";
	private static final String USER_ID = "userId";



	/**
	 * After the first call, ctx is ignored: the instance and the preferences file are set up only
	 * once, by the first caller.
	 */
	public static BasePreference getInstance(Context ctx) {
		if (basePreference== null){
			basePreference = new BasePreference();
		}
		if (sp == null){
			sp = ctx.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		}
		return basePreference;
	}

	//设置版本号
	public void setVersion(int version){
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// get that follows sees the new value.
		sp.edit().putInt(VERSION,version).apply();
	}

	public int getVersion(){
		// Returns 0 when no version has been stored; getNodeVersion does the same, and the string
		// getters return an empty string.
		int i = sp.getInt(VERSION, 0);
		return  i;
	}
	//设置节点版本
	public void setNodeVersion(int nodeVersion){
		sp.edit().putInt(NODE_VERSION,nodeVersion).apply();
	}

	public int getNodeVersion(){
		int i = sp.getInt(NODE_VERSION, 0);
		return  i ;
	}
	//设置场馆名称
	public void setGymName(String gymName){
		sp.edit().putString(GYM_NAME,gymName).apply();
	}

	public String getGymName(){
		String gymName = sp.getString(GYM_NAME, "");
		return gymName;
	}

	public void setIsFather(boolean b){
		sp.edit().putBoolean(IS_FATHER,b).apply();
	}

	public boolean getBox(){
		// Both flags read as true until they are explicitly set to false.
		boolean box = sp.getBoolean(ISBOX, true);
		return box;
	}

	public void setIsBox(boolean b){
		sp.edit().putBoolean(ISBOX,b).apply();
	}
	public boolean getFather(){
		boolean box = sp.getBoolean(IS_FATHER, true);
		return box;
	}

	//设置用户id
	public void setUserId(String userId){
		sp.edit().putString(USER_ID,userId).apply();
	}

	public String getUserId(){
		String userId = sp.getString(USER_ID, "");
		return  userId;
	}



}
