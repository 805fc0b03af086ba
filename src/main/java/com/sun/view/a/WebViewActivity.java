/*
 * Holds only the activity's application context. init has no body, and the class does not extend
 * Activity.
 */
package com.sun.view.a;

import android.app.Activity;
import android.content.Context;

public class WebViewActivity{
	private final Context context;

	public WebViewActivity(Activity activity) {
		context = activity.getApplicationContext();
	}

	public void init() {
	}
}
