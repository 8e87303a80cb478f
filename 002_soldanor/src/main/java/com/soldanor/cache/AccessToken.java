package com.soldanor.cache;

// Marker type of the unused argument of the package constructors of Node and Bucket.
final class AccessToken {
    private AccessToken() {
    }
}
