package com.soldanor.mpndb.beans;

/**
 * Describes a stored module, the owner of a queue of commands.
 */
public class Module {

    private String moduleId; // unique identifier of the module

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
}
