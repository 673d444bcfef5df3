/*
 * Single start method, which AbstractService implements to launch its lifecycle.
 */
package com.elteren.mobile_api.service;

public interface Startable {
	
	public void start();

}
