/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.soldanor.rope;

public class Placeholder {

}
