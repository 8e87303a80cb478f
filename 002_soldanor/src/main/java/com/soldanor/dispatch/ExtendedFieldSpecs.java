package com.soldanor.dispatch;

/**
 * The base of the tables of field specifications of the requests (push.connection.SpecRegistry).
 */
public class ExtendedFieldSpecs {
}
