/*
 * Pairs a name with a DataSchema as a value key for maps and sets, and holds a process-wide
 * Platform array that Item's table loops read to decide whether to visit every table or only the
 * first.
 */
package com.soldanor.push.subscription;

import com.soldanor.metadata.DataSchema;
import com.soldanor.init.Platform;

public class ItemKey {
  public final String name;
  public final DataSchema schema;
  /**
   * Shared by all callers; setPlatforms replaces it for the whole process.
   */
  private static Platform[] ALL_PLATFORMS;
  private static final String SEP;


  @Override
  public boolean equals(Object obj) {
    // Equal only when the other object is an ItemKey with an equal name and an equal schema.
    return obj == this?true:(obj == null?false:(!(obj instanceof ItemKey)?false:this.name.equals(((ItemKey)obj).name) && this.schema.equals(((ItemKey)obj).schema)));
  }

  @Override
  public int hashCode() {
    // Uses only the name, which stays consistent with equals because equal keys share a name; keys
    // differing only by schema share a hash bucket.
    return this.name.hashCode();
  }

  @Override
  public String toString() {
    // The name, then the separator, then the schema's string form.
    return this.name + SEP + this.schema;
  }

  public static void setPlatforms(Platform[] allPlatforms) {
    ALL_PLATFORMS = allPlatforms;
  }

  public static Platform[] getPlatforms() {
    return ALL_PLATFORMS;
  }
  static {
    if(getPlatforms() != null) {
      setPlatforms(new Platform[2]);
    }

    // the separator is kept encoded and is decoded here
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    int key = 124;
    boolean decode = length <= 1;
    String decoded;

    while(true) {
      if(decode) {
        int mask;
        switch(index % 7) {
          case 0:
            mask = 3;
            break;
          case 1:
            mask = 82;
            break;
          case 2:
            mask = 53;
            break;
          case 3:
            mask = 112;
            break;
          case 4:
            mask = 97;
            break;
          case 5:
            mask = 76;
            break;
          default:
            mask = 114;
            break;
        }
        // Same scheme as DateFormatHolder with its own key and masks: each character is XORed with
        // key combined with a mask chosen by its position modulo 7, and the result is interned
        // into SEP.
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
        decode = false;
        continue;
      }
      if(length <= index) {
        decoded = new String(chars).intern();
        break;
      }
      decode = true;
    }

    SEP = decoded;
  }

  public ItemKey(String name, DataSchema schema) {
    this.name = name;
    this.schema = schema;
  }

  /**
   * The key of an Adapter Set: its name, with the schema of a Data Adapter of the same name.
   */
  public static ItemKey of(String name) {
    return new ItemKey(name, DataSchema.forName(name));
  }
}
