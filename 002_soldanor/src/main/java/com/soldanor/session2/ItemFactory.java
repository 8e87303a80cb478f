/*
 * Builds a RequestFilter from item, field and request strings.
 */
package com.soldanor.session2;

public interface ItemFactory extends Parent {

	RequestFilter createRequest(String item, String field, String request);
	
}
