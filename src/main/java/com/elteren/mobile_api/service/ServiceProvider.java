/*
 * Process-wide holder for one ServiceProvider, installed with setInstance and read by
 * AbstractService to get its EventChannel; getInstance returns null until it is set.
 */
package com.elteren.mobile_api.service;

public abstract class ServiceProvider {
	
	private static ServiceProvider instance;
	
	public static ServiceProvider getInstance() {
		return instance;
	}
	
	public static void setInstance(ServiceProvider serviceProvider) {
		instance = serviceProvider;
	}
	
	public abstract EventChannel getChannel();

}
