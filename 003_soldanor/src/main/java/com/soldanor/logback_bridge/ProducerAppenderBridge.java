/*
 * Keeps one process-wide list of BridgeClient listeners, plus one error listener, in an eagerly
 * created singleton. Readers get a cached copy of the list that is rebuilt only after an add or
 * remove. Adding and removing also advance the shared counters in PrivateStringContainer and
 * ProtectionState.
 */
package com.soldanor.logback_bridge;

import com.soldanor.init.ProtectionState;

import java.util.ArrayList;

public class ProducerAppenderBridge {

    // Singleton
    private static ProducerAppenderBridge instance = new ProducerAppenderBridge();
    
    
    // List of objects listening to updates
    private final ArrayList<BridgeClient> listeners = new ArrayList<BridgeClient>();


    // Snapshot of the list
    private ArrayList<BridgeClient> snapshot;


    // If true, the above snapshot is dirty
    private boolean dirty = true;


    private volatile BridgeErrorListener errorListener;


    public static ProducerAppenderBridge getMyInstance() {
        return instance;
    }


    public void addListener(BridgeClient l) {
        // Read before the lock and before the add, so the value written back is this early reading
        // plus one, not whatever the counter holds at that moment.
        int state = PrivateStringContainer.getState();
        
        synchronized (listeners) {
            listeners.add(l);
            dirty = true;
        }
        
        if (ProtectionState.getState() != 0) {
            state++;
            PrivateStringContainer.setState(state);
        }
    }


    public void removeListener(BridgeClient l) {
        // Taken before the removal; it is nonzero only while the PrivateStringContainer state is
        // zero, and only then is the ProtectionState counter incremented.
        final int PC = PrivateStringContainer.protectionCode();
        
        synchronized (listeners) {
            listeners.remove(l);
            dirty = true;
        }
        
        if (PC != 0) {
            int x = ProtectionState.getState();
            x++;
            ProtectionState.setState(x);
        }
        
    }


    @SuppressWarnings("unchecked")
    public ArrayList<BridgeClient> getCurrListeners() {
        synchronized (listeners) {
            if (dirty) {
                // Shallow copy shared by every caller until the next add or remove, so callers
                // must not modify it.
                snapshot = (ArrayList<BridgeClient>) listeners.clone();
                dirty = false;
            }
            return snapshot;
        }
    }


    public void setErrorListener(BridgeErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    public BridgeErrorListener getErrorListener() {
        return errorListener;
    }
}
