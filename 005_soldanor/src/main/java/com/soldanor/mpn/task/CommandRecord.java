/*
 * Holds an immutable snapshot of a command's type, related device and subscription ids, and time,
 * with a flag telling whether it was built locally or copied from a stored Command bean.
 */
package com.soldanor.mpn.task;

import com.soldanor.mpndb.beans.Command;
import com.soldanor.mpndb.enums.CommandType;

import java.util.Date;

/**
 * Record of a command, built either directly or from a Command bean.
 *
 */
public class CommandRecord {
    private final Date timestamp;
    private final CommandType commandType;
    private final String deviceId;
    private final String subscriptionId;
    private final boolean synthetic;
    
    /**
     * Builds a record that no Command bean backs: the timestamp is the current time at
     * construction and synthetic is true.
     */
    public CommandRecord(CommandType commandType, String deviceId, String subscriptionId) {
        this.timestamp = new Date();
        this.commandType = commandType;
        this.deviceId = deviceId;
        this.subscriptionId = subscriptionId;
        this.synthetic = true;
    }

    /**
     * Copies each field from the bean's getters and sets synthetic to false; a null command throws
     * NullPointerException here.
     */
    public CommandRecord(Command command) {
        this.timestamp = command.getTimestamp();
        this.commandType = command.getCommandType();
        this.deviceId = command.getRelatedDeviceId();
        this.subscriptionId = command.getRelatedSubscriptionId();
        this.synthetic = false;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public CommandType getCommandType() {
        return this.commandType;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getSubscriptionId() {
        return this.subscriptionId;
    }
    
    public boolean isSynthetic() {
        return this.synthetic;
    }
}
