package com.elteren.mobile_api.service;

public interface EventChannel {
	
	public void register(StateListener listener);
	
	public int getState();
	
}
