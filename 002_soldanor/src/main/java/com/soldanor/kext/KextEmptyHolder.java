package com.soldanor.kext;

// Marker type, used only to select a constructor.
class KextEmptyHolder {
}
