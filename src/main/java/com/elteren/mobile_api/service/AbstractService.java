/*
 * Base for services that run a three-step lifecycle through an EventChannel taken from the
 * ServiceProvider singleton. start hands the channel a StateListener whose onReady, doInBackground
 * and onDone forward to the subclass hooks, so the channel decides when each hook runs and on
 * which thread. ServiceProvider.setInstance must be called before any subclass is constructed,
 * because the constructor reads the channel at once.
 */
package com.elteren.mobile_api.service;

public abstract class AbstractService implements Startable {
	
	public static final int STATE_INITIAL    = 1;
	public static final int STATE_READY      = 2;
	public static final int STATE_RUNNING    = 3;
	public static final int STATE_PAUSED     = 4;
	public static final int STATE_STOPPED    = 5;
	public static final int STATE_FAILED     = 6;
	
	protected transient EventChannel channel;
	
	public AbstractService() {
		// Throws NullPointerException if no ServiceProvider has been installed yet.
		channel = ServiceProvider.getInstance().getChannel();
	}
	
	@Override
	public void start() {
		channel.execute(new StateListener() {
			
			@Override
			public void onReady() {
				AbstractService.this.onReady();
			}
			
			@Override
			public void doInBackground() {
				AbstractService.this.doInBackground();
			}
			
			@Override
			public void onDone() {
				AbstractService.this.onDone();
			}
			
		});
	}
	
	public void restart() {
		// Fetches the channel again, so the next start uses a provider swapped in since
		// construction, or restores a channel dropped because the field is transient.
		channel = ServiceProvider.getInstance().getChannel();
		start();
	}
	
	protected abstract void onReady();
	
	protected abstract void doInBackground();
	
	protected abstract void onDone();
	
}
