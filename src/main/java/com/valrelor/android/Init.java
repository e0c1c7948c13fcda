/*
 * Points the core library's Output logging at the Android implementation.
 */
package com.valrelor.android;

import com.valrelor.android.misc.log.AndroidOutput;
import com.valrelor.core.misc.log.Output;

public class Init {

	public static void initialize() {

		Output.setOutput(new AndroidOutput());

	}

}
