/*
 * Builds the string key under which an Item's statistics are sampled for a Resource. The key joins
 * the item's group name and its own name with a separator that is fixed once when the class loads.
 */
package com.soldanor.jmx;

import com.soldanor.dispatch.Item;
import com.soldanor.sampling.KeyMapper;

class ResourceKeyMapper extends KeyMapper<Item>
{
  final Resource resource;
  static private final String separator;
  
  // the separator is stored encoded and decoded once at class load
  static
  { char[] chars = "".toCharArray();
    int i = 0;
    do
    { int key;
      // The per-position key repeats every seven characters and is XORed with 68 before it is
      // applied.
      switch (i%7)
      { case 0: key = 78; break;
        case 1: key = 3; break;
        case 2: key = 116; break;
        case 3: key = 73; break;
        case 4: key = 121; break;
        case 5: key = 7; break;
        default: key = 100; break;
      }
      chars[i] = (char)(chars[i] ^ (68 ^ key));
      i++;
    }
    while (i<chars.length);
    separator = new String(chars).intern();
  }
  
  ResourceKeyMapper (Resource resource)
  { this.resource = resource;
  }
  
  /**
   * Equal group and item names always give equal keys.
   */
  public String toKey (Item native_key)
  { return native_key.group.getName() + separator + native_key.getName();
  }
}
