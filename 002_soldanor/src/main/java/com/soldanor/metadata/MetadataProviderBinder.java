/*
 * Binds each operation named by a @Bound annotation on MpnMetadataProvider's declared methods to a
 * public method of a supplied MetadataProvider implementation, using reflection. The constructor
 * looks up a same-named method with the same parameter types on the provider's class. It
 * classifies that method by its declaring class (the MetadataProvider interface, one of two
 * adapter classes, or the provider's own code) and by the operation's Version. It records the
 * outcome in two arrays indexed by MetadataOp.index: a bound Method or a boolean flag. Callers
 * then query hasBoundMethod, getBoundMethod or getFlag, or call createMetadataView to wrap the
 * provider in a MetadataView. Log and exception texts come from a string table that decode expands
 * lazily.
 */
package com.soldanor.metadata;

import com.soldanor.adapters.metadata.LiteralBasedProvider;
import com.soldanor.init.ProxyLogger;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderAdapter;
import com.soldanor.reflect.ProxyFactory;
import com.soldanor.server.metadata.adapters.ProviderException;

import java.lang.reflect.Method;

/**
 * State is fixed once a constructor returns. The no-argument constructor yields an unbound binder
 * whose queries return false or null, because each public query checks provider first.
 */
public class MetadataProviderBinder {

    /**
     * Null only when the no-argument constructor was used; every accessor except getProvider
     * treats null as "nothing bound".
     */
    private final MetadataProvider provider;
    /**
     * Indexed by MetadataOp.index; a non-null slot holds the provider method chosen to serve that
     * operation, and null means no binding was made.
     */
    private final Method[] boundMethods;
    /**
     * Written only in the OLD_VERSION_SAME_ARGS branch; a slot is true when the provider's method
     * with the interface's return type is declared neither by MetadataProvider nor by an adapter
     * class.
     */
    private final boolean[] adapterFlags;
    /**
     * Filled once by the static initializer with 26 masked entries; decode reads from it by index.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings; an entry stays null until decode first expands that index.
     */
    private static final String[] decodedStrings;

    // Unpacks the encoded string table: each chunk holds length-prefixed, XOR-masked segments
    static {
        // The size 26 matches decodedStrings, and count is the next free slot.
        String[] strings = new String[26];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first segment; each later segment takes its length from the character just
        // before it.
        int segmentLength = '9';
        // Starts at -1 so the increment at the top of the loop lands on the first character; later
        // it steps over the length character.
        int position = -1;
        // Key for the first chunk; the second chunk switches to 24.
        int key = 37;
        boolean lastChunk = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // Masks repeat with period 7 and are XORed with the chunk key; e.g. with key 37,
                // position 0 uses 37^5 = 32 and position 8 (8 % 7 = 1) uses 37^17 = 52.
                switch (i % 7) {
                    case 0: mask = 5; break;
                    case 1: mask = 17; break;
                    case 2: mask = 31; break;
                    case 3: mask = 2; break;
                    case 4: mask = 99; break;
                    case 5: mask = 106; break;
                    default: mask = 78; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Each unmasked segment fills the next table slot in order, so slot numbers follow
            // segment order across both chunks.
            strings[count++] = new String(chars).intern();
            // Skips past the segment just read; if data remains, the character there gives the
            // next segment's length.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // The first time a chunk runs out, the loop resets for the second chunk with its own
            // length and key; the second time, it stops.
            if (lastChunk)
                break;
            lastChunk = true;
            data = "";
            dataLength = "".length();
            segmentLength = '\u0017';
            position = -1;
            key = 24;
        }
        // Only the masked table is built here; decodedStrings starts empty and is filled on
        // demand.
        encodedStrings = strings;
        decodedStrings = new String[26];
    }
    
    /**
     * Leaves every field null, so the instance answers as if no provider were bound.
     */
    public MetadataProviderBinder() {
        provider = null;
        boundMethods = null;
        adapterFlags = null;
    }
    
    public MetadataProviderBinder(MetadataProvider provider, String providerName, ProxyLogger logger) throws ProviderException {
        this.provider = provider;
        
        // The arrays are sized to the largest index plus one so every operation's slot exists even
        // if indices have gaps; e.g. indices 0, 2 and 5 give arrays of length 6.
        int maxOrdinal = 0;
        for (MetadataOp op : MetadataOp.values()) {
            if (MetadataOp.index(op) > maxOrdinal)
                maxOrdinal = MetadataOp.index(op);
        }
        boundMethods = new Method[maxOrdinal + 1];
        adapterFlags = new boolean[maxOrdinal + 1];
        
        // Only methods carrying @Bound matter; the annotation's value picks the MetadataOp whose
        // name, version and index drive the rest.
        for (Method declaredMethod : MpnMetadataProvider.class.getDeclaredMethods()) {
            Bound boundAnnotation = declaredMethod.getAnnotation(Bound.class);
            if (boundAnnotation == null)
                continue;
            
            MetadataOp op = boundAnnotation.value();
            
            // Public lookup by the operation's name and the annotated method's parameter types, so
            // inherited and interface methods count. It returns null when nothing matches or the
            // lookup fails.
            Method providerMethod = findProviderMethod(MetadataOp.methodName(op), declaredMethod.getParameterTypes(), provider, logger);

            // OLD_VERSION: the provider may still implement the old signature, and the binder must
            // decide whether to call it.
            if (MetadataOp.version(op) == Version.OLD_VERSION) {
                if (providerMethod == null)
                    continue;
                
                String errorPrefix = decode(-11706, -13375) + MetadataOp.methodName(op) + decode(-11684, -20758) + provider.getClass().getName();
                // The old signature is only usable if its return type matches the annotated method
                // exactly; a subtype is rejected here.
                if (providerMethod.getReturnType() != declaredMethod.getReturnType())
                    throw new ProviderException(errorPrefix + decode(-11712, 13691));
                // If lookup resolved to MetadataProvider's own declaration, the provider is
                // treated as misconfigured; this is logged as a warning and then thrown.
                if (isMetadataProviderMethod(providerMethod)) {
                    logger.warn(decode(-11682, -18424) + errorPrefix);
                    throw new ProviderException(decode(-11707, -31507) + providerName);
                }
                // Declared by an adapter class means the provider only inherited the old
                // signature, so nothing is bound and the slot stays null.
                if (isAdapterMethod(providerMethod)) {
                    logger.info(errorPrefix + decode(-11688, 7328));
                    continue;
                }
                
                // look up the MetadataProvider method with the same name
                Method declaredProviderMethod = findMetadataMethod(MetadataOp.methodName(op), logger);
                // These checks run only with assertions enabled; findMetadataMethod matches by
                // name alone, so the return type is checked separately.
                assert(declaredProviderMethod != null);
                
                assert(isMetadataProviderMethod(declaredProviderMethod));
                assert(declaredProviderMethod.getReturnType() == providerMethod.getReturnType());
                
                // check whether the provider overrides that method
                Method declaredOvverrideMethod = findProviderMethod(MetadataOp.methodName(op), declaredProviderMethod.getParameterTypes(), provider, logger);
                // The provider also has the interface's own signature: if that comes from
                // MetadataProvider itself, the old method is bound and the call continues.
                if (declaredOvverrideMethod != null) {
                    if (isMetadataProviderMethod(declaredOvverrideMethod)) {
                        logger.error(errorPrefix + decode(-11702, 1303));
                        boundMethods[MetadataOp.index(op)] = providerMethod;
                        continue;
                    }
                    
                    // If the interface signature comes from an adapter, it is only logged at debug
                    // level and the operation is left unbound.
                    if (isAdapterMethod(declaredOvverrideMethod)) {
                        logger.debug(errorPrefix + decode(-11697, -6959));
                        continue;
                    }
                    
                    // The provider implements both the old and the interface signatures in its own
                    // code, which is rejected with ProviderException.
                    logger.warn(errorPrefix + decode(-11681, 17214));
                    throw new ProviderException(decode(-11704, 7020) + providerName);
                }
                
                // No method with the interface's signature exists on the provider, so the old
                // method is bound after an error-level log.
                logger.error(errorPrefix + decode(-11700, -7090));
                boundMethods[MetadataOp.index(op)] = providerMethod;
            } else if (MetadataOp.version(op) == Version.OLD_VERSION_SAME_ARGS) {
                Method metadataProviderMethod = findDeclaredProviderMethod(MetadataOp.methodName(op), declaredMethod.getParameterTypes(), logger);
                assert(metadataProviderMethod != null);

                assert(isMetadataProviderMethod(metadataProviderMethod));
                
                String errorPrefix = MetadataOp.methodName(op) + decode(-11686, -5442) + provider.getClass().getName();
                // If the interface's return type equals the annotated method's, the two signatures
                // collide and construction fails.
                if (metadataProviderMethod.getReturnType() == declaredMethod.getReturnType())
                    throw new ProviderException(decode(-11711, -3968) + errorPrefix);
                
                assert(providerMethod != null);
                
                // The provider answers with the interface's return type, so nothing is bound; the
                // flag records whether the provider's own code supplies that method.
                if (metadataProviderMethod.getReturnType() == providerMethod.getReturnType()) {
                    // true when the provider implements the method itself
                    adapterFlags[MetadataOp.index(op)] = !isMetadataProviderMethod(providerMethod) && !isAdapterMethod(providerMethod);
                    continue;
                }
                
                // Any other return type must equal the annotated method's exactly, or construction
                // fails.
                if (providerMethod.getReturnType() != declaredMethod.getReturnType())
                    throw new ProviderException(decode(-11689, 18692) + errorPrefix + decode(-11705, -21764));
                    
                assert(!isMetadataProviderMethod(providerMethod));
                assert(!isAdapterMethod(providerMethod));
                // Reaching here means the provider implements the old return type itself, so that
                // method is bound and an error-level message is logged.
                logger.error(decode(-11710, 6049) + errorPrefix + decode(-11683, -3832));
                boundMethods[MetadataOp.index(op)] = providerMethod;
            } else {
                // Current version: an absent method simply leaves the slot null.
                if (providerMethod == null)
                    continue;
                
                assert(!isMetadataProviderMethod(providerMethod));
                assert(!isAdapterMethod(providerMethod));
                
                String errorPrefix = decode(-11685, -12025) + MetadataOp.methodName(op) + decode(-11686, -5442) + provider.getClass().getName();
                // Binding accepts a covariant return; e.g. an annotated return of Object accepts a
                // provider method returning String, while the reverse is logged as an error and
                // left unbound.
                if (declaredMethod.getReturnType().isAssignableFrom(providerMethod.getReturnType())) {
                    logger.debug(errorPrefix);
                    boundMethods[MetadataOp.index(op)] = providerMethod;
                    continue;
                }
                
                logger.error(errorPrefix + decode(-11703, -7391));
            }
        }
    }

    /**
     * Returns the provider's public method with this name and parameter types, or null. A missing
     * method is silent; any other RuntimeException or Error is logged and swallowed rather than
     * rethrown.
     */
    private static Method findProviderMethod(String opName, Class<?>[] params, MetadataProvider provider, ProxyLogger logger) {
        Class<?> providerClass = provider.getClass();
        try {
            return providerClass.getMethod(opName, params);
        } catch (NoSuchMethodException ns) {
        } catch (RuntimeException | Error re) {
            logger.error(decode(-11708, 4042) + providerClass.getCanonicalName());
            logger.trace(decode(-11709, 13641) + opName);
        }
        return null;
    }

    /**
     * Matches by name only, ignoring parameters. If more than one or none match, it warns and
     * trips an assertion; with assertions off, it returns the last match, or null when there is
     * none.
     */
    private static Method findMetadataMethod(String opName, ProxyLogger logger) {
        Method metadataMethod = null;
        for (Method declaredMethod : MetadataProvider.class.getDeclaredMethods()) {
            if (!declaredMethod.getName().equals(opName))
                continue;
            if (metadataMethod != null) {
                logger.warn(decode(-11701, -12915) + opName);
                assert(false);
            }
            metadataMethod = declaredMethod;
        }
        if (metadataMethod == null) {
            logger.warn(decode(-11687, -492) + opName);
            assert(false);
        }
        return metadataMethod;
    }
    
    /**
     * Uses getDeclaredMethod, so only methods declared directly on MetadataProvider are found,
     * with exact parameter types. A failure is logged and null is returned.
     */
    private static Method findDeclaredProviderMethod(String opName, Class<?>[] params, ProxyLogger logger) {
        try {
            return MetadataProvider.class.getDeclaredMethod(opName, params);
        } catch (NoSuchMethodException e) {
            logger.warn(decode(-11699, 14147) + opName);
            assert(false);
        } catch (RuntimeException | Error re) {
            logger.error(decode(-11698, 21437) + MetadataProvider.class.getCanonicalName());
            logger.trace(decode(-11690, 17023) + opName);
        }
        return null;
    }
    
    /**
     * True when the lookup resolved to the interface's own declaration, i.e. the provider class
     * does not override it.
     */
    private static boolean isMetadataProviderMethod(Method method) {
        return method.getDeclaringClass().equals(MetadataProvider.class);
    }
    
    /**
     * Compares the declaring class exactly, so a method declared in a subclass of either adapter
     * does not count as an adapter method.
     */
    private static boolean isAdapterMethod(Method method) {
        Class<?> clazz = method.getDeclaringClass();
        return clazz.equals(MetadataProviderAdapter.class)
                        || clazz.equals(LiteralBasedProvider.class);
    }
    
    /**
     * Meaningful only for OLD_VERSION_SAME_ARGS operations; other versions never set a flag, so
     * they would read false.
     */
    public boolean getFlag(MetadataOp op) {
        assert(MetadataOp.version(op) == Version.OLD_VERSION_SAME_ARGS);
        
        if (provider == null)
            return false;
        
        assert(adapterFlags.length > MetadataOp.index(op));
        return adapterFlags[MetadataOp.index(op)];
    }
    
    /**
     * False both for an unbound binder and for an operation the constructor skipped or rejected.
     */
    public boolean hasBoundMethod(MetadataOp op) {
        if (provider == null)
            return false;
        
        assert(boundMethods.length > MetadataOp.index(op));
        return boundMethods[MetadataOp.index(op)] != null;
    }

    /**
     * Returns the bound provider method, or null under the same conditions where hasBoundMethod is
     * false.
     */
    public Method getBoundMethod(MetadataOp op) {
        if (provider == null)
            return null;
        
        assert(boundMethods.length > MetadataOp.index(op));
        return boundMethods[MetadataOp.index(op)];
    }

    private Method resolveBoundMethod(Method method) {
        Bound bound = method.getAnnotation(Bound.class);
        if (bound != null) {
            return getBoundMethod(bound.value());
        } else {
            return null;
        }
    }

    /**
     * Returns null for an unbound binder; otherwise it pairs this binder with a ProxyFactory
     * wrapping the provider.
     */
    public ProxyFactory createMetadataView() {
        if (provider == null)
            return null;
        ProxyFactory viewFactory = ProxyFactory.wrap(provider);
        return new MetadataView(this, viewFactory);
    }

    public MetadataProvider getProvider() {
        return provider;
    }

    /**
     * Package-level access to resolveBoundMethod for callers in this package that hold a binder
     * and a method.
     */
    static Method boundMethodOf(MetadataProviderBinder binder, Method method) {
        return binder.resolveBoundMethod(method);
    }

    // Decodes an entry of the string table on first use and caches it
    private static String decode(int id, int seed) {
        // The id is XORed with a fixed constant and truncated to 16 bits to give the slot; e.g. id
        // -11706 is 0xFFFFD246, XOR gives 9, and id -11712 gives 15.
        int index = (id ^ 0xffffd24f) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int base;
            // The low byte of the first masked character picks a base from a fixed 256-entry
            // table; any value outside 0 to 254 falls to the default.
            switch (chars[0] & 0xff) {
                case 0: base = 238; break;
                case 1: base = 152; break;
                case 2: base = 25; break;
                case 3: base = 161; break;
                case 4: base = 179; break;
                case 5: base = 252; break;
                case 6: base = 47; break;
                case 7: base = 100; break;
                case 8: base = 180; break;
                case 9: base = 88; break;
                case 10: base = 83; break;
                case 11: base = 121; break;
                case 12: base = 17; break;
                case 13: base = 163; break;
                case 14: base = 35; break;
                case 15: base = 114; break;
                case 16: base = 166; break;
                case 17: base = 174; break;
                case 18: base = 204; break;
                case 19: base = 173; break;
                case 20: base = 82; break;
                case 21: base = 101; break;
                case 22: base = 191; break;
                case 23: base = 226; break;
                case 24: base = 52; break;
                case 25: base = 245; break;
                case 26: base = 13; break;
                case 27: base = 89; break;
                case 28: base = 210; break;
                case 29: base = 250; break;
                case 30: base = 72; break;
                case 31: base = 70; break;
                case 32: base = 154; break;
                case 33: base = 108; break;
                case 34: base = 240; break;
                case 35: base = 177; break;
                case 36: base = 107; break;
                case 37: base = 41; break;
                case 38: base = 104; break;
                case 39: base = 36; break;
                case 40: base = 16; break;
                case 41: base = 15; break;
                case 42: base = 84; break;
                case 43: base = 207; break;
                case 44: base = 20; break;
                case 45: base = 182; break;
                case 46: base = 63; break;
                case 47: base = 94; break;
                case 48: base = 202; break;
                case 49: base = 71; break;
                case 50: base = 201; break;
                case 51: base = 242; break;
                case 52: base = 185; break;
                case 53: base = 176; break;
                case 54: base = 53; break;
                case 55: base = 155; break;
                case 56: base = 237; break;
                case 57: base = 200; break;
                case 58: base = 138; break;
                case 59: base = 192; break;
                case 60: base = 28; break;
                case 61: base = 4; break;
                case 62: base = 38; break;
                case 63: base = 55; break;
                case 64: base = 78; break;
                case 65: base = 209; break;
                case 66: base = 18; break;
                case 67: base = 219; break;
                case 68: base = 160; break;
                case 69: base = 97; break;
                case 70: base = 150; break;
                case 71: base = 195; break;
                case 72: base = 102; break;
                case 73: base = 56; break;
                case 74: base = 249; break;
                case 75: base = 50; break;
                case 76: base = 85; break;
                case 77: base = 214; break;
                case 78: base = 189; break;
                case 79: base = 137; break;
                case 80: base = 196; break;
                case 81: base = 29; break;
                case 82: base = 120; break;
                case 83: base = 57; break;
                case 84: base = 64; break;
                case 85: base = 44; break;
                case 86: base = 27; break;
                case 87: base = 199; break;
                case 88: base = 40; break;
                case 89: base = 178; break;
                case 90: base = 248; break;
                case 91: base = 119; break;
                case 92: base = 117; break;
                case 93: base = 115; break;
                case 94: base = 32; break;
                case 95: base = 9; break;
                case 96: base = 235; break;
                case 97: base = 212; break;
                case 98: base = 96; break;
                case 99: base = 230; break;
                case 100: base = 149; break;
                case 101: base = 190; break;
                case 102: base = 69; break;
                case 103: base = 220; break;
                case 104: base = 33; break;
                case 105: base = 193; break;
                case 106: base = 60; break;
                case 107: base = 74; break;
                case 108: base = 247; break;
                case 109: base = 11; break;
                case 110: base = 30; break;
                case 111: base = 129; break;
                case 112: base = 91; break;
                case 113: base = 125; break;
                case 114: base = 81; break;
                case 115: base = 6; break;
                case 116: base = 233; break;
                case 117: base = 87; break;
                case 118: base = 10; break;
                case 119: base = 110; break;
                case 120: base = 251; break;
                case 121: base = 130; break;
                case 122: base = 79; break;
                case 123: base = 65; break;
                case 124: base = 128; break;
                case 125: base = 37; break;
                case 126: base = 253; break;
                case 127: base = 67; break;
                case 128: base = 127; break;
                case 129: base = 169; break;
                case 130: base = 48; break;
                case 131: base = 168; break;
                case 132: base = 188; break;
                case 133: base = 0; break;
                case 134: base = 205; break;
                case 135: base = 215; break;
                case 136: base = 197; break;
                case 137: base = 198; break;
                case 138: base = 46; break;
                case 139: base = 218; break;
                case 140: base = 118; break;
                case 141: base = 148; break;
                case 142: base = 51; break;
                case 143: base = 23; break;
                case 144: base = 183; break;
                case 145: base = 187; break;
                case 146: base = 14; break;
                case 147: base = 213; break;
                case 148: base = 243; break;
                case 149: base = 142; break;
                case 150: base = 147; break;
                case 151: base = 227; break;
                case 152: base = 122; break;
                case 153: base = 86; break;
                case 154: base = 124; break;
                case 155: base = 103; break;
                case 156: base = 158; break;
                case 157: base = 2; break;
                case 158: base = 146; break;
                case 159: base = 42; break;
                case 160: base = 140; break;
                case 161: base = 111; break;
                case 162: base = 255; break;
                case 163: base = 112; break;
                case 164: base = 98; break;
                case 165: base = 171; break;
                case 166: base = 131; break;
                case 167: base = 21; break;
                case 168: base = 19; break;
                case 169: base = 132; break;
                case 170: base = 34; break;
                case 171: base = 229; break;
                case 172: base = 223; break;
                case 173: base = 77; break;
                case 174: base = 170; break;
                case 175: base = 206; break;
                case 176: base = 43; break;
                case 177: base = 221; break;
                case 178: base = 80; break;
                case 179: base = 7; break;
                case 180: base = 116; break;
                case 181: base = 246; break;
                case 182: base = 231; break;
                case 183: base = 211; break;
                case 184: base = 194; break;
                case 185: base = 95; break;
                case 186: base = 165; break;
                case 187: base = 92; break;
                case 188: base = 203; break;
                case 189: base = 66; break;
                case 190: base = 208; break;
                case 191: base = 232; break;
                case 192: base = 241; break;
                case 193: base = 236; break;
                case 194: base = 224; break;
                case 195: base = 186; break;
                case 196: base = 222; break;
                case 197: base = 5; break;
                case 198: base = 106; break;
                case 199: base = 26; break;
                case 200: base = 225; break;
                case 201: base = 113; break;
                case 202: base = 175; break;
                case 203: base = 109; break;
                case 204: base = 45; break;
                case 205: base = 156; break;
                case 206: base = 126; break;
                case 207: base = 167; break;
                case 208: base = 62; break;
                case 209: base = 151; break;
                case 210: base = 234; break;
                case 211: base = 162; break;
                case 212: base = 145; break;
                case 213: base = 244; break;
                case 214: base = 24; break;
                case 215: base = 59; break;
                case 216: base = 8; break;
                case 217: base = 136; break;
                case 218: base = 135; break;
                case 219: base = 3; break;
                case 220: base = 139; break;
                case 221: base = 157; break;
                case 222: base = 90; break;
                case 223: base = 105; break;
                case 224: base = 134; break;
                case 225: base = 184; break;
                case 226: base = 39; break;
                case 227: base = 12; break;
                case 228: base = 22; break;
                case 229: base = 31; break;
                case 230: base = 159; break;
                case 231: base = 217; break;
                case 232: base = 99; break;
                case 233: base = 216; break;
                case 234: base = 164; break;
                case 235: base = 228; break;
                case 236: base = 61; break;
                case 237: base = 254; break;
                case 238: base = 49; break;
                case 239: base = 239; break;
                case 240: base = 123; break;
                case 241: base = 143; break;
                case 242: base = 58; break;
                case 243: base = 1; break;
                case 244: base = 181; break;
                case 245: base = 144; break;
                case 246: base = 153; break;
                case 247: base = 133; break;
                case 248: base = 93; break;
                case 249: base = 54; break;
                case 250: base = 73; break;
                case 251: base = 141; break;
                case 252: base = 76; break;
                case 253: base = 172; break;
                case 254: base = 68; break;
                default: base = 75; break;
            }
            // Low byte of the seed minus base, wrapped into 0 to 255; e.g. seed 4042 (0x0FCA) has
            // low byte 202, so with base 20 the even mask is 182.
            int evenMask = (seed & 0xff) - base;
            if (evenMask < 0) {
                evenMask += 256;
            }
            // Bits 8 to 15 of the seed minus base, wrapped the same way; for seed 4042 the high
            // byte is 15, so with base 20 it becomes 15 - 20 + 256 = 251.
            int oddMask = ((seed & 0xffff) >>> 8) - base;
            if (oddMask < 0) {
                oddMask += 256;
            }
            // Even and odd positions use separate masks. After each character, its mask is rotated
            // right by 3 within 8 bits and XORed with the unmasked character, so every character
            // depends on earlier ones of the same parity. E.g. a mask of 1 rotates to 32.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenMask);
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and stored, so later calls for the same index return the cached string
            // without repeating the work.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
