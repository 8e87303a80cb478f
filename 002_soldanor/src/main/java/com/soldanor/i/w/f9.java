/*
 * Declares a package-private class with no fields, methods or explicit constructors.
 */
package com.soldanor.i.w;

class f9 {
}
