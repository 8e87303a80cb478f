/*
 * A QualifiedName built from the given name under a fixed category constant.
 */
package com.soldanor.concurrent;

import com.soldanor.init.QualifiedName;

class NamedLogger extends QualifiedName {

    private final static String category = "";

    public NamedLogger(String name) {
        super(category, name);
    }
}
