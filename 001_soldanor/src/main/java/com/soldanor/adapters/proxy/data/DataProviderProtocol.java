package com.soldanor.adapters.proxy.data;

import com.soldanor.adapters.proxy.ElaborationException;
import com.soldanor.adapters.proxy.GenericRemoteException;
import com.soldanor.adapters.proxy.ProtocolException;
import com.soldanor.adapters.proxy.RemotingProtocol;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.data.FailureException;
import com.soldanor.interfaces.data.SubscriptionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Bean for printing the requests to and parsing the replies and notifications of a remote Data
 * Adapter, in the style of the metadata protocol: a three-letter method name followed by typed
 * tokens (<code>S</code> string, <code>B</code> boolean, <code>Y</code> bytes, <code>V</code>
 * void, <code>E</code> exception with a subtype letter).<BR>
 * Requests: <code>DPI</code> (init), <code>SUB</code> (subscribe), <code>USB</code> (unsubscribe),
 * answered with the same method name. Notifications, which carry a send time in place of the
 * request id: <code>UPD</code> (update), <code>EOS</code> (end of snapshot), <code>CLS</code>
 * (clear snapshot), <code>DFO</code> (field diff order) and the failure notification, named by
 * {@link RemotingProtocol#METHOD_FAILURE}.
 */
public class DataProviderProtocol extends RemotingProtocol {

    /** Type for the diff algorithms of a field, one character each. */
    public final static char TYPE_DIFF_ALGORITHMS = 'F';
    /** Diff algorithm {@link DiffAlgorithm#DIFF_MATCH_PATCH}. */
    public final static char TYPE_DIFF_ALGORITHM_DIFF_MATCH_PATCH = 'M';
    /** Diff algorithm {@link DiffAlgorithm#JSON_PATCH}. */
    public final static char TYPE_DIFF_ALGORITHM_JSON_PATCH = 'J';

    /** Sub-type for {@link DataProviderException}. */
    public final static char SUBTYPE_DATAPROVIDER_EXCEPTION = 'D';
    /** Sub-type for {@link SubscriptionException}. */
    public final static char SUBTYPE_SUBSCRIPTION_EXCEPTION = 'U';
    /** Sub-type for {@link FailureException}. */
    public final static char SUBTYPE_FAILURE_EXCEPTION = 'F';

    /** Name for init(). */
    public final static String METHOD_DATA_INIT = "DPI";
    /** Name for subscribe(). */
    public final static String METHOD_SUBSCRIBE = "SUB";
    /** Name for unsubscribe(). */
    public final static String METHOD_UNSUBSCRIBE = "USB";
    /** Name for the update notification. */
    public final static String METHOD_UPDATE = "UPD";
    /** Name for the end-of-snapshot notification. */
    public final static String METHOD_END_OF_SNAPSHOT = "EOS";
    /** Name for the clear-snapshot notification. */
    public final static String METHOD_CLEAR_SNAPSHOT = "CLS";
    /** Name for the field-diff-order notification. */
    public final static String METHOD_DECLARE_FIELD_DIFF_ORDER = "DFO";

    /**
     * Name of the credentials message, as in the metadata protocol.
     */
    private final static String CREDENTIALS = "RAC";

    /**
     * An update notification, read by {@link #readUpdate}.
     */
    public static class UpdateData {
        public String item;
        public boolean isSnapshot;
        /** Field names to values: String, null or byte[]. */
        public Map<String, Object> event;
    }

    /**
     * A field-diff-order notification, read by {@link #readDeclareFieldDiffOrder}.
     */
    public static class FieldDiffOrderData {
        public String item;
        public Map<String, DiffAlgorithm[]> algorithms;
    }

    /**
     * <code>DPI (S &lt;key&gt; S &lt;value&gt;)*</code>: the init request with the parameters
     * for the Remote Server.
     */
    public String writeInit(Map params) throws ElaborationException {
        assert ! enabledUTF8Strings();
        StringBuilder sb = new StringBuilder(METHOD_DATA_INIT);
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            sb.append(SEP).append(TYPE_STRING).append(SEP).append(encodeString((String) entry.getKey()));
            sb.append(SEP).append(TYPE_STRING).append(SEP).append(encodeString((String) entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * Reads the init reply: <code>DPI V</code> gives null; <code>DPI</code> alone and
     * <code>DPI (S &lt;key&gt; S &lt;value&gt;)*</code> give the attributes of the Remote Server
     * (only when remote properties are supported); <code>DPI ED &lt;msg&gt;</code> and
     * <code>DPI E &lt;msg&gt;</code> throw.
     */
    public Map<String, String> readInit(String reply, boolean supportRemoteProperties)
            throws DataProviderException, ProtocolException, GenericRemoteException {
        assert ! enabledUTF8Strings();
        StringTokenizer tokenizer = new StringTokenizer(reply, String.valueOf(SEP));
        readMethod(tokenizer, METHOD_DATA_INIT, "reply");
        if (!tokenizer.hasMoreTokens()) {
            if (supportRemoteProperties) {
                return new HashMap<String, String>();
            }
            throw new ProtocolException("Token not found while parsing a " + METHOD_DATA_INIT + " reply");
        }
        String type = tokenizer.nextToken();
        switch (type.charAt(0)) {
            case TYPE_VOID:
                return null;
            case TYPE_STRING:
                if (supportRemoteProperties) {
                    tokenizer = new StringTokenizer(reply, String.valueOf(SEP));
                    tokenizer.nextToken();
                    return readStringPairs(tokenizer, METHOD_DATA_INIT + " reply");
                }
                break;
            case TYPE_EXCEPTION:
                String msg = decodeString(next(tokenizer, METHOD_DATA_INIT + " reply"));
                if (type.length() == 1) {
                    throw new GenericRemoteException("Generic exception on remote side: " + msg);
                }
                if (type.charAt(1) == SUBTYPE_DATAPROVIDER_EXCEPTION) {
                    throw new DataProviderException(msg);
                }
                break;
        }
        throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_DATA_INIT + " reply");
    }

    /**
     * Reads the credentials message <code>RAC (S &lt;key&gt; S &lt;value&gt;)*</code>; null for
     * null.
     */
    public Map<String, String> readCredentials(String reply) throws ProtocolException {
        if (reply == null) {
            return null;
        }
        StringTokenizer tokenizer = new StringTokenizer(reply, String.valueOf(SEP));
        readMethod(tokenizer, CREDENTIALS, "message");
        return readStringPairs(tokenizer, CREDENTIALS + " message");
    }

    /**
     * Tells whether a message received without request id is the credentials message.
     */
    public static boolean isCredentialsMessage(String body) {
        return body.equals(CREDENTIALS) || body.startsWith(CREDENTIALS + SEP);
    }

    /**
     * <code>SUB S &lt;item&gt;</code>
     */
    public String writeSubscribe(String item) throws ElaborationException {
        return METHOD_SUBSCRIBE + SEP + TYPE_STRING + SEP + encodeString(item);
    }

    /**
     * Reads <code>SUB V</code>; <code>SUB EU &lt;msg&gt;</code>, <code>SUB EF &lt;msg&gt;</code>
     * and <code>SUB E &lt;msg&gt;</code> throw.
     */
    public void readSubscribe(String reply) throws SubscriptionException, FailureException, ProtocolException, GenericRemoteException {
        readVoidReply(reply, METHOD_SUBSCRIBE);
    }

    /**
     * <code>USB S &lt;item&gt;</code>
     */
    public String writeUnsubscribe(String item) throws ElaborationException {
        return METHOD_UNSUBSCRIBE + SEP + TYPE_STRING + SEP + encodeString(item);
    }

    /**
     * Reads <code>USB V</code>; exceptions as for SUB.
     */
    public void readUnsubscribe(String reply) throws SubscriptionException, FailureException, ProtocolException, GenericRemoteException {
        readVoidReply(reply, METHOD_UNSUBSCRIBE);
    }

    /**
     * Reads the arguments of an update notification:
     * <code>S &lt;item&gt; B &lt;isSnapshot&gt; (S &lt;field&gt; (S &lt;value&gt; | Y &lt;bytes&gt;))*</code>
     */
    public UpdateData readUpdate(String notify) throws ProtocolException {
        String what = METHOD_UPDATE + " notify";
        StringTokenizer tokenizer = new StringTokenizer(notify, String.valueOf(SEP));
        UpdateData data = new UpdateData();
        data.item = readString(tokenizer, what);
        String type = next(tokenizer, what);
        if (type.charAt(0) != TYPE_BOOLEAN) {
            throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + what);
        }
        data.isSnapshot = decodeBoolean(next(tokenizer, what), what);
        data.event = new HashMap<String, Object>();
        while (tokenizer.hasMoreTokens()) {
            String field = readString(tokenizer, what);
            type = next(tokenizer, what);
            String value = next(tokenizer, what);
            switch (type.charAt(0)) {
                case TYPE_STRING:
                    data.event.put(field, decodeString(value));
                    break;
                case TYPE_BYTES:
                    data.event.put(field, decodeBytes(value));
                    break;
                default:
                    throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + what);
            }
        }
        return data;
    }

    /**
     * Reads the arguments of an end-of-snapshot or clear-snapshot notification:
     * <code>S &lt;item&gt;</code>
     */
    public String readItemNotify(String notify, String method) throws ProtocolException {
        return readString(new StringTokenizer(notify, String.valueOf(SEP)), method + " notify");
    }

    /**
     * Reads the arguments of a field-diff-order notification:
     * <code>S &lt;item&gt; (S &lt;field&gt; F &lt;algorithms&gt;)*</code>, where the algorithms
     * are one character each, in order, <code>$</code> for none and <code>#</code> for null.
     */
    public FieldDiffOrderData readDeclareFieldDiffOrder(String notify) throws ProtocolException {
        String what = METHOD_DECLARE_FIELD_DIFF_ORDER + " notify";
        StringTokenizer tokenizer = new StringTokenizer(notify, String.valueOf(SEP));
        FieldDiffOrderData data = new FieldDiffOrderData();
        data.item = readString(tokenizer, what);
        data.algorithms = new HashMap<String, DiffAlgorithm[]>();
        while (tokenizer.hasMoreTokens()) {
            String field = readString(tokenizer, what);
            String type = next(tokenizer, what);
            if (type.charAt(0) != TYPE_DIFF_ALGORITHMS) {
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + what);
            }
            data.algorithms.put(field, decodeDiffAlgorithms(next(tokenizer, what)));
        }
        return data;
    }

    /**
     * Reads the arguments of a failure notification: <code>E &lt;msg&gt;</code>
     */
    public Exception readFailure(String notify) throws ProtocolException {
        StringTokenizer tokenizer = new StringTokenizer(notify, String.valueOf(SEP));
        String type = next(tokenizer, "failure notify");
        if (type.charAt(0) != TYPE_EXCEPTION) {
            throw new ProtocolException("Unknown type '" + type + "' found while parsing a failure notify");
        }
        return new Exception(decodeString(next(tokenizer, "failure notify")));
    }

    protected static DiffAlgorithm[] decodeDiffAlgorithms(String string) throws ProtocolException {
        if (string.equals(VALUE_NULL)) {
            return null;
        }
        if (string.equals(VALUE_EMPTY)) {
            return new DiffAlgorithm[0];
        }
        DiffAlgorithm[] algorithms = new DiffAlgorithm[string.length()];
        for (int i = 0; i < string.length(); i++) {
            switch (string.charAt(i)) {
                case TYPE_DIFF_ALGORITHM_DIFF_MATCH_PATCH:
                    algorithms[i] = DiffAlgorithm.DIFF_MATCH_PATCH;
                    break;
                case TYPE_DIFF_ALGORITHM_JSON_PATCH:
                    algorithms[i] = DiffAlgorithm.JSON_PATCH;
                    break;
                default:
                    throw new ProtocolException("Unknown diff algorithm '" + string.charAt(i) + "' found while decoding diff algorithms");
            }
        }
        return algorithms;
    }

    private void readVoidReply(String reply, String method)
            throws SubscriptionException, FailureException, ProtocolException, GenericRemoteException {
        String what = method + " reply";
        StringTokenizer tokenizer = new StringTokenizer(reply, String.valueOf(SEP));
        readMethod(tokenizer, method, "reply");
        String type = next(tokenizer, what);
        switch (type.charAt(0)) {
            case TYPE_VOID:
                return;
            case TYPE_EXCEPTION:
                String msg = decodeString(next(tokenizer, what));
                if (type.length() == 1) {
                    throw new GenericRemoteException("Generic exception on remote side: " + msg);
                }
                if (type.charAt(1) == SUBTYPE_SUBSCRIPTION_EXCEPTION) {
                    throw new SubscriptionException(msg);
                }
                if (type.charAt(1) == SUBTYPE_FAILURE_EXCEPTION) {
                    throw new FailureException(msg);
                }
                break;
        }
        throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + what);
    }

    private static void readMethod(StringTokenizer tokenizer, String method, String kind) throws ProtocolException {
        String found = next(tokenizer, method + " " + kind);
        if (!found.equals(method)) {
            throw new ProtocolException("Inconsistent method signature '" + found + "' while parsing a " + method + " " + kind);
        }
    }

    private Map<String, String> readStringPairs(StringTokenizer tokenizer, String what) throws ProtocolException {
        Map<String, String> pairs = new HashMap<String, String>();
        while (tokenizer.hasMoreTokens()) {
            String key = readString(tokenizer, what);
            pairs.put(key, readString(tokenizer, what));
        }
        return pairs;
    }

    private String readString(StringTokenizer tokenizer, String what) throws ProtocolException {
        String type = next(tokenizer, what);
        if (type.charAt(0) != TYPE_STRING) {
            throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + what);
        }
        return decodeString(next(tokenizer, what));
    }

    private static boolean decodeBoolean(String value, String what) throws ProtocolException {
        if (value.equals(VALUE_TRUE)) {
            return true;
        }
        if (value.equals(VALUE_FALSE)) {
            return false;
        }
        throw new ProtocolException("Unknown boolean '" + value + "' found while parsing a " + what);
    }

    private static String next(StringTokenizer tokenizer, String what) throws ProtocolException {
        try {
            return tokenizer.nextToken();
        } catch (NoSuchElementException e) {
            throw new ProtocolException("Token not found while parsing a " + what);
        }
    }
}
