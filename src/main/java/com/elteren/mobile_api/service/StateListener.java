package com.elteren.mobile_api.service;

public interface StateListener {
	
	public void onReady();
	
	public void onError();
	
	public void onDone();

}
