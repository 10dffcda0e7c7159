/*
 * Reuses one static Toast, so back-to-back messages replace each other's text and duration instead
 * of queueing up; the first call with a non-null context creates it.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.galvitec.quyicun.QuyiApplication;

public class MyToast {

	private static Toast toast;

	private static Context mContext; 
	
	@SuppressLint("ShowToast")
	public static Toast makeText(Context context, String msg, int length) {
		if (mContext == null || toast == null) {
			mContext = context;
			if (context != null) {
				toast = Toast.makeText(context, msg, length);
			}
		} else {
			toast.setText(msg);
			toast.setDuration(length);
		}
		return toast;
	}
	
	/**
	 * Ignores context and resolves the string through the application instance, whose Toast
	 * becomes the shared one if none exists yet. Null Resources gives an empty message.
	 */
	public static Toast makeText(Context context, int msg, int length) {
		Context app_ctx = QuyiApplication.getInstance();
		Resources res = app_ctx.getResources();
		String str = "";
		if (res != null) {
			str = res.getString(msg);
		}
		return makeText(app_ctx, str, length);
	}
	
	public static void showShortToast(Context context,int restId){
		makeText(context, restId, Toast.LENGTH_SHORT).show(); 
	}
	
	public static void showShortToast(Context context,String str){
		makeText(context, str, Toast.LENGTH_SHORT).show(); 
	}
}
