/*
 * Adapts a ConfigSource to the StringSource interface by reading the source's value on each call.
 */
package com.soldanor.component;

import com.soldanor.util.StringSource;

class StringSupplierAdapter implements StringSource {
    final ConfigSource source;

    StringSupplierAdapter(ConfigSource source) {
        this.source = source;
    }

    @Override
    public String getString() {
        // The value is read fresh on every call, and a null value is returned as null.
        String value = this.source.getValue();
        return value != null ? value : null;
    }
}
