/*
 * Sends each log message to the Android system log at error level under one fixed tag.
 */
package com.valrelor.android.misc.log;

import android.util.Log;

import com.valrelor.core.misc.log.Output;

public class AndroidOutput extends Output {

	@Override
	public void write(String message) {
		Log.e("AOMessage", message);
	}

}
