/*
 * Ignores every session item event: its four callbacks have empty bodies and return at once.
 */
package com.soldanor.dispatch;

final class NoOpSessionItemListener implements SessionItemListener
{
	@Override
	public void onOpen() {
		
	}
	
	@Override
	public void onClose() {

	}
	
	@Override
	public void onData(Item item, boolean replace) {
		
	}
	
	@Override
	public void onError() {
		
	}	
}
