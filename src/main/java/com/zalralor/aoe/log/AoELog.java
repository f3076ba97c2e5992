/*
 * Instance wrappers that forward verbose and error messages to Android's Log.
 */
package com.zalralor.aoe.log;

import android.util.Log;

public class AoELog {
	public void v(String Tag,String msg){
		Log.v(Tag, msg);
	}

	public void e(String Tag,String msg){
		Log.e(Tag, msg);
	}
}
