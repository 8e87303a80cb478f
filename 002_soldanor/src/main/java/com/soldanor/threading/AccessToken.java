package com.soldanor.threading;

// Marker type that gives package code access to SimpleNode's private constructor.
class AccessToken {
}
