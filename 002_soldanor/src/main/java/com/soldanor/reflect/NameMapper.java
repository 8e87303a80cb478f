package com.soldanor.reflect;

/**
 * Maps the names of items and fields to their shared instances.
 */
public class NameMapper {

    public String map(String name) {
        return name.intern();
    }

    public void unmap(String name) {
    }
}
