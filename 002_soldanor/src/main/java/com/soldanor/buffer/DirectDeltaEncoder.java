/*
 * Writes each operation straight into the buffer as a letter and a decimal count; for example,
 * writeCopy(12) appends C12.
 */
package com.soldanor.buffer;

final class DirectDeltaEncoder extends DeltaEncoder {

	@Override
	public void writeDelete(int count) {
		this.buffer.append('D');
		this.buffer.append(count);
	}
	
	@Override
	public void writeAdd(String text) {
		this.buffer.append('A');
		// The length prefix marks where the added text ends, so writeAdd("hi") appends A2:hi.
		this.buffer.append(text.length());
		this.buffer.append(':');
		this.buffer.append(text);
	}
	
	@Override
	public void writeCopy(int count) {
		this.buffer.append('C');
		this.buffer.append(count);
	}

}
