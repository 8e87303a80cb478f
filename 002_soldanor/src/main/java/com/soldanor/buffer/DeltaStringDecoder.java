package com.soldanor.buffer;

class DeltaStringDecoder {
	private final String source, delta;
	private int sourceIndex = 0;
	private int deltaIndex = 0;
	private StringBuilder output = new StringBuilder();

	public DeltaStringDecoder(String source, String delta) {
		this.source = source;
		this.delta = delta;
	}

	public String decode() {
		while (true) {
			try {
				copyDelta();
				copySource();
				skipDelta();
			} catch (EndOfDataException e) {
				break;
			}
		}
		assert sourceIndex == source.length();
		return output.toString();
	}

	private void copyDelta() throws EndOfDataException {
		int count = readCount();
		if (count > 0) {
			output.append(delta, deltaIndex, deltaIndex + count);
			deltaIndex += count;
		}
	}

	private void copySource() throws EndOfDataException {
		int count = readCount();
		if (count > 0) {
			output.append(source, sourceIndex, sourceIndex + count);
			sourceIndex += count;
		}
	}

	private void skipDelta() throws EndOfDataException {
		int count = readCount();
		if (count > 0) {
			deltaIndex += count;
		}
	}

	/**
	 * Reads a base 26 encoded number: upper-case letters are leading
	 * digits, a lower-case letter is the last digit.
	 * 
	 * @return the next count in the source string
	 */
	private int readCount() throws EndOfDataException {
		if (sourceIndex == source.length())
			throw new EndOfDataException();
		int count = 0;
		while (true) {
			// The characters from a to {, excluded, are the last digit,
			// in the range 0-25
			// The characters from A to [, excluded, are the other digits
			char c = source.charAt(sourceIndex++);
			if ('a' <= c && c < '{') {
				return count * 26 + (c - 'a');
			}
			assert 'A' <= c && c < '[';
			count = count * 26 + (c - 'A');
		}
	}
}
