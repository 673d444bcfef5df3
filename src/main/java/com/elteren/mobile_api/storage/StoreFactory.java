/*
 * Static registry for one StoreFactory implementation and a shared session id string; createStore
 * gives each caller a StringSink with info, error and debug levels. Both static fields are null
 * until their setters run.
 */
package com.elteren.mobile_api.storage;

public abstract class StoreFactory {
	
	private static StoreFactory instance;
	private static String sessionId;
	
	public static StoreFactory getInstance() {
		return instance;
	}
	
	public static void setInstance(StoreFactory storeFactory) {
		instance = storeFactory;
	}
	
	public static String getSessionId() {
		return sessionId;
	}
	
	public static void setSessionId(String sessionId) {
		StoreFactory.sessionId = sessionId;
	}

	public abstract StringSink createStore(Object caller);

}
