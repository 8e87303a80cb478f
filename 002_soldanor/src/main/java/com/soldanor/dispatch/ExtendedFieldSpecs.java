package com.soldanor.dispatch;

/**
 * Base of the registries of the field specifications of the requests.
 */
public class ExtendedFieldSpecs {
}
