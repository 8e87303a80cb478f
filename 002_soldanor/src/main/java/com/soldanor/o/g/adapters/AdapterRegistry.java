package com.soldanor.o.g.adapters;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapters read from the configuration, created and initialised together once all are read.
 */
public class AdapterRegistry {

    /**
     * An adapter to create and initialise.
     */
    interface Entry {
        String describe();

        void initialize() throws Exception;
    }

    private final List<Entry> entries = new ArrayList<Entry>();

    void register(Entry entry) {
        entries.add(entry);
    }

    /**
     * Creates and initialises the adapters in the order of their registration; the first failure
     * stops the rest.
     */
    public void initializeAll() throws LoaderException {
        for (Entry entry : entries) {
            try {
                entry.initialize();
            } catch (Exception | LinkageError e) {
                throw new LoaderException(entry.describe() + " failed to initialise: " + e, e);
            }
        }
    }
}
