/*
 * Empty package-private class with no members.
 */
package com.soldanor.codec;

class Placeholder {
}
