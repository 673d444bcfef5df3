package com.elteren.mobile_api.storage;

public abstract class LogSinkFactory {
	
	private static LogSinkFactory instance;
	private static String sessionId;
	
	public static LogSinkFactory getInstance() {
		return instance;
	}
	
	public static void setInstance(LogSinkFactory factory) {
		instance = factory;
	}
	
	public static String getSessionId() {
		return sessionId;
	}
	
	public static void setSessionId(String sessionId) {
		LogSinkFactory.sessionId = sessionId;
	}

	public abstract LogSink createSink(Object caller);

}
