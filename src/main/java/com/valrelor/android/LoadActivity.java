/*
 * Shows a splash layout, then after a 1.5 second pause finishes itself and opens MainActivity.
 * When disabled is true the pause starts at once. Otherwise a LicenseChecker queries the licensing
 * service: on allow the callback starts the same pause, and on refusal or error it shows a dialog
 * that closes the activity.
 */
package com.valrelor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class LoadActivity extends Activity {

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Created on the main thread in onCreate, so the background thread in startApp posts the
	 * navigation back onto it.
	 */
	private Handler handler;
	/**
	 * Null unless the license check ran; onDestroy checks for that before releasing it.
	 */
	private LicenseChecker licenseChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// set xml layout
		setContentView(R.layout.activity_load);
		// setup handler
        handler = new Handler();
        // enable licence?
        boolean disabled = true;
        if (disabled) {
        	startApp();
        } else {
            // get device ID
            String infoId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // setup license checker
            licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                    new AESObfuscator(SALT, getPackageName(), infoId)), BASE64_PUBLIC_KEY);
            licenseChecker.checkAccess(new MyLicenseCheckerCallback());
        }
	}

	/**
	 * Sleeps on a background thread so the main thread keeps showing the splash, then posts back
	 * to finish and start MainActivity; finishing first keeps the splash off the back stack. An
	 * interruption only cuts the wait short, and the launch still happens.
	 */
	private void startApp() {
        final Thread thread = new Thread() {
        	public void run() {
        		try {
        			Thread.sleep(1500);
        		} catch (InterruptedException ex) {
        			System.err.println(ex);
        		}
        		handler.post(new Runnable() {
        			@Override
        			public void run() {
        				finish();
        				startActivity(new Intent(LoadActivity.this, MainActivity.class));
        			}
        		});
        	}
        };
        thread.start();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // license handling
	    if (licenseChecker != null) {
	    	// Lets the checker release what it holds when the activity goes away.
	    	licenseChecker.onDestroy();
	    }
	}

	/**
	 * Each callback returns early if the activity is finishing; only allow leads on to
	 * MainActivity.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
	    public void allow() {
	        if (isFinishing()) {
	            // Don't update UI if Activity is finishing.
	            return;
	        }
	        // Should allow user access.
	        startApp();
	    }

	    public void dontAllow() {
	        if (isFinishing()) {
	            // Don't update UI if Activity is finishing.
	            return;
	        }
	        // Not licensed: inform the user and close the app.
	        new AlertDialog.Builder(LoadActivity.this).setTitle("Error Encountered").setMessage(
	                "This application is not licensed. Please purchase it from Android Market.").setPositiveButton(
	                "OK", new DialogInterface.OnClickListener() {
	                    // Dismissing the dialog finishes the activity, so MainActivity is never
	                    // started on this path.
	                    public void onClick(DialogInterface dialog, int id) {
	                        finish();
	                    }
	                }).show();
	    }

	    /**
	     * The error code's text fills the %1$s slot in the message.
	     */
	    public void applicationError(ApplicationErrorCode errorCode) {
	        if (isFinishing()) {
	            // Don't update UI if Activity is finishing.
	            return;
	        }
	        // The license checker reported an error: show the error code and close the app.
	        String result = String.format("Application Error: %1$s", errorCode);

	        new AlertDialog.Builder(LoadActivity.this).setTitle("Error Encountered").setMessage(result).setPositiveButton(
	                "OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                        // Same as the refusal dialog: OK finishes the activity without
	                        // starting MainActivity.
	                        finish();
	                    }
	                }).show();
	    }
	}

}
