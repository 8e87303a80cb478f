/*
 * Adapts a raw Map to ContextLookup, answering each key with Map.get and printing as the map.
 */
package com.soldanor.diff;

import java.util.Map;

final class MapContextLookup implements ContextLookup
  {
    final Map map;

    MapContextLookup(final Map map)
    {
      this.map = map;
    }

    @Override
    public Object lookup(final String key)
    {
      // Absent keys and keys mapped to null both yield null.
      return map.get(key);
    }

    @Override
    public String toString()
    {
      return map.toString();
    }
  }
