/*
 * Builds the sampling key for a ChannelError by joining the error's name and its code with a
 * separator fixed once when the class loads. Errors with equal name and code always share a key.
 */
package com.soldanor.jmx;

import com.soldanor.net.channel.ChannelError;
import com.soldanor.sampling.KeyMapper;

class SocketKeyMapper extends KeyMapper<ChannelError>
{
  final ServerSocket.SocketHelper helper;
  static private final String separator;
  
  // the separator is stored encoded and decoded once at class load
  static
  { char[] chars = "".toCharArray();
    int i = 0;
    do
    { int key;
      // The per-position key repeats every seven characters and is XORed with 56 before it is
      // applied.
      switch (i%7)
      { case 0: key = 37; break;
        case 1: key = 110; break;
        case 2: key = 59; break;
        case 3: key = 101; break;
        case 4: key = 89; break;
        case 5: key = 79; break;
        default: key = 113; break;
      }
      chars[i] = (char)(chars[i] ^ (56 ^ key));
      i++;
    }
    while (i<chars.length);
    separator = new String(chars).intern();
  }
  
  SocketKeyMapper (ServerSocket.SocketHelper helper)
  { this.helper = helper;
  }
  
  public String toKey (ChannelError native_key)
  { return native_key.getName() + separator + native_key.code;
  }
}
