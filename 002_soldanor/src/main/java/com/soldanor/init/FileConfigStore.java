package com.soldanor.init;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Settings read from a properties file; a relative file that a setting names is found from the file's
 * folder.
 */
public class FileConfigStore implements ConfigStore {
	private final File file;

	public FileConfigStore(File file) {
		this.file = file;
	}

	/**
	 * @return the text of the file
	 */
	public String getFileContent() {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public boolean contains(String key) {
		return asProperties(null).containsKey(key);
	}

	@Override
	public String getString(String key) throws ProxyException {
		String value = asProperties(null).get(key);
		if (value == null) {
			throw new ProxyException("Missing setting " + key + " in " + file);
		}
		return value;
	}

	@Override
	public String getStringOrDefault(String key, String defaultValue) {
		return asProperties(null).getOrDefault(key, defaultValue);
	}

	@Override
	public int getInt(String key) throws ProxyException, SettingsException {
		return toInt(key, getString(key));
	}

	@Override
	public int getIntOrDefault(String key, int defaultValue) throws SettingsException {
		String value = asProperties(null).get(key);
		return value == null ? defaultValue : toInt(key, value);
	}

	private int toInt(String key, String value) throws SettingsException {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new SettingsException("Setting " + key + " in " + file + " is not a number: " + value);
		}
	}

	@Override
	public File getFile(String key) throws ProxyException {
		File named = new File(getString(key));
		return named.isAbsolute() ? named : new File(file.getAbsoluteFile().getParentFile(), named.getPath());
	}

	@Override
	public String getServerAddress() {
		return getStringOrDefault("server_address", null);
	}

	@Override
	public Map<String, String> asProperties(String checksum) {
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(getFileContent()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String name : properties.stringPropertyNames()) {
			map.put(name, properties.getProperty(name));
		}
		return map;
	}
}
