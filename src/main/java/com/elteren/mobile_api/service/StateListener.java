/*
 * Three lifecycle callbacks that an EventChannel invokes; AbstractService forwards each one to its
 * own abstract hook.
 */
package com.elteren.mobile_api.service;

public interface StateListener {
	
	public void onReady();
	
	public void doInBackground();
	
	public void onDone();

}
