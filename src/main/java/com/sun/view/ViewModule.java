/*
 * Runs onCreate through initData, initView and initWindow to an empty initEnd. Each step calls the
 * next, so an override must call super to keep the chain going.
 */
package com.sun.view;

public abstract class ViewModule {

	public void onCreate() {
		initData();
	}

	public void initData() {
		initView();
	}

	public void initView() {
		initWindow();
	}

	public void initWindow() {
		initEnd();
	}

	public void initEnd() {
		
	}
}
