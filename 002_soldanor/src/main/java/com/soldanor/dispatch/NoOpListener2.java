package com.soldanor.dispatch;

final class NoOpListener2 implements SessionListener2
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
