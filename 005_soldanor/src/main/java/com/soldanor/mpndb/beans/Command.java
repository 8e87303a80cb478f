/*
 * Holds one stored command as a plain bean with an identifier, an index, a timestamp, its module,
 * a CommandType and optional device and subscription identifiers, each read and written through a
 * getter and setter pair. Equality and hashing rest on commandId alone, so two instances with the
 * same identifier count as one entry in a set or map.
 */
package com.soldanor.mpndb.beans;

import com.soldanor.mpndb.enums.CommandType;

import java.util.Date;

/**
 * Describes a stored command.
 */
public class Command {

    private String commandId; // unique identifier of the command
    private int commandIndex; // index of the command
    private Date timestamp;
    private Module module; // module of this command
    private CommandType commandType; // see CommandType
    private String relatedDeviceId; // possible device involved in the command (if applicable)
    private String relatedSubscriptionId; // possible subscription involved in the command (if applicable)
    
    public String getCommandId() {
        return commandId;
    }
    
    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }
    
    public int getCommandIndex() {
        return commandIndex;
    }
    
    public void setCommandIndex(int commandIndex) {
        this.commandIndex = commandIndex;
    }
    
    public Date getTimestamp() {
        return timestamp;
    }
    
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    
    public Module getModule() {
        return module;
    }
    
    public void setModule(Module module) {
        this.module = module;
    }
    
    public CommandType getCommandType() {
        return commandType;
    }
    
    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }
    
    public String getRelatedDeviceId() {
        return relatedDeviceId;
    }
    
    public void setRelatedDeviceId(String relatedDeviceId) {
        this.relatedDeviceId = relatedDeviceId;
    }
    
    public String getRelatedSubscriptionId() {
        return relatedSubscriptionId;
    }
    
    public void setRelatedSubscriptionId(String relatedSubscriptionId) {
        this.relatedSubscriptionId = relatedSubscriptionId;
    }
    
    // for sets and maps equivalence
    @Override
    public boolean equals(Object obj) {
        
        if (obj == null) {
            return false;
        }
        
        if (this == obj) {
            return true;
        }
        
        // Any non-null obj is cast to Command, so an argument of another type raises
        // ClassCastException.
        Command other = (Command) obj;
        // This instance's commandId must be set, or a NullPointerException follows; a null
        // identifier on the other command just gives false.
        return commandId.equals(other.getCommandId());
    }
    
    // see equals(Object obj)
    @Override
    public int hashCode() {
        // Uses the same commandId as equals, so equal commands hash alike; commandId must be set
        // before the command goes into a hashed collection.
        return commandId.hashCode();
    }
}
