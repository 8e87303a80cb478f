package com.soldanor.init;

/**
 * A checked exception whose message is the name of what failed.
 */
public class Named extends BaseException {

    public Named(String name) {
        super(name);
    }
}
