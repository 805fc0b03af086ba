/*
 * Keeps one lazily created FloatTimed, reached through createInstance, plus a FloatApp set with
 * setApp. start has no body.
 */
package com.sun.view.f;

import android.content.Context;

import com.sun.entity.f.FloatApp;
import com.sun.util.Logger;

public class FloatTimed {
	private static FloatTimed instance = null;
	private final Context context;
	private FloatApp app;

	public FloatTimed(Context context) {
		Logger.i("FloatTimed");
		this.context = context;
	}

	public static FloatTimed createInstance(Context context) {
		// Both checks lock on the same string literal object, which serializes creation. The
		// context from the first call is kept and later contexts are ignored. The constructor
		// stays public.
		synchronized ("") {
			if (instance == null) {
				synchronized ("") {
					if (instance == null) {
						instance = new FloatTimed(context);
					}
				}
			}
			return instance;
		}
	}

	public void setApp(FloatApp app) {
		this.app = app;
	}

	public void start() {

	}

}
