/*
 * Turns maps, Subscription beans and lists or maps of them into JSON text with Jackson's streaming
 * generator, each public method building its own StringWriter and generator. Values are dispatched
 * by class in writeValue, which falls back to reflective field walking in writeBeanFields for
 * unrecognised types, while primitives go through writePrimitive. Error texts and package prefixes
 * are held encoded: the static block unpacks them once into encodedStrings, and decodeString turns
 * a slot into plain text on first use and caches it.
 */
package com.soldanor.mpn.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.soldanor.errors.ProcessingException;
import com.soldanor.mpndb.beans.Device;
import com.soldanor.mpndb.beans.Subscription;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class JsonWriter {
	
	// Per-position masks applied while unpacking the packed literals
	private static final int[] CHUNK_KEYS = {8, 34, 2, 99, 54, 78, 53};
	
	// Key lookup by the first char of an encoded string
	private static final int[] KEY_TABLE = {
			225, 12, 202, 126, 175, 234, 34, 237, 183, 224,
			206, 37, 152, 167, 153, 35, 146, 182, 110, 158,
			132, 232, 148, 64, 194, 251, 129, 69, 0, 63,
			9, 23, 58, 245, 203, 189, 54, 93, 122, 254,
			95, 123, 198, 109, 255, 233, 166, 91, 143, 68,
			74, 18, 207, 218, 147, 178, 75, 2, 120, 121,
			42, 30, 220, 235, 57, 144, 139, 249, 248, 157,
			103, 33, 114, 217, 32, 149, 65, 76, 125, 89,
			164, 106, 155, 5, 73, 169, 44, 71, 26, 187,
			180, 142, 50, 150, 107, 216, 8, 40, 108, 208,
			195, 226, 51, 130, 184, 102, 87, 31, 13, 174,
			222, 134, 118, 244, 46, 253, 238, 11, 10, 100,
			85, 200, 78, 41, 55, 43, 105, 215, 145, 90,
			48, 193, 190, 29, 47, 81, 80, 88, 111, 181,
			197, 136, 204, 219, 97, 170, 124, 82, 14, 242,
			79, 72, 140, 113, 83, 177, 20, 127, 116, 230,
			176, 250, 214, 49, 186, 228, 160, 223, 36, 3,
			159, 229, 59, 39, 99, 98, 137, 165, 231, 209,
			188, 236, 21, 179, 25, 211, 240, 7, 92, 61,
			241, 243, 94, 16, 86, 213, 212, 24, 45, 131,
			112, 246, 185, 38, 15, 56, 6, 135, 221, 17,
			67, 205, 191, 77, 138, 161, 53, 210, 22, 4,
			199, 171, 117, 196, 141, 151, 128, 19, 156, 28,
			173, 239, 104, 172, 115, 27, 96, 119, 252, 227,
			66, 154, 168, 60, 247, 70, 162, 84, 201, 52,
			192, 133, 101, 62, 1, 163
	};
	
	/**
	 * Seven encoded strings filled by the static block; decodeString indexes this and
	 * decodedStrings with the same slot number.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	
	static {
		// The second unpack call starts writing at the count returned by the first, so both calls
		// together fill the seven slots in order.
		String[] strings = new String[7];
		int count = unpackStrings("", '=', 82, strings, 0);
		unpackStrings("", '\u0011', 4, strings, count);
		encodedStrings = strings;
		decodedStrings = new String[7];
	}
	
	// Splits a packed literal into chunks (each one after the first is preceded by its length char) and unmasks them
	private static int unpackStrings(String packed, int firstLength, int mask, String[] target, int count) {
		// Each character is XORed with mask ^ CHUNK_KEYS[n % 7]; with mask 82 the first character
		// uses 82 ^ 8 = 90 and the second 82 ^ 34 = 112.
		int length = firstLength;
		int index = 0;
		while (true) {
			char[] chars = packed.substring(index, index + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				chars[n] = (char) (chars[n] ^ (mask ^ CHUNK_KEYS[n % 7]));
			}
			target[count++] = new String(chars).intern();
			index += length;
			if (index >= packed.length()) {
				return count;
			}
			// After the first chunk, the character at the current index is read as the next
			// chunk's length and skipped before that chunk is read.
			length = packed.charAt(index);
			index++;
		}
	}
	
	/**
	 * Passes map.getClass() so writeValue takes its Map branch; the generator is closed by
	 * try-with-resources, which flushes its buffer into the StringWriter before toString is read.
	 */
	@SuppressWarnings("unused")
	public static String toJson(Map<String, Object> map) throws ProcessingException {
		StringWriter writer = new StringWriter();
		try (JsonGenerator generator = new JsonFactory().createGenerator(writer)) {
			// Any IOException becomes a ProcessingException whose message is the text decoded from
			// slot 6 followed by the cause's message.
			writeValue(generator, map.getClass(), map);
		} catch (IOException e) {
			throw new ProcessingException(decodeString(722, -27635) + e.getMessage(), e);
		}
		writer.flush();
		return writer.toString();
	}

	/**
	 * Writes one JSON object with one field per map key, and each Subscription is expanded to all
	 * its fields rather than written as its id as writeValue would.
	 */
	@SuppressWarnings("unused")
	public static String subscriptionMapToJson(Map<String, Subscription> map) throws ProcessingException {
		StringWriter writer = new StringWriter();
		try (JsonGenerator generator = new JsonFactory().createGenerator(writer)) {
			generator.writeStartObject();
			for (Map.Entry<String, Subscription> entry : map.entrySet()) {
				generator.writeFieldName(entry.getKey());
				writeBeanFields(generator, entry.getValue());
			}
			generator.writeEndObject();
		} catch (IOException e) {
			throw new ProcessingException(decodeString(724, -25061) + e.getMessage(), e);
		}
		writer.flush();
		return writer.toString();
	}

	/**
	 * Produces a JSON array holding one fully expanded object per list element, in list order.
	 */
	@SuppressWarnings("unused")
	public static String subscriptionListToJson(List<Subscription> list) throws ProcessingException {
		StringWriter writer = new StringWriter();
		try (JsonGenerator generator = new JsonFactory().createGenerator(writer)) {
			generator.writeStartArray();
			for (Subscription subscription : list) {
				writeBeanFields(generator, subscription);
			}
			generator.writeEndArray();
		} catch (IOException e) {
			throw new ProcessingException(decodeString(724, -25061) + e.getMessage(), e);
		}
		writer.flush();
		return writer.toString();
	}

	/**
	 * Writes a single Subscription as one JSON object; errors carry the same slot 0 message prefix
	 * as the other Subscription writers.
	 */
	@SuppressWarnings("unused")
	public static String subscriptionToJson(Subscription subscription) throws ProcessingException {
		StringWriter writer = new StringWriter();
		try (JsonGenerator generator = new JsonFactory().createGenerator(writer)) {
			writeBeanFields(generator, subscription);
		} catch (IOException e) {
			throw new ProcessingException(decodeString(724, -25061) + e.getMessage(), e);
		}
		writer.flush();
		return writer.toString();
	}
	
	/**
	 * Walks the class and each of its superclasses up to Object, writing declared fields in
	 * reflection order. A field is written only if its type is primitive or its package name
	 * starts with one of three decoded prefixes, and fields whose non-primitive type has no
	 * package are skipped.
	 */
	private static void writeBeanFields(JsonGenerator generator, Object bean) throws IOException, JsonGenerationException {
		generator.writeStartObject();
		Class<?> clazz = bean.getClass();
		do {
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					Class<?> fieldType = field.getType();
					Package p = fieldType.getPackage();
					if (p == null && !fieldType.isPrimitive()) {
						continue;
					}
					// An empty name stands in for primitives, which have no package, so startsWith
					// can still be called.
					String pName = p != null ? p.getName() : "";
					if (fieldType.isPrimitive() || pName.startsWith(decodeString(726, 6)) || pName.startsWith(decodeString(720, 7938)) || pName.startsWith(decodeString(721, 11427))) {
						generator.writeFieldName(field.getName());
						writeValue(generator, fieldType, field.get(bean));
					}
				} catch (IllegalAccessException e) {
					generator.writeString(decodeString(725, 23012));
				}
			}
			clazz = clazz.getSuperclass();
		} while (clazz != null);
		generator.writeEndObject();
	}
	
	/**
	 * Null is checked first, so a null field, list element or map value always becomes JSON null
	 * whatever its class. Dates are written as epoch milliseconds, enums by toString, and Device
	 * or Subscription values only by their id. List elements and map values are dispatched by
	 * their runtime class, so they arrive boxed and never reach writePrimitive. Any other class is
	 * expanded reflectively through writeBeanFields.
	 */
	private static void writeValue(JsonGenerator generator, Class<?> valueClass, Object value) throws IOException, JsonGenerationException {
		if (value == null) {
			generator.writeNull();
		} else if (valueClass.isPrimitive()) {
			writePrimitive(generator, valueClass, value);
		} else if (String.class.isAssignableFrom(valueClass)) {
			generator.writeString((String) value);
		} else if (BigInteger.class.isAssignableFrom(valueClass)) {
			generator.writeNumber((BigInteger) value);
		} else if (Long.class.isAssignableFrom(valueClass)) {
			generator.writeNumber((Long) value);
		} else if (Integer.class.isAssignableFrom(valueClass)) {
			generator.writeNumber((Integer) value);
		} else if (Short.class.isAssignableFrom(valueClass)) {
			generator.writeNumber((Short) value);
		} else if (BigDecimal.class.isAssignableFrom(valueClass)) {
			generator.writeNumber((BigDecimal) value);
		} else if (Double.class.isAssignableFrom(valueClass)) {
			generator.writeNumber((Double) value);
		} else if (Float.class.isAssignableFrom(valueClass)) {
			generator.writeNumber((Float) value);
		} else if (Boolean.class.isAssignableFrom(valueClass)) {
			generator.writeBoolean((Boolean) value);
		} else if (Date.class.isAssignableFrom(valueClass)) {
			generator.writeNumber(((Date) value).getTime());
		} else if (Enum.class.isAssignableFrom(valueClass)) {
			generator.writeString(value.toString());
		} else if (Device.class.isAssignableFrom(valueClass)) {
			generator.writeString(((Device) value).getDeviceId());
		} else if (Subscription.class.isAssignableFrom(valueClass)) {
			generator.writeString(((Subscription) value).getSubscriptionId());
		} else if (List.class.isAssignableFrom(valueClass)) {
			generator.writeStartArray();
			for (Object obj : (List<?>) value) {
				writeValue(generator, obj == null ? null : obj.getClass(), obj);
			}
			generator.writeEndArray();
		} else if (Map.class.isAssignableFrom(valueClass)) {
			generator.writeStartObject();
			Map<?, ?> map = (Map<?, ?>) value;
			for (Object key : map.keySet()) {
				Object val = map.get(key);
				Class<?> valClass = val == null ? null : val.getClass();
				// Map keys are written with toString, so a key of any type becomes a JSON field
				// name.
				generator.writeFieldName(key.toString());
				writeValue(generator, valClass, val);
			}
			generator.writeEndObject();
		} else {
			writeBeanFields(generator, value);
		}
	}
	
	/**
	 * Only int, long, boolean, double and float are handled; int is widened to long and float to
	 * double before writing. byte, short and char fields land in the final branch and throw
	 * JsonGenerationException naming the type.
	 */
	private static void writePrimitive(JsonGenerator generator, Class<?> valueClass, Object value) throws IOException, JsonGenerationException {
		if (int.class.isAssignableFrom(valueClass)) {
			generator.writeNumber(((Integer) value).longValue());
		} else if (long.class.isAssignableFrom(valueClass)) {
			generator.writeNumber((Long) value);
		} else if (boolean.class.isAssignableFrom(valueClass)) {
			generator.writeBoolean((Boolean) value);
		} else if (double.class.isAssignableFrom(valueClass)) {
			generator.writeNumber((Double) value);
		} else if (float.class.isAssignableFrom(valueClass)) {
			generator.writeNumber(((Float) value).doubleValue());
		} else {
			throw new JsonGenerationException(decodeString(727, -15811) + valueClass.getName(), generator);
		}
	}


	// Lazily decodes and caches one of the encoded strings
	private static String decodeString(int i, int j) {
		// XORing with 0x2d4 maps the caller's argument onto a slot, for example 722 becomes 6 and
		// 724 becomes 0.
		i = (0x2d4 ^ i) & 0xffff;
		if (decodedStrings[i] == null) {
			char[] c = encodedStrings[i].toCharArray();
			// The starting key comes from KEY_TABLE at the low byte of the first encoded
			// character, and it is subtracted modulo 256 from the low byte of j for even positions
			// and from the high byte for odd positions.
			int key = KEY_TABLE[c[0] & 0xff];
			int k = (j & 0xff) - key;
			if (k < 0) {
				k += 256;
			}
			int oddKey = ((j & 0xffff) >>> 8) - key;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int m = 0; m < c.length; m++) {
				if (m % 2 == 0) {
					c[m] = (char) (c[m] ^ k);
					// After each character, its key is rotated right by three bits within eight
					// bits and XORed with the decoded character, so each output depends on every
					// earlier character at the same parity.
					k = ((k >>> 3 | k << 5) ^ c[m]) & 0xff;
				} else {
					c[m] = (char) (c[m] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ c[m]) & 0xff;
				}
			}
			// The cached result is returned on later calls without decoding again.
			decodedStrings[i] = new String(c).intern();
		}
		return decodedStrings[i];
	}
}
