package com.elteren.mobile_api.storage;

public interface LogSink {
	
	public void info(String message);
	
	public void error(String message);
	
	public void debug(String message);
	
}
