package com.soldanor.jmx;

// Marker type, used only to select a constructor.
class EmptyHolder {
}
