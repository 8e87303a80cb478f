/*
 * Declares read access to a block of named configuration properties. There are typed getters that
 * either throw MissingTagException for an absent property or fall back to a caller's default,
 * getters returning lists of strings, and getSub to move into a nested block. The two nested
 * exceptions carry only a message.
 */
package com.soldanor.utils.tls;

import java.io.File;
import java.util.ArrayList;

public interface ConfigHelper {
	public boolean blockExists();
	
	public int getIntProperty(String name) throws MissingTagException, WrongTagException;
	public int getIntProperty(String name, int defaultValue);
	public long getLongProperty(String name, long defaultValue);
	public String getStringProperty(String name) throws MissingTagException;
	public String getStringProperty(String name, String defaultValue);
	public boolean testStringProperty(String name, String controlString, boolean defaultValue);
	public File getFileProperty(String name) throws MissingTagException;
	
	public ArrayList<String> getStringProperties(String name) throws WrongTagException;
	public ArrayList<String> getStringPropertiesOrdered(String name) throws WrongTagException;
	
	public ConfigHelper getSub(String subblockname);
	
	public static class MissingTagException extends Exception {
		public MissingTagException(String msg) {
			super(msg);
		}
	}
	public static class WrongTagException extends Exception {
		public WrongTagException(String msg) {
			super(msg);
		}
	}
	
}
