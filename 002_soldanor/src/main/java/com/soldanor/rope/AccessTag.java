package com.soldanor.rope;

// Marker type of the unused argument of Node's package constructor.
final class AccessTag {
    private AccessTag() {
    }
}
