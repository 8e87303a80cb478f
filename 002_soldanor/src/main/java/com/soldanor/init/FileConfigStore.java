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
 * Settings read from a properties file.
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
