/*
 * Subclasses append delete, add and copy operations to one shared buffer, which build returns as
 * text.
 */
package com.soldanor.buffer;

abstract class DeltaEncoder {
	
	protected StringBuilder buffer = new StringBuilder();
	
	public abstract void writeDelete(int count);
	public abstract void writeAdd(String text);
	public abstract void writeCopy(int count);
	
	public String build() {
		return buffer.toString();
	}
	
}
