/*
 * Maps each setting name the TLS helpers ask for onto a key of one shared flat map. It prefixes
 * the block path and turns the parenthesised attribute form into dotted parts. Nested blocks are
 * new helpers over the same map with a prefix one part longer. File values are resolved against
 * the folder given at construction, and lists are gathered by scanning the whole map for numbered
 * keys.
 */
package com.soldanor.adapters.proxy.transport;

import com.soldanor.utils.tls.ConfigHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * ConfigHelper over the flat parameter map of a Proxy Adapter, where a block is a dotted prefix:
 * getSub("keystore") of the "tls" block reads the parameters "tls.keystore.*". An attribute
 * "name(attr)" is the parameter "name.attr", and "(attr)" is the block's own "attr". A repeated
 * setting is given as "name.1", "name.2" and so on, read in the order of the suffix numbers, or
 * as "name" alone for a single value.
 * File parameters are relative to the adapter's configuration folder.
 */
class ParamsConfigHelper implements ConfigHelper {

    private final Map<String,String> params;
    private final String prefix;
    private final File configDir;

    ParamsConfigHelper(Map<String,String> params, String block, File configDir) {
        this.params = params;
        // The trailing dot keeps block "tls" from matching a key such as "tlsx.a".
        this.prefix = block + ".";
        this.configDir = configDir;
    }

    private String key(String name) {
        // Every "(" becomes "." and every ")" is removed, except that a leading "(" is removed as
        // well: with prefix "tls.", "keystore(type)" gives "tls.keystore.type" and "(type)" gives
        // "tls.type".
        return prefix + name.replace("(", name.startsWith("(") ? "" : ".").replace(")", "");
    }

    public boolean blockExists() {
        for (String name : params.keySet()) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public int getIntProperty(String name) throws MissingTagException, WrongTagException {
        String value = getStringProperty(name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new WrongTagException("Invalid number for parameter " + key(name) + ": " + value);
        }
    }

    public int getIntProperty(String name, int defaultValue) {
        String value = params.get(key(name));
        // Unlike the one-argument form, a value that is not a number is not wrapped, so parseInt's
        // NumberFormatException reaches the caller.
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public long getLongProperty(String name, long defaultValue) {
        String value = params.get(key(name));
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public String getStringProperty(String name) throws MissingTagException {
        String value = params.get(key(name));
        if (value == null) {
            throw new MissingTagException("Missing parameter " + key(name));
        }
        return value;
    }

    public String getStringProperty(String name, String defaultValue) {
        String value = params.get(key(name));
        return value == null ? defaultValue : value;
    }

    public boolean testStringProperty(String name, String controlString, boolean defaultValue) {
        String value = params.get(key(name));
        return value == null ? defaultValue : value.equalsIgnoreCase(controlString);
    }

    public File getFileProperty(String name) throws MissingTagException {
        File file = new File(getStringProperty(name));
        // Absolute paths are kept as they are; a relative path with no folder stays relative to
        // the process's working directory.
        if (!file.isAbsolute() && configDir != null) {
            file = new File(configDir, file.getPath());
        }
        return file;
    }

    public ArrayList<String> getStringProperties(String name) throws WrongTagException {
        return getStringPropertiesOrdered(name);
    }

    public ArrayList<String> getStringPropertiesOrdered(String name) throws WrongTagException {
        String listKey = key(name) + ".";
        // Sorted by number rather than text, so "name.10" comes after "name.2". Suffixes that
        // parse to the same number, such as "1" and "01", keep only one of their values.
        TreeMap<Integer,String> values = new TreeMap<>();
        for (Map.Entry<String,String> param : params.entrySet()) {
            if (param.getKey().startsWith(listKey)) {
                String suffix = param.getKey().substring(listKey.length());
                try {
                    // Any suffix that is not a whole int fails the whole list, including a nested
                    // key such as "name.1.x".
                    values.put(Integer.valueOf(suffix), param.getValue());
                } catch (NumberFormatException e) {
                    throw new WrongTagException("Invalid parameter " + param.getKey() + ": a number must follow " + listKey);
                }
            }
        }
        // The plain value is used only when no numbered one exists; if both are set, the plain one
        // is ignored.
        if (values.isEmpty() && params.get(key(name)) != null) {
            values.put(0, params.get(key(name)));
        }
        // Null, not an empty list, when the setting is absent.
        return values.isEmpty() ? null : new ArrayList<>(values.values());
    }

    public ConfigHelper getSub(String subblockname) {
        // Example: getSub("keystore") on block "tls" gives block "tls.keystore", so its names are
        // read as "tls.keystore.<name>".
        return new ParamsConfigHelper(params, key(subblockname), configDir);
    }
}
