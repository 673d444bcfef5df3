package com.elteren.mobile_api.storage;

public interface StringSink {
	
	public void saveValue(String data);
	
	public void saveName(String name);
	
	public void saveKey(String key);
	
}
