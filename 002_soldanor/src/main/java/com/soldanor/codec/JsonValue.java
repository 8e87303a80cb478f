/*
 * Holds JSON source text and parses it into a Jackson tree on first request, caching either the
 * tree or the failure. getTree parses asText() while holding this object's lock. Later calls
 * return the cached tree or rethrow the cached failure: a JsonProcessingException is rethrown as
 * is, and any other throwable is wrapped in a RuntimeException carrying errorMessage. A shared
 * ObjectMapper built in the static initializer does the parsing.
 */
package com.soldanor.codec;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonValue extends StringSource {
  protected JsonNode tree = null;
  protected Throwable parseError = null;

  protected void parseTree(String json) {
    try {
      tree = mapper.readTree(json);

    } catch (JsonProcessingException | RuntimeException |  Error ex) {
      // Runtime exceptions and errors are kept too, so a failed parse is not retried.
      parseError = ex;
    }
  }
  
  public JsonNode getTree() throws JsonProcessingException {
    synchronized (this) {
      if (tree != null) { return tree; }
      
      try {
        if (parseError == null) { parseTree(asText()); }
        
        if (tree == null) {
          if (parseError instanceof JsonProcessingException) {
            throw (JsonProcessingException) parseError;
          }
          throw new RuntimeException(errorMessage, parseError);
        }
        return tree;
        
      } catch (JsonProcessingException ex) {
        throw unwrap(ex);
      }
    }
  }
  
  public JsonValue(String source) {
    super(source);
  }
  
  // ==
  // start of class section
  // ==

  private static final ObjectMapper mapper;
  private static final String errorMessage;

  static {
    // errorMessage is built by XOR-ing each character with a key chosen by its index modulo 7.
    char[] chars = "".toCharArray();
    int index = 0;
    // with at most one character, the first one is decoded before any length check
    boolean decodeNext = chars.length <= 1;
    while (decodeNext || index < chars.length) {
      int key;
      switch (index % 7) {
        case 0:
          key = 101;
          break;
        case 1:
          key = 116;
          break;
        case 2:
          key = 54;
          break;
        case 3:
          key = 60;
          break;
        case 4:
          key = 106;
          break;
        case 5:
          key = 16;
          break;
        default:
          key = 62;
          break;
      }
      chars[index] = (char) (chars[index] ^ (69 ^ key));
      index++;
      decodeNext = false;
    }
    errorMessage = new String(chars).intern();
    
    mapper = new ObjectMapper();
  }
  
  
  private static JsonProcessingException unwrap(JsonProcessingException ex) {
    return ex;
  }
  
} // end of JsonValue
