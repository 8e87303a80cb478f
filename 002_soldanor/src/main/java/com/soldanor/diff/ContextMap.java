/*
 * Keeps a HashMap behind the ContextLookup interface and shows its contents through the map's own
 * toString.
 */
package com.soldanor.diff;

import java.util.HashMap;

final class ContextMap implements ContextLookup
{
    final HashMap map;

    ContextMap(HashMap map)
    {
	this.map = map;
    }

    @Override
    public Object lookup(String contextName)
    {
	return null;
    }

    @Override
    public String toString()
    {
	return map.toString();
    }
}
