package com.soldanor.adapters.proxy.metadata;

import com.soldanor.adapters.proxy.ElaborationException;
import com.soldanor.adapters.proxy.GenericRemoteException;
import com.soldanor.adapters.proxy.ProtocolException;
import com.soldanor.adapters.proxy.RemotingProtocol;
import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.ConflictingSessionException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.MpnDeviceInfo;
import com.soldanor.interfaces.metadata.MpnPlatformType;
import com.soldanor.interfaces.metadata.MpnSubscriptionInfo;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.interfaces.metadata.ResourceUnavailableException;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.interfaces.metadata.SubscriptionStatistics;
import com.soldanor.interfaces.metadata.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean for printing the data to be sent and parsing the data read from a remote Metadata Adapter according to 
 * the "Remote Metadata Adapters Protocol".<BR>
 * Methods that read data parse the message and return a new instance of the parsed data structure to the caller.<BR>
 * Methods that write data return the message as a String.
 */
public class MetadataProviderProtocol extends RemotingProtocol {
    
    // data types
    /** Type for a whole array of modes. For details about modes, see {@link #TYPE_MODE_RAW TYPE_MODE_RAW}, 
     *  {@link #TYPE_MODE_MERGE TYPE_MODE_MERGE}, {@link #TYPE_MODE_DISTINCT TYPE_MODE_DISTINCT}
     *  {@link #TYPE_MODE_COMMAND TYPE_MODE_COMMAND} */
    public final static char TYPE_MODES                          = 'M';
    /** Mode type for "RAW". Mode RAW is encoded by an "R" character. */
    public final static char TYPE_MODE_RAW                        = 'R';
    /** Mode type for "MERGE". Mode MERGE is encoded by an "M" character. */
    public final static char TYPE_MODE_MERGE                      = 'M';
    /** Mode type for "DISTINCT". Mode DISTINCT is encoded by a "D" character. */
    public final static char TYPE_MODE_DISTINCT                   = 'D';
    /** Mode type for "COMMAND". Mode COMMAND is encoded by a "C" character. */
    public final static char TYPE_MODE_COMMAND                    = 'C';
    
    /** Type for a platform type. For details about platform types, 
     * see {@link #TYPE_MPN_PLATFORM_APPLE TYPE_MPN_PLATFORM_APPLE} and
     * {@link #TYPE_MPN_PLATFORM_GOOGLE TYPE_MPN_PLATFORM_GOOGLE} */
    public final static char TYPE_MPN_PLATFORM                = 'P';
    /** Platform type for "Apple". Platform type of type APPLE is encoded by an "A" character */
    public final static char TYPE_MPN_PLATFORM_APPLE          = 'A';
    /** Platform type for "Google". Platform type of type GOOGLE is encoded by an "G" character */
    public final static char TYPE_MPN_PLATFORM_GOOGLE         = 'G';
        
    // exception classes
    /** Sub-type for {@link com.soldanor.interfaces.metadata.MetadataProviderException}. <br>
     * The exception type is prefixed by an "E" type character.*/
    public final static char SUBTYPE_METADATAPROVIDER_EXCEPTION  = 'M';
    /** Sub-type for {@link AccessException}. <br>
     * The exception type is prefixed by an "E" type character.*/
    public final static char SUBTYPE_ACCESS_EXCEPTION            = 'A';
    /** Sub-type for {@link CreditsException}. <br>
     * The exception type is prefixed by an "E" type character.*/
    public final static char SUBTYPE_CREDITS_EXCEPTION           = 'C';
    /** Sub-type for {@link ConflictingSessionException}. <br>
     * The exception type is prefixed by an "E" type character.*/
    public final static char SUBTYPE_CONFLICTING_SESSION_EXCEPTION = 'X';
    /** Sub-type for {@link ItemsException}. <br>
     * The exception type is prefixed by an "E" type character.*/
    public final static char SUBTYPE_ITEMS_EXCEPTION             = 'I';
    /** Sub-type for {@link SchemaException}. <br>
     * The exception type is prefixed by an "E" type character.*/
    public final static char SUBTYPE_SCHEMA_EXCEPTION            = 'S';
    /** Sub-type for {@link NotificationException}. <br>
     * The exception type is prefixed by an "E" type character.*/
    public final static char SUBTYPE_NOTIFICATION_EXCEPTION      = 'N';
    /** Sub-type for {@link ResourceUnavailableException}. <br>
     * The exception type is prefixed by an "E" type character.*/
    public final static char SUBTYPE_RESOURCE_UNAVAILABLE_EXCEPTION = 'R';
    
    // methods
    /** Name for metadataInit(). */
    public final static String METHOD_METADATA_INIT                   = "MPI";
    /** Name for getItemData(). */
    public final static String METHOD_GET_ITEM_DATA                   = "GIT";
    /** Name for notifyUser(). */
    public final static String METHOD_NOTIFY_USER                     = "NUS";
    /** Name for notifyUser() (Authenticated version). */
    public final static String METHOD_NOTIFY_USER_AUTH                = "NUA";
    /** Name for getSchema(). */
    public final static String METHOD_GET_SCHEMA                      = "GSC";
    /** Name for getItems(). */
    public final static String METHOD_GET_ITEMS                       = "GIS";
    /** Name for getUserItemData(). */
    public final static String METHOD_GET_USER_ITEM_DATA              = "GUI";
    /** Name for notifyUserMessage(). */
    public final static String METHOD_NOTIFY_USER_MESSAGE             = "NUM";
    /** Name for notifyNewSession(). */
    public final static String METHOD_NOTIFY_NEW_SESSION              = "NNS";
    /** Name for notifySessionClose(). */
    public final static String METHOD_NOTIFY_SESSION_CLOSE            = "NSC";
    /** Name for notifyNewTables(). */
    public final static String METHOD_NOTIFY_NEW_TABLES               = "NNT";
    /** Name for notifyTablesClose(). */
    public final static String METHOD_NOTIFY_TABLES_CLOSE             = "NTC";
    /** Name for notifyMpnDeviceAccess(). */
    public final static String METHOD_NOTIFY_MPN_DEVICE_ACCESS        = "MDA";
    /** Name for notifyMpnSubscriptionActivation(). */
    public final static String METHOD_NOTIFY_MPN_SUBSCRIPTION_ACTIVATION = "MSA";
    /** Name for notifyMpnDeviceTokenChange(). */
    public final static String METHOD_NOTIFY_MPN_DEVICE_TOKEN_CHANGE  = "MDC";
    /** Name for forceSessionTermination(). */
    public final static String METHOD_FORCE_SESSION_TERMINATION       = "FST";
    /** Name for forceUnsubscription(). */
    public final static String METHOD_FORCE_UNSUBSCRIPTION            = "FUS";
    
    /** The "REQUEST_ID" key */
    public final static String KEY_REQUEST_ID = "REQUEST_ID";
    
    public MetadataProviderProtocol() {
    }
    
    // Methods for metadataInit()
    
    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#init init()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * <code>MPI (&lt;param&gt;)*</code><BR><BR>
     * where:
     * <ul>
     * <li><code>param = &lt;S&gt; &lt;S&gt;</code><BR>
     *     each couple of strings represents a Metadata Adapter configuration key and its associated value</li>
     * </ul>
     * 
     * @param params The metadata adapter configuration.
     */
    public String writeInit(Map params) throws ElaborationException {
        // The init request is written only while enabledUTF8Strings() is false; with assertions
        // enabled, a call in the other state fails here.
        assert ! enabledUTF8Strings();
        
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_METADATA_INIT);

        // print params
        Iterator iter = params.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Keys and values are cast to String, so a map holding any other type fails with
            // ClassCastException. Pairs go out in the map's own iteration order, each as
            // S|key|S|value.
            sb.append('|').append('S');
            sb.append('|').append(encodeString((String) entry.getKey()));
            sb.append('|').append('S');
            sb.append('|').append(encodeString((String) entry.getValue()));
        }

        return sb.toString();
    }
    
    /**
     * Reads the response of the remote Metadata Adapter in response to a metadataInit() invocation and creates a corresponding map of parameters to be later passed to the local Server.<BR>
     * The format of the response is: <BR><BR>
     * <code>
     * MPI EM &lt;String&gt;<BR>
     * MPI E &lt;String&gt;<BR>
     * MPI (&lt;S&gt; &lt;key&gt; &lt;S&gt; &lt;value&gt;)*<BR>
     * MPI V
     * </code>
     * 
     * @see RemoteMetadataProvider#init
     *  
     * @param reply The data read from the stream.
     * @param supportRemoteProperties Whether a reply carrying key-value pairs, or no value at all, is accepted.
     * 
     * @return a map of String pairs (possibly empty). null on a V reply.
     */
    public Map<String, String> readInit(String reply, boolean supportRemoteProperties) throws MetadataProviderException, ProtocolException, GenericRemoteException {
        // The init reply is parsed only while enabledUTF8Strings() is false; with assertions
        // enabled, a call in the other state fails here.
        assert ! enabledUTF8Strings();
        
        // StringTokenizer treats a run of '|' as one separator and never returns empty tokens.
        // Every field must therefore be a non-empty token, because a missing field would shift all
        // the tokens that follow it.
        StringTokenizer tokenizer = new StringTokenizer(reply, "|");
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            // The first token must be exactly this method name. A reply meant for another method,
            // or one with a different case, is a protocol error.
            if (!method.equals(METHOD_METADATA_INIT))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + METHOD_METADATA_INIT + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_METADATA_INIT + " reply");
        }

        // decode response
        Map<String, String> parameters = new HashMap<String, String>();

        String type = null;
        try {
            type = tokenizer.nextToken();
        }
        catch(NoSuchElementException nsee) {
            // When remote properties are supported, a bare "MPI" with nothing after the method
            // name is a valid reply and yields an empty map. A V reply yields null instead, so the
            // two outcomes stay distinguishable.
            if (supportRemoteProperties) {
                //This means, no VOI at all, that is the reply is equal to:
                //"MPI"
                return parameters;
            } else {
                throw new ProtocolException("Token not found while parsing a " + METHOD_METADATA_INIT + " reply");
            }
        }

        
        boolean voiReply = false;
        
        // Only the first character of the type token selects the branch. A token such as "EM"
        // enters the E branch, and its second character then selects the exception subtype.
        switch(type.charAt(0)) {
            case 'V':
                // The V reply returns null, not an empty map; any tokens after the V are not read.
                return null; // null result
            case 'S':
                // A leading S is accepted only when remote properties are supported; otherwise it
                // is rejected like any unknown type.
                if (supportRemoteProperties) {
                    //This means a reply with key-value pairs
                    voiReply = true;
                    break;
                } else
                    throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_METADATA_INIT + " reply");
            case 'E':
                // The message token is read before the subtype is checked, so every E reply must
                // carry a message, even one whose subtype turns out to be unknown.
                String msg = tokenizer.nextToken();

                if(type.length() > 1) {
                    // server side exception
                    char subtype = type.charAt(1);

                    switch(subtype) {
                        case SUBTYPE_METADATAPROVIDER_EXCEPTION:
                            throw new MetadataProviderException(decodeString(msg));
                        default:
                            throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a " + METHOD_METADATA_INIT + " reply");
                    }
                }
                else {
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                }

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_METADATA_INIT + " reply");
        }
        
        if (voiReply) {
            assert supportRemoteProperties;
            
            // The first pass only read the leading type token to pick the reply shape. For a
            // key-value reply the whole string is tokenized again from the start, so the loop
            // below can read every pair, including the one whose type token the first pass already
            // consumed.
            tokenizer = new StringTokenizer(reply, "|");
            
            //Skip the method
            String method = tokenizer.nextToken(); 
            assert method.equals(METHOD_METADATA_INIT);
            
            String msg = null;
            ProtocolException re1 = null;
            String typ = null;

            // Each pass consumes exactly four tokens: S, key, S, value. A later pair with the same
            // key replaces the earlier one in the map. An unknown type on either half is reported
            // only after both halves are read, and if both halves are bad the exception thrown is
            // the one built for the second.
            while (tokenizer.hasMoreTokens()) {
                String headerName = "";
                String headerValue = "";
                
                // read headers	
                typ = tokenizer.nextToken();
                switch(typ.toCharArray()[0]) {				  
                    case 'S':
                    String val = tokenizer.nextToken();
                    headerName = decodeString(val);
                    break;
                    
                    default:
                        msg = "Unknown type '" + typ + "' found while parsing a " + METHOD_METADATA_INIT + " request";
                        re1 = new ProtocolException(msg);
                }

                typ = tokenizer.nextToken();
                switch(typ.toCharArray()[0]) {				  
                    case 'S':
                    String val = tokenizer.nextToken();
                    headerValue = decodeString(val);
                    break;
                    
                    default:
                        msg = "Unknown type '" + typ + "' found while parsing a " + METHOD_METADATA_INIT + " request";
                        re1 = new ProtocolException(msg);
                }

                if (msg != null)
                    throw re1;

                parameters.put(headerName, headerValue);
            }
            
            // Control reaches here only when the first type token was 'S', so at least one pair
            // has been stored.
            assert !parameters.isEmpty();
        }
        
        return parameters;
    }
    
    /**
     * Reads a RAC message carrying Clients' Credentials and creates a corresponding map of parameters to be later passed to the local Server.<BR>
     * The format of the message is: <BR><BR>
     * <code>
     * RAC (&lt;S&gt; &lt;key&gt; &lt;S&gt; &lt;value&gt;)*
     * </code>
     * 
     * @param reply The data read from the stream.
     * 
     * @return a map of String pairs (possibly empty). null if the reply is null.
     */
    public Map<String, String> readCredentials(String reply) throws ProtocolException {
        if (reply == null)
            return null;
        
        StringTokenizer tokenizer = new StringTokenizer(reply, "|");
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals("RAC"))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + "RAC" + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + "RAC" + " reply");
        }
        
        // decode response
        Map<String, String> parameters = new HashMap<String, String>();

        String msg = null;
        ProtocolException re1 = null;
        String typ = null;

        while (tokenizer.hasMoreTokens()) {
            String headerName = "";
            String headerValue = "";
            
            // read headers	
            typ = tokenizer.nextToken();
            switch(typ.toCharArray()[0]) {				  
                case 'S':
                    String val = tokenizer.nextToken();
                    headerName = decodeString(val);
                    break;
                    
                default:
                    msg = "Unknown type '" + typ + "' found while parsing a " + "RAC" + " request";
                    re1 = new ProtocolException(msg);
            }
    
            typ = tokenizer.nextToken();
            switch(typ.toCharArray()[0]) {				  
                case 'S':
                    String val = tokenizer.nextToken();
                    headerValue = decodeString(val);
                    break;
                    
                default:
                    msg = "Unknown type '" + typ + "' found while parsing a " + "RAC" + " request";
                    re1 = new ProtocolException(msg);
            }
    
            if (msg != null)
                throw re1;
    
            parameters.put(headerName, headerValue);
        }
        
        return parameters;
    }
    
    // Methods for getItemData()

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#getItemData getItemData()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * <code>GIT (&lt;item_name&gt;)*</code><BR><BR>
     * where:
     * <ul>
     * <li><code>item_name = &lt;S&gt; &lt;String&gt;</code><BR>
     *     the name of an Item to be requested for data</li>
     * </ul>
     *  
     * @param items The list of item names.
     */
    public String writeGetItemData(String[] items) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_GET_ITEM_DATA);

        // print items
        for(int i = 0; i < items.length; i++) {
            sb.append('|').append('S');
            sb.append('|').append(encodeString(items[i]));
        }

        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a getItemData() invocation and creates a corresponding list of parameters to be later passed to the local Server.
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * GIT (I &lt;int&gt; D &lt;double&gt; M &lt;modes&gt;)*<BR>
     * GIT E &lt;String&gt;
     * </code><BR><BR>
     * 
     * @param reply The data read from the stream.
     *  
     * @return an array of {@link RemoteMetadataProvider.ItemData} entries.
     */
    public RemoteMetadataProvider.ItemData[] readGetItemData(String reply) throws ProtocolException, GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|");
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_GET_ITEM_DATA))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + METHOD_GET_ITEM_DATA + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_GET_ITEM_DATA + " reply");
        }

        // The list collects complete entries only, and a reply that is just "GIT" returns an empty
        // array.
        List<RemoteMetadataProvider.ItemData> itemDataList = new LinkedList<RemoteMetadataProvider.ItemData>();

        // decode response
        while(true) {
            RemoteMetadataProvider.ItemData itemData = new RemoteMetadataProvider.ItemData();
            String type = null;

            try {
                type = tokenizer.nextToken();
            }
            catch(NoSuchElementException nsee) {
                // Running out of tokens here, at an entry boundary, is the normal end of the
                // reply.
                RemoteMetadataProvider.ItemData[] itemDatas = new RemoteMetadataProvider.ItemData[itemDataList.size()];
                return itemDataList.toArray(itemDatas);
            }

            switch(type.charAt(0)) {
                case 'I':
                    String distinctSnapshotLength = tokenizer.nextToken();
                    // Example: "GIT|I|10|D|0.5|M|MC" yields one entry with distinctSnapshotLength
                    // 10, minSourceFrequency 0.5 and modes {MERGE, COMMAND}. A non-numeric value
                    // raises NumberFormatException rather than ProtocolException.
                    itemData.distinctSnapshotLength = Integer.parseInt(distinctSnapshotLength);

                    try {
                        type = tokenizer.nextToken();
                    }
                    catch(NoSuchElementException nsee) {
                        throw new ProtocolException("Token not found while parsing a " + METHOD_GET_ITEM_DATA + " reply");
                    }

                    switch(type.charAt(0)) {
                        case 'D':
                            String minSourceFrequency = tokenizer.nextToken();
                            itemData.minSourceFrequency = Double.parseDouble(minSourceFrequency);

                            try {
                                type = tokenizer.nextToken();
                            }
                            catch(NoSuchElementException nsee) {
                                throw new ProtocolException("Token not found while parsing of a " + METHOD_GET_ITEM_DATA + " reply");
                            }

                            switch(type.charAt(0)) {
                                // TYPE_MODES is 'M', the same character as TYPE_MODE_MERGE, and
                                // only position tells them apart: here it is a type token, while
                                // inside the next token it is a mode letter.
                                case TYPE_MODES:
                                    String allowedModes = tokenizer.nextToken();
                                    itemData.allowedModes = decodeModes(allowedModes);
                                    // An entry is added only after all three of its fields have
                                    // parsed. A failure partway through throws, so the entries
                                    // already read are discarded too.
                                    itemDataList.add(itemData);
                                    break;

                                default:
                                    throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_GET_ITEM_DATA + " reply");
                            }
                            break;

                        default:
                            throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_GET_ITEM_DATA + " reply");
                    }
                    break;
                // Only a generic remote exception exists for this method; the subtype character is
                // not examined, so "EM" also ends up here.
                case 'E':
                    String msg = tokenizer.nextToken();
                    // server side exception not allowed in getItemData()
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));

                default:
                    throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_GET_ITEM_DATA + " reply");
            }
        }
    }
    
    // Methods for notifyUser()

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#notifyUser notifyUser()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * <code>(NUS|NUA) &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt; [&lt;S&gt; &lt;String&gt;] (&lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt;)*</code><BR><BR>
     * 
     * where the first parameter is the id of the user; 
     *       the second is his password; <BR>
     *       the third, only in the NUA version, is the client principal; <BR>
     *       then the HTTP headers follow as name-value pairs, possibly followed by the request id
     * 
     * @param user The id of the user.
     * @param password His password.
     * @param httpHeaders The list of HTTP headers received by the client.
     * @param requestId The Request ID, or null if not available.
     * @param authVersion Whether the authenticated (NUA) version is used.
     * @param clientPrincipal The client principal, only sent in the authenticated version.
     */
    public String writeNotifyUser(String user, String password, Map httpHeaders, String requestId, boolean authVersion, String clientPrincipal) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        if (authVersion)
            sb.append(METHOD_NOTIFY_USER_AUTH);
        else
            sb.append(METHOD_NOTIFY_USER);
            
        //print user name and password
        sb.append('|').append('S');
        // User and password are always written, and the principal only in the NUA form. The
        // receiver can therefore tell the number of fixed fields from the method name alone.
        sb.append('|').append(encodeString(user));
        sb.append('|').append('S');
        sb.append('|').append(encodeString(password));

        if (authVersion) {
            //print principal
            sb.append('|').append('S');
            sb.append('|').append(encodeString(clientPrincipal));
        }
            
        // print http headers
        Iterator iter = httpHeaders.entrySet().iterator();
        // Headers go out in the map's iteration order as S|name|S|value pairs, and names and
        // values must both be Strings.
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            sb.append('|').append('S');
            sb.append('|').append(encodeString((String) entry.getKey()));
            sb.append('|').append('S');
            sb.append('|').append(encodeString((String) entry.getValue()));
        }
                
        // The request id travels as one more name-value pair after the headers, keyed by
        // REQUEST_ID, so the receiver finds it in the same pair list. When the id is null, no pair
        // is written at all.
        if (requestId != null) {
            sb.append('|').append('S');
            sb.append('|').append(KEY_REQUEST_ID);
            sb.append('|').append('S');
            sb.append('|').append(encodeString(requestId));
        }
            
        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a notifyUser() invocation and creates a corresponding structure to be later passed to the local Server.
     * The format of the response is: <BR><BR>
     * 
     * <code>(NUS|NUA) D &lt;double&gt; B &lt;bool&gt;</code>
     * 
     * @param reply The data read from the stream.
     * @param authVersion Indicates if the response format is related to the authenticated (NUA) version of notifyUser().
     * @param supportResourceException Only pass true in order for this call to support a ResourceUnavailableException.
     * 
     * @return an object with details about the user just connected.
     */
    public RemoteMetadataProvider.UserData readNotifyUser(String reply, boolean authVersion, boolean supportResourceException) throws AccessException, CreditsException, ProtocolException, GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|"); // Note: extraneous tokens are ignored
        
        // check method name
        final String methodVersion = authVersion ? METHOD_NOTIFY_USER_AUTH : METHOD_NOTIFY_USER; 
        try {
            String method = tokenizer.nextToken();
            
            // The reply must echo the same method name that was sent, so NUS and NUA are not
            // interchangeable.
            if (!method.equals(methodVersion))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + methodVersion + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + methodVersion + " reply");
        }

        // User data is returned only after both the D and the B fields have parsed.
        RemoteMetadataProvider.UserData userData = new RemoteMetadataProvider.UserData();
        

        // decode response
        String type = null;
        try {
            type = tokenizer.nextToken();
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + methodVersion + " reply");
        }

        switch(type.charAt(0)) {
            case 'D':
                String allowedMaxBandwidth = tokenizer.nextToken();
                // Example: "NUS|D|40.0|B|1" gives allowedMaxBandwidth 40.0 and
                // wantsTablesNotification true. A non-numeric value raises NumberFormatException
                // rather than ProtocolException.
                userData.allowedMaxBandwidth = Double.parseDouble(allowedMaxBandwidth);

                try {
                    type = tokenizer.nextToken();
                }
                catch(NoSuchElementException nsee) {
                    throw new ProtocolException("Token not found while parsing a " + methodVersion + " reply");
                }

                switch(type.charAt(0)) {
                    case 'B':
                        String value = tokenizer.nextToken();
                        // Any value other than the exact string "0" counts as true here, so "1" or
                        // "2" both turn table notifications on. readNotifyNewTables instead treats
                        // only "1" as true.
                        userData.wantsTablesNotification = !value.equals("0");
                        break;

                    default:
                        throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + methodVersion + " reply");
                }
                break;

            case 'E':
                String msg = tokenizer.nextToken();

                if(type.length() > 1) {
                    // server side exception
                    char subtype = type.charAt(1);

                    switch(subtype) {
                        case SUBTYPE_CREDITS_EXCEPTION:														
                            // A credits error carries two more tokens after the message: a numeric
                            // error code and then a user message. Both are required.
                            String errorCode = tokenizer.nextToken();
                            String userMsg = tokenizer.nextToken();
                            throw new CreditsException(Integer.parseInt(errorCode), decodeString(msg), decodeString(userMsg));
                        case SUBTYPE_ACCESS_EXCEPTION:
                            throw new AccessException(decodeString(msg));

                        case SUBTYPE_RESOURCE_UNAVAILABLE_EXCEPTION:
                            // ResourceUnavailableException is recognised only when the caller asks
                            // for it; otherwise subtype R is reported as unknown, like any other
                            // unexpected subtype.
                            if (supportResourceException)
                                throw new ResourceUnavailableException(decodeString(msg));
                            else
                                throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a " + methodVersion + " reply");

                        default:
                            throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a " + methodVersion + " reply");
                    }
                }
                else {
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                }

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + methodVersion + " reply");
        }
        
        return userData;
    }

    // Methods for getSchema()

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#getSchema getSchema()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * <code>GSC &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt;</code><BR><BR>
     * 
     * where the first parameter is the id of the user;<BR>
     *       the second is the name of the Group representing the List of items to expand;<BR>
     *       the third is that of the Schema;<BR>
     *       the fourth is the id of the Session
     * 
     * @param user The id of the user.
     * @param session The id of the Session opened with the Client.
     * @param group The name of the Group representing the List of items to expand.
     * @param schema The name of the Schema.
     */
    public String writeGetSchema(String user, String session, String group, String schema) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_GET_SCHEMA);

        //print user name
        sb.append('|').append('S');
        // The wire order is user, group, schema, session, which differs from the parameter order
        // (user, session, group, schema). Moving these blocks would break the remote parser, which
        // reads the fields by position.
        sb.append('|').append(encodeString(user));

        //print group name
        sb.append('|').append('S');
        sb.append('|').append(encodeString(group));

        //print schema name
        sb.append('|').append('S');
        sb.append('|').append(encodeString(schema));

        //print session
        sb.append('|').append('S');
        sb.append('|').append(encodeString(session));

        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a getSchema() invocation and creates a corresponding array of field names to be later passed to the local Server.<BR>
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * GSC (S &lt;String&gt;)*<BR>
     * GSC E[I|S] &lt;String&gt;
     * </code><BR><BR>
     * 
     * @param reply The data read from the stream.
     * 
     * @return A list of field names.
     */
    public String[] readGetSchema(String reply) throws ItemsException, SchemaException, ProtocolException, GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|");
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_GET_SCHEMA))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + METHOD_GET_SCHEMA + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_GET_SCHEMA + " reply");
        }

        List<String> fieldList = new LinkedList<String>();			

        // decode response
        while(true) {
            String type = null;

            try {
                type = tokenizer.nextToken();
            }
            catch(NoSuchElementException nsee) {
                // A reply with no fields after "GSC" yields an empty array, not null.
                String[] fields = new String[fieldList.size()];
                return fieldList.toArray(fields);
            }

            switch(type.charAt(0)) {
                case 'S':
                    String field = tokenizer.nextToken();
                    fieldList.add(decodeString(field));
                    break;
                case 'E':
                    String msg = tokenizer.nextToken();

                    if(type.length() > 1) {
                        // server side exception
                        char subtype = type.charAt(1);

                        // Only the items and schema subtypes are valid for this method; any other
                        // subtype is a protocol error.
                        switch(subtype) {																												
                            case SUBTYPE_ITEMS_EXCEPTION:
                                throw new ItemsException(decodeString(msg));

                            case SUBTYPE_SCHEMA_EXCEPTION:
                                throw new SchemaException(decodeString(msg));

                            default:
                                throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a " + METHOD_GET_SCHEMA + " reply");
                        }
                    }
                    else {
                        // local (remote side) exception
                        throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                    }

                default:
                    throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_GET_SCHEMA + " reply");
            }
        }
    }
    
    // Methods for getItems()

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#getItems getItems()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * <code>GIS &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt;</code><BR><BR>
     * 
     * where the first parameter is the id of the user;<BR>
     *       the second is the name of the Group representing the List of items to expand;<BR>
     *       the third is the id of the Session
     * 
     * @param user The id of the user.
     * @param session The id of the Session opened with the Client.
     * @param group The name of the Group representing the List of items to expand.
     */
    public String writeGetItems(String user, String session, String group) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_GET_ITEMS);

        //print user name
        sb.append('|').append('S');
        // The wire order is user, group, session, not the parameter order; the remote side reads
        // the fields by position.
        sb.append('|').append(encodeString(user));

        //print group name
        sb.append('|').append('S');
        sb.append('|').append(encodeString(group));

        //print session
        sb.append('|').append('S');
        sb.append('|').append(encodeString(session));

        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a getItems() invocation and creates a corresponding array of item names to be later passed to the local Server.<BR>
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * GIS (S &lt;String&gt;)*<BR>
     * GIS E[I] &lt;String&gt;
     * </code><BR><BR>
     * 
     * @param reply The data read from the stream.
     * 
     * @return A list of item names.
     */
    public String[] readGetItems(String reply) throws ItemsException, ProtocolException, GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|");
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_GET_ITEMS))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + METHOD_GET_ITEMS + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_GET_ITEMS + " reply");
        }

        List<String> itemList = new LinkedList<String>();

        // decode response
        while(true) {
            String type = null;

            try {
                type = tokenizer.nextToken();
            }
            catch(NoSuchElementException nsee) {
                // A reply with no fields after "GIS" yields an empty array, not null.
                String[] items = new String[itemList.size()];
                return itemList.toArray(items);
            }

            switch(type.charAt(0)) {
                case 'S':
                    String item = tokenizer.nextToken();
                    itemList.add(decodeString(item));
                    break;
                case 'E':
                    String msg = tokenizer.nextToken();

                    if(type.length() > 1) {
                        // server side exception
                        char subtype = type.charAt(1);

                        // Only the items subtype is valid for this method.
                        switch(subtype) {																												
                            case SUBTYPE_ITEMS_EXCEPTION:
                                throw new ItemsException(decodeString(msg));

                            default:
                                throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a " + METHOD_GET_ITEMS + " reply");
                        }
                    }
                    else {
                        // local (remote side) exception
                        throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                    }

                default:
                    throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_GET_ITEMS + " reply");
            }
        }
    }
    
    // Methods for getUserItemData()

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#getUserItemData getUserItemData()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * <code>GUI &lt;S&gt; &lt;String&gt; (&lt;item_name&gt;)*</code><BR><BR>
     * where:
     * <ul>
     * <li><code>item_name = &lt;S&gt; &lt;String&gt;</code><BR>
     *     the name of an Item to be requested for data</li>
     * </ul>
     *  
     * @param user The id of the User.
     * @param items The list of item names.
     */
    public String writeGetUserItemData(String user, String[] items) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_GET_USER_ITEM_DATA);

        //print user name
        sb.append('|').append('S');
        // The user name comes first and is followed by one S pair per item, so an empty items
        // array sends only the user.
        sb.append('|').append(encodeString(user));

        // print items
        for(int i = 0; i < items.length; i++) {
            sb.append('|').append('S');
            sb.append('|').append(encodeString(items[i]));
        }

        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a getUserItemData() invocation and creates a corresponding list of parameters to be later passed to the local Server.
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * GUI (I &lt;int&gt; D &lt;double&gt; M &lt;modes&gt;)*<BR>
     * GUI E &lt;String&gt;
     * </code><BR><BR>
     * 
     * @param reply The data read from the stream.
     *  
     * @return an array of {@link RemoteMetadataProvider.UserItemData} entries.
     */
    public RemoteMetadataProvider.UserItemData[] readGetUserItemData(String reply) throws ProtocolException, GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|");
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_GET_USER_ITEM_DATA))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + METHOD_GET_USER_ITEM_DATA + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_GET_USER_ITEM_DATA + " reply");
        }

        List<RemoteMetadataProvider.UserItemData> userItemDataList = new LinkedList<RemoteMetadataProvider.UserItemData>();

        // decode response
        while(true) {
            RemoteMetadataProvider.UserItemData userItemData = new RemoteMetadataProvider.UserItemData();
            String type = null;

            try {
                type = tokenizer.nextToken();
            }
            catch(NoSuchElementException nsee) {
                RemoteMetadataProvider.UserItemData[] userItemDatas = new RemoteMetadataProvider.UserItemData[userItemDataList.size()];
                return userItemDataList.toArray(userItemDatas);
            }

            switch(type.charAt(0)) {
                case 'I':
                    String allowedBufferSize = tokenizer.nextToken();
                    // Example: "GUI|I|30|D|2.0|M|R" yields allowedBufferSize 30,
                    // allowedMaxItemFrequency 2.0 and modes {RAW}.
                    userItemData.allowedBufferSize = Integer.parseInt(allowedBufferSize);

                    try {
                        type = tokenizer.nextToken();
                    }
                    catch(NoSuchElementException nsee) {
                        throw new ProtocolException("Token not found while parsing a " + METHOD_GET_USER_ITEM_DATA + " reply");
                    }

                    switch(type.charAt(0)) {
                        case 'D':
                            String allowedMaxItemFrequency = tokenizer.nextToken();
                            userItemData.allowedMaxItemFrequency = Double.parseDouble(allowedMaxItemFrequency);

                            try {
                                type = tokenizer.nextToken();
                            }
                            catch(NoSuchElementException nsee) {
                                throw new ProtocolException("Token not found while parsing a " + METHOD_GET_USER_ITEM_DATA + " reply");
                            }

                            switch(type.charAt(0)) {
                                case TYPE_MODES:
                                    String allowedModes = tokenizer.nextToken();
                                    userItemData.allowedModes = decodeModes(allowedModes);
                                    // As in readGetItemData, an entry is added only once the I, D
                                    // and M fields have all parsed.
                                    userItemDataList.add(userItemData);
                                    break;

                                default:
                                    throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_GET_USER_ITEM_DATA + " reply");
                            }
                            break;

                        default:
                            throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_GET_USER_ITEM_DATA + " reply");
                    }
                    break;
                // Any E reply, whatever its subtype character, is reported as a generic remote
                // exception.
                case 'E':
                    String msg = tokenizer.nextToken();
                    // server side exception not allowed in getUserItemData()
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));

                default:
                    throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_GET_USER_ITEM_DATA + " reply");
            }
        }
    }
    
    // Methods for notifyUserMessage()

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#notifyUserMessage notifyUserMessage()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * <code>NUM &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt;</code><BR><BR>
     * 
     * where the first parameter is the id of the user;<BR>
     *       the second is the id of the Session provided by the Client;<BR>
     *       the third is the message received
     * 
     * @param user The id of the User.
     * @param session The id of the Session.
     * @param message The message received.
     */
    public String writeNotifyUserMessage(String user, String session, String message) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_NOTIFY_USER_MESSAGE);

        //print user name
        sb.append('|').append('S');
        sb.append('|').append(encodeString(user));

        //print session
        sb.append('|').append('S');
        sb.append('|').append(encodeString(session));

        //print message
        sb.append('|').append('S');
        sb.append('|').append(encodeString(message));

        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a notifyUserMessage() invocation, possibly raising a corresponding exception to be later passed to the local Server.<BR>
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * NUM V<BR>
     * NUM E[C|N] &lt;String&gt;
     * </code>
     * 
     * @param reply The data read from the stream.
     */
    public void readNotifyUserMessage(String reply) throws CreditsException, NotificationException, ProtocolException, GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|"); // Note: extraneous tokens are ignored
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_NOTIFY_USER_MESSAGE))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + METHOD_NOTIFY_USER_MESSAGE + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_USER_MESSAGE + " reply");
        }

        // decode response
        String type = null;

        try {
            type = tokenizer.nextToken();
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_USER_MESSAGE + " reply");
        }

        // A V reply carries no payload, and the method returns normally.
        switch(type.charAt(0)) {
            case 'V':
                break;

            case 'E':
                String msg = tokenizer.nextToken();

                if(type.length() > 1) {
                    // server side exception
                    char subtype = type.charAt(1);

                    switch(subtype) {																												
                        case SUBTYPE_CREDITS_EXCEPTION:
                            // A credits error needs a numeric code and a user message after the
                            // main message.
                            String errorCode = tokenizer.nextToken();
                            String userMsg = tokenizer.nextToken();
                            throw new CreditsException(Integer.parseInt(errorCode), decodeString(msg), decodeString(userMsg));
                        case SUBTYPE_NOTIFICATION_EXCEPTION:
                            throw new NotificationException(decodeString(msg));

                        default:
                            throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a " + METHOD_NOTIFY_USER_MESSAGE + " reply");
                    }
                }
                else {
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                }

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_NOTIFY_USER_MESSAGE + " reply");
        }
    }
    
    // Methods for notifyNewSession()

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#notifyNewSession notifyNewSession()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * <code>NNS &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt; (&lt;key, value&gt;)*</code><BR><BR>
     * where the first parameter is the id of the user;<BR>
     *       the second is the id of the Session and <BR>
     *       the following pairs are the name and the value of additional, unspecified session-related information
     * 
     * @param user The id of the User.
     * @param session The id of the session provided by the Client.
     * @param clientContext Additional, unspecified session-related information (e.g. the client IP address).
     * @param requestId The Request ID provided by the Client 
     * or "null" if the client doesn't provide any
     */
    public String writeNotifyNewSession(String user, String session, Map clientContext, String requestId) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_NOTIFY_NEW_SESSION);

        //print user name
        sb.append('|').append('S');
        sb.append('|').append(encodeString(user));

        //print session
        sb.append('|').append('S');
        sb.append('|').append(encodeString(session));

        //print additional specified client info
        Iterator iter = clientContext.entrySet().iterator();
        // Context entries go out in the map's iteration order as S|key|S|value pairs, and keys and
        // values must both be Strings.
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            sb.append('|').append('S');
            sb.append('|').append(encodeString((String) entry.getKey()));
            sb.append('|').append('S');
            sb.append('|').append(encodeString((String) entry.getValue()));
        }

        // The request id follows the client context as a final REQUEST_ID pair, with the same
        // convention as writeNotifyUser; a null id adds nothing.
        if (requestId != null) {
            sb.append('|').append('S');
            sb.append('|').append(KEY_REQUEST_ID);
            sb.append('|').append('S');
            sb.append('|').append(encodeString(requestId));
        }
        
        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a notifyNewSession() invocation and creates a corresponding structure to be later passed to the local Server.<BR>
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * NNS V<BR>
     * NNS E[C|N|X] &lt;String&gt; [&lt;errorCode&gt; &lt;userMsg&gt; [&lt;conflictingSessionId&gt;]]<BR>
     * NNS I &lt;int&gt;
     * </code>
     * 
     * @param reply The data read from the stream.
     * @param supportSessionData Only pass true if the session data returned by the remote Adapter are known;
     * otherwise an I reply is refused.
     * 
     * @return the session data, possibly carrying a time-to-live value.
     */
    public RemoteMetadataProvider.SessionData readNotifyNewSession(String reply, boolean supportSessionData) throws CreditsException, NotificationException, ProtocolException, GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|"); // Note: extraneous tokens are ignored
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_NOTIFY_NEW_SESSION))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + METHOD_NOTIFY_NEW_SESSION + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_NEW_SESSION + " reply");
        }

        // decode response
        String type = null;

        try {
            type = tokenizer.nextToken();
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_NEW_SESSION + " reply");
        }

        RemoteMetadataProvider.SessionData data = new RemoteMetadataProvider.SessionData();

        switch(type.charAt(0)) {
            case 'I':
                if (supportSessionData) {
                    data.withTimeToLive = true;
                    
                    String timeToLive = tokenizer.nextToken();
                    // Example: "NNS|I|300" gives withTimeToLive true and timeToLive 300, while
                    // "NNS|V" gives withTimeToLive false.
                    data.timeToLive = Integer.parseInt(timeToLive);
                    break;
                } else
                    throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_NOTIFY_NEW_SESSION + " reply");
                    
            case 'V':
                data.withTimeToLive = false;
                break;

            case 'E':
                String msg = tokenizer.nextToken();

                if(type.length() > 1) {
                    // server side exception
                    char subtype = type.charAt(1);

                    switch(subtype) {
                        // A credits error carries an error code and a user message after the main
                        // message, in that order.
                        case SUBTYPE_CREDITS_EXCEPTION:
                            String errorCode = tokenizer.nextToken();
                            String userMsg = tokenizer.nextToken();
                            throw new CreditsException(Integer.parseInt(errorCode), decodeString(msg), decodeString(userMsg));
                        case SUBTYPE_NOTIFICATION_EXCEPTION:
                            throw new NotificationException(decodeString(msg));

                        // A conflicting-session error carries three tokens after the message: the
                        // error code, the user message and the id of the conflicting session. All
                        // three are required.
                        case SUBTYPE_CONFLICTING_SESSION_EXCEPTION:
                            String errorCode2 = tokenizer.nextToken();
                            String userMsg2 = tokenizer.nextToken();
                            String conflictingSession = tokenizer.nextToken();
                            throw new ConflictingSessionException(Integer.parseInt(errorCode2), decodeString(msg), decodeString(userMsg2), decodeString(conflictingSession));

                        default:
                            throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a " + METHOD_NOTIFY_NEW_SESSION + " reply");
                    }
                }
                else {
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                }

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_NOTIFY_NEW_SESSION + " reply");
        }
        
        return data;
    }
    
    // Methods for notifySessionClose()

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#notifySessionClose notifySessionClose()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * <code>NSC &lt;S&gt; &lt;String&gt;</code><BR><BR>
     * 
     * where the only parameter is the id of the session provided by the Client that was closed
     * 
     * @param session The id of the session
     */
    public String writeNotifySessionClose(String session) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_NOTIFY_SESSION_CLOSE);

        //print session
        sb.append('|').append('S');
        sb.append('|').append(encodeString(session));

        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a notifySessionClose() invocation, possibly raising a corresponding exception to be later passed to the local Server.<BR>
     * The format of the response is: <BR><BR>
     * 
     * <code>
     * NSC V<BR>
     * NSC E[N] &lt;String&gt;
     * </code>
     * 
     * @param reply The data read from the stream.
     */
    public void readNotifySessionClose(String reply) throws NotificationException, ProtocolException, GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|"); // Note: extraneous tokens are ignored
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_NOTIFY_SESSION_CLOSE))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + METHOD_NOTIFY_SESSION_CLOSE + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_SESSION_CLOSE + " reply");
        }

        // decode response
        String type = null;

        try {
            type = tokenizer.nextToken();
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_SESSION_CLOSE + " reply");
        }

        switch(type.charAt(0)) {
            case 'V':
                break;

            case 'E':
                String msg = tokenizer.nextToken();

                if(type.length() > 1) {
                    // server side exception
                    char subtype = type.charAt(1);

                    // Only the notification subtype is valid for a session close.
                    switch(subtype) {
                        case SUBTYPE_NOTIFICATION_EXCEPTION:
                            throw new NotificationException(decodeString(msg));

                        default:
                            throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a " + METHOD_NOTIFY_SESSION_CLOSE + " reply");
                    }
                }
                else {
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                }

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_NOTIFY_SESSION_CLOSE + " reply");
        }
    }
    
    // Methods for notifyNewTables()

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#notifyNewTables notifyNewTables()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * <code>NNT &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt; (&lt;table_id&gt;)*</code><BR><BR>
     * 
     * where the first parameter is the id of the user;<BR>
     *       the second is the id of the session provided by the Client and<BR>
     *       each table_id has the following format:
     * <ul>
     * <li><code>table_id = &lt;I&gt; &lt;int&gt; &lt;M&gt; &lt;modes&gt; &lt;S&gt; &lt;String&gt; [&lt;S&gt; &lt;String&gt;] &lt;S&gt; &lt;String&gt; &lt;I&gt; &lt;int&gt; &lt;I&gt; &lt;int&gt; &lt;S&gt; &lt;String&gt; [&lt;I&gt; &lt;int&gt; (&lt;S&gt; &lt;String&gt;)*]</code><BR>
 *  	where the first parameter is the unique identifier of the Table within the session; <BR>
 *	the second is the mode of the Items in this Table<BR>
 *	(see {@link com.soldanor.interfaces.metadata.Mode Mode});<BR>
 *	the third is the Identifier of the Group of Items;<BR>
 *	then, in the extended version only, the name of the Data Adapter;<BR>
 * 	then the name of the Schema;<BR>
 * 	the index of the first Item;<BR>
 * 	the index of the last Item;<BR>
 *	the Selector;<BR>
 *	finally, in the extended version only, the number of subscribed Items and their names</li>
 * </ul>
     *  
     * @param user The id of the user.
     * @param session The id of the session provided by the Client.
     * @param tables The list of Tables.
     * @param supportExtendedTableInfo Only pass true if the Tables extended data are supported by the remote Adapter.
     */
    public String writeNotifyNewTables(String user, String session, TableInfo[] tables, boolean supportExtendedTableInfo) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_NOTIFY_NEW_TABLES);

        //print user name
        sb.append('|').append('S');
        sb.append('|').append(encodeString(user));

        //print session
        sb.append('|').append('S');
        sb.append('|').append(encodeString(session));

        // print tables
        for(int i = 0; i < tables.length; i++) {
            sb.append('|').append('I');
            sb.append('|').append(tables[i].getWinIndex());
            sb.append('|').append(TYPE_MODES);
            // The mode is wrapped in a one-element array, so a single mode letter goes out, for
            // example "M" for MERGE.
            sb.append('|').append(encodeModes(new Mode[] {tables[i].getMode()}));
            sb.append('|').append('S');
            sb.append('|').append(encodeString(tables[i].getId()));
            // The data adapter name is written only in the extended form, between the group id and
            // the schema. Both sides must agree on supportExtendedTableInfo, or every later field
            // of every table is misread.
            if (supportExtendedTableInfo) {
                sb.append('|').append('S');
                sb.append('|').append(encodeString(tables[i].getDataAdapter()));
            }
            sb.append('|').append('S');
            sb.append('|').append(encodeString(tables[i].getSchema()));
            sb.append('|').append('I');
            sb.append('|').append(tables[i].getMin());
            sb.append('|').append('I');
            sb.append('|').append(tables[i].getMax()); 
            sb.append('|').append('S');
            sb.append('|').append(encodeString(tables[i].getSelector()));
            
            if (supportExtendedTableInfo) {
                String[] items = tables[i].getSubscribedItems();

                sb.append('|').append('I');
                sb.append('|').append(items.length);

                for (int n = 0; n < items.length; n++) {
                    sb.append('|').append('S');
                    sb.append('|').append(encodeString(items[n]));
                }
            }
        }

        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a notifyNewTables() invocation, possibly raising a corresponding exception to be later passed to the local Server.<BR>
     * The format of the response is: <BR><BR>
     * 
     * <code>
     * NNT V<BR>
     * NNT B &lt;bool&gt; B &lt;bool&gt;<BR>
     * NNT E[C|N] &lt;String&gt; [&lt;errorCode&gt; &lt;userMsg&gt;]
     * </code>
     * 
     * @param reply The data read from the stream.
     * @param supportTableData Only pass true if the table data returned by the remote Adapter are known;
     * otherwise a B reply is refused.
     */
    public RemoteMetadataProvider.TablesData readNotifyNewTables(String reply, boolean supportTableData) throws CreditsException, NotificationException, ProtocolException, GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|"); // Note: extraneous tokens are ignored
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_NOTIFY_NEW_TABLES))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + METHOD_NOTIFY_NEW_TABLES + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_NEW_TABLES + " reply");
        }

        // decode response
        String type = null;

        try {
            type = tokenizer.nextToken();
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_NEW_TABLES + " reply");
        }

        // The result object is created before the reply shape is known, but it is returned only
        // for the B and V forms; every other form throws.
        RemoteMetadataProvider.TablesData tablesData = new RemoteMetadataProvider.TablesData();
        
        switch(type.charAt(0)) {
            case 'B':
                // A B reply is accepted only when table data support is declared; otherwise it is
                // rejected as an unknown type. When accepted, it must carry both B fields, in this
                // order.
                if (supportTableData) {
                    String value = tokenizer.nextToken();
                    // Only the exact string "1" means true here, and anything else means false.
                    // Example: "NNT|B|1|B|0" enables unsubscription and asks for no final
                    // statistics.
                    tablesData.enableUnsubscription = value.equals("1");
                    
                    assert supportTableData;
                    try {
                        type = tokenizer.nextToken();
                    }
                    catch(NoSuchElementException nsee) {
                        throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_NEW_TABLES + " reply");
                    }
    
                    switch(type.charAt(0)) {
                        case 'B':
                            String value1 = tokenizer.nextToken();
                            tablesData.wantsFinalStatistics = value1.equals("1");
                            break;
    
                        default:
                            throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_NOTIFY_NEW_TABLES + " reply");
                    }
                    
                    break;
                } else
                    throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_NOTIFY_NEW_TABLES + " reply");
                    
            case 'V':
                // A V reply leaves both flags false, with the same result as "NNT|B|0|B|0".
                tablesData.enableUnsubscription = false;
                tablesData.wantsFinalStatistics = false;
                break;

            case 'E':
                String msg = tokenizer.nextToken();

                if(type.length() > 1) {
                    // server side exception
                    char subtype = type.charAt(1);

                    switch(subtype) {																												
                        case SUBTYPE_CREDITS_EXCEPTION:
                            String errorCode = tokenizer.nextToken();
                            String userMsg = tokenizer.nextToken();
                            throw new CreditsException(Integer.parseInt(errorCode), decodeString(msg), decodeString(userMsg));
                        case SUBTYPE_NOTIFICATION_EXCEPTION:
                            throw new NotificationException(decodeString(msg));

                        default:
                            throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a " + METHOD_NOTIFY_NEW_TABLES + " reply");
                    }
                }
                else {
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                }

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_NOTIFY_NEW_TABLES + " reply");
        }
        
        return tablesData;
    }
    
    // Methods for notifyTablesClose()

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#notifyTablesClose notifyTablesClose()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * 
     * <code>NTC &lt;S&gt; &lt;String&gt; (&lt;table_id&gt;)*</code><BR><BR>
     * 
     * where the first parameter is the id of the session provided by the Client and<BR>
     *       each table_id has the same format as in {@link #writeNotifyNewTables writeNotifyNewTables()},
     *       followed, in the extended version only, by the number of statistics entries and, for each one,
     *       three <code>&lt;L&gt; &lt;long&gt;</code> values (real-time, lost and filtered updates).
     *  
     * @param session The id of the session provided by the Client.
     * @param tables The list of Tables.
     * @param supportExtendedTableInfo Only pass true if the Tables extended data are supported by the remote Adapter.
     * @param wantsFinalStatistics Whether the subscription statistics have to be sent.
     */
    public String writeNotifyTablesClose(String session, TableInfo[] tables, boolean supportExtendedTableInfo, boolean wantsFinalStatistics) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_NOTIFY_TABLES_CLOSE);

        //print session
        sb.append('|').append('S');
        sb.append('|').append(encodeString(session));

        // print tables
        for(int i = 0; i < tables.length; i++) {
            sb.append('|').append('I');
            sb.append('|').append(tables[i].getWinIndex());
            sb.append('|').append(TYPE_MODES);
            sb.append('|').append(encodeModes(new Mode[] {tables[i].getMode()}));
            sb.append('|').append('S');
            sb.append('|').append(encodeString(tables[i].getId()));
            if (supportExtendedTableInfo) {
                sb.append('|').append('S');
                sb.append('|').append(encodeString(tables[i].getDataAdapter()));
            }
            sb.append('|').append('S');
            sb.append('|').append(encodeString(tables[i].getSchema()));
            sb.append('|').append('I');
            sb.append('|').append(tables[i].getMin()); 
            sb.append('|').append('I');
            sb.append('|').append(tables[i].getMax());
            sb.append('|').append('S');
            sb.append('|').append(encodeString(tables[i].getSelector()));
            
            if (supportExtendedTableInfo) {
                String[] items = tables[i].getSubscribedItems();

                sb.append('|').append('I');
                sb.append('|').append(items.length);

                for (int n = 0; n < items.length; n++) {
                    sb.append('|').append('S');
                    sb.append('|').append(encodeString(items[n]));
                }
                
                // In the extended form the statistics count is always written: it holds the number
                // of entries when statistics are wanted and 0 otherwise, so the receiver parses
                // the same layout in both cases.
                if (wantsFinalStatistics) {
                    SubscriptionStatistics[] stats = tables[i].getSubscriptionStatistics();
                    // Statistics are positional, with entry n belonging to subscribed item n, so
                    // the two arrays must have equal length.
                    assert stats.length == items.length;
                    
                    
                    // Example: two subscribed items with statistics give "I|2" followed by six L
                    // tokens: real-time, lost and filtered for the first item, then the same three
                    // for the second.
                    sb.append('|').append('I');
                    sb.append('|').append(stats.length);

                    for (int n = 0; n < stats.length; n++) {
                        sb.append('|').append('L');
                        sb.append('|').append(stats[n].getTotRealTime());
                        sb.append('|').append('L');
                        sb.append('|').append(stats[n].getTotLost());
                        sb.append('|').append('L');
                        sb.append('|').append(stats[n].getTotFiltered());
                    }
                } else {
                    // no statistics
                    sb.append('|').append('I');
                    sb.append('|').append(0);
                }
            }
        }

        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a notifyTablesClose() invocation, possibly raising a corresponding exception to be later passed to the local Server.<BR>
     * The format of the response is: <BR><BR>
     * 
     * <code>
     * NTC V<BR>
     * NTC E[N] &lt;String&gt;
     * </code>
     * 
     * @param reply The data read from the stream.
     */
    public void readNotifyTablesClose(String reply) throws NotificationException, ProtocolException, GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|"); // Note: extraneous tokens are ignored
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_NOTIFY_TABLES_CLOSE))
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a " + METHOD_NOTIFY_TABLES_CLOSE + " reply");
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_TABLES_CLOSE + " reply");
        }

        // decode response
        String type = null;

        try {
            type = tokenizer.nextToken();
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_TABLES_CLOSE + " reply");
        }

        switch(type.charAt(0)) {
            case 'V':
                break;

            case 'E':
                String msg = tokenizer.nextToken();

                if(type.length() > 1) {
                    // server side exception
                    char subtype = type.charAt(1);

                    // Only the notification subtype is valid for a tables close.
                    switch(subtype) {																												
                        case SUBTYPE_NOTIFICATION_EXCEPTION:
                            throw new NotificationException(decodeString(msg));

                        default:
                            throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a " + METHOD_NOTIFY_TABLES_CLOSE + " reply");
                    }
                }
                else {
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                }

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + METHOD_NOTIFY_TABLES_CLOSE + " reply");
        }
    }
    
    // Methods for notifyMpnDeviceAccess

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#notifyMpnDeviceAccess notifyMpnDeviceAccess()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * <code>
     * MDA &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt;<BR>
     *     &lt;P&gt; &lt;E&lt;&lt;PLATFORM_TYPE&gt;&gt;&gt; &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt;
     * </code><BR><BR>
     * 
     * @param user The Id of the User who owns the device
     * @param sessionID The session ID of the Client that has just added this Device
     * @param device The information about the Device being accessed
     */
    public String writeNotifyMpnDeviceAccess(String user,
            String sessionID,
            MpnDeviceInfo device) throws ElaborationException {
        StringBuffer sb = new StringBuffer();
        
        // print method name
        sb.append(METHOD_NOTIFY_MPN_DEVICE_ACCESS);
        
        // print user name and sesion ID
        sb.append('|').append('S');
        sb.append('|').append(encodeString(user));
        sb.append('|').append('S');
        sb.append('|').append(encodeString(sessionID));
            
        // print device information
        sb.append('|').append(TYPE_MPN_PLATFORM);
        // The platform type goes out as a single character, and a null type is sent as '#'.
        sb.append('|').append(encodeMpnPlatformType(device.getType()));
        sb.append('|').append('S');
        sb.append('|').append(encodeString(device.getApplicationId()));
        sb.append('|').append('S');
        sb.append('|').append(encodeString(device.getDeviceToken()));
        
        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a notifyMpnDeviceAccess() invocation, 
     * possibly raising a corresponding exception to be later passed to the local Server.<BR>
     * The format of the response is: <BR><BR>
     * 
     * <code>
     * MDA V<BR>
     * MDA E[C|N] &lt;String&gt; [&lt;errorCode&gt; &lt;userMsg&gt;]
     * </code>
     * 
     * @see com.soldanor.interfaces.metadata.CreditsException CreditsException
     * @see com.soldanor.interfaces.metadata.NotificationException NotificationException
     */
    public void readNotifyMpnDeviceAccess(String reply)
            throws CreditsException,
            NotificationException,
            ProtocolException,
            GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|"); // Note: extraneous tokens are ignored
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_NOTIFY_MPN_DEVICE_ACCESS)) {
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a "
                        + METHOD_NOTIFY_MPN_DEVICE_ACCESS + " reply");
            }
        } catch (NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_MPN_DEVICE_ACCESS + " reply");
        }

        // decode response
        String type = null;

        try {
            type = tokenizer.nextToken();
        } catch (NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_MPN_DEVICE_ACCESS + " reply");
        }

        switch (type.charAt(0)) {
            case 'V':
                break;

            case 'E':
                String msg = tokenizer.nextToken();

                if(type.length() > 1) {
                    // server side exception
                    char subtype = type.charAt(1);

                    switch(subtype) {																								
                    case SUBTYPE_NOTIFICATION_EXCEPTION: {
                        throw new NotificationException(decodeString(msg));
                    }
                        
                    // A credits error needs a numeric code and a user message after the main
                    // message; a missing token or a non-numeric code throws an unchecked
                    // exception.
                    case SUBTYPE_CREDITS_EXCEPTION:
                        String errorCode = tokenizer.nextToken();
                        String userMsg = tokenizer.nextToken();
                        throw new CreditsException(Integer.parseInt(errorCode), decodeString(msg), decodeString(userMsg));

                    default:
                        throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a "
                                + METHOD_NOTIFY_MPN_DEVICE_ACCESS + " reply");
                    }
                } else {
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                }

            default: {
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a "
                        + METHOD_NOTIFY_MPN_DEVICE_ACCESS + " reply");
            }
        }
    }
    
    // Methods for notifyMpnSubscriptionActivation

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#notifyMpnSubscriptionActivation notifyMpnSubscriptionActivation()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * 
     * <code>MSA &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt; &lt;I&gt; &lt;int&gt; &lt;M&gt; &lt;modes&gt; &lt;S&gt; &lt;String&gt; [&lt;S&gt; &lt;String&gt;]<BR>
     * &lt;S&gt; &lt;String&gt; &lt;I&gt; &lt;int&gt; &lt;I&gt; &lt;int&gt; [&lt;I&gt; &lt;int&gt; (&lt;S&gt; &lt;String&gt;)*]<BR>
     * &lt;P&gt; &lt;E&lt;&lt;PLATFORM_TYPE&gt;&gt;&gt; &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt;</code><BR><BR>
     *  
     * @param user The Id of the User who owns the subscription being activated
     * @param sessionID The session ID of the Client that requested this activation
     * @param table Information about the Table being activated
     * @param mpnSubscription Information about the MPN Subscription being activated
     * @param supportExtendedTableInfo Only pass true if the Tables extended data are supported by the remote Adapter.
     */
    public String writeNotifyMpnSubscriptionActivation(String user,
                                                       String sessionID,
                                                       TableInfo table,
                                                       MpnSubscriptionInfo mpnSubscription, 
                                                       boolean supportExtendedTableInfo)
            throws ElaborationException {
        StringBuffer sb = new StringBuffer();
        
        // print method name
        sb.append(METHOD_NOTIFY_MPN_SUBSCRIPTION_ACTIVATION);
        
        // print user name and session ID
        sb.append('|').append('S');
        sb.append('|').append(encodeString(user));
        sb.append('|').append('S');
        sb.append('|').append(encodeString(sessionID));
        
        // print table information
        sb.append('|').append('I');
        sb.append('|').append(table.getWinIndex());
        
        sb.append('|').append(TYPE_MODES);
        sb.append('|').append(encodeModes(new Mode[] { table.getMode() }));
        
        sb.append('|').append('S');
        sb.append('|').append(encodeString(table.getId()));
        
        // As in the table notifications, the data adapter name appears only in the extended form,
        // between the group id and the schema.
        if (supportExtendedTableInfo) {
            sb.append('|').append('S');
            sb.append('|').append(encodeString(table.getDataAdapter()));
        }
        
        sb.append('|').append('S');
        sb.append('|').append(encodeString(table.getSchema()));
        
        // No selector is written for this method, unlike writeNotifyNewTables. The item range is
        // followed directly by the optional item list and then by the device block.
        sb.append('|').append('I');
        sb.append('|').append(table.getMin());
        sb.append('|').append('I');
        sb.append('|').append(table.getMax());
        
        if (supportExtendedTableInfo) {
            String[] items = table.getSubscribedItems();

            sb.append('|').append('I');
            sb.append('|').append(items.length);

            for (int n = 0; n < items.length; n++) {
                sb.append('|').append('S');
                sb.append('|').append(encodeString(items[n]));
            }
        }
        
        // print MPN subscription information
        sb.append('|').append(TYPE_MPN_PLATFORM);
        // The device block has the same layout as in writeNotifyMpnDeviceAccess (platform
        // character, application id, device token), and the trigger and notification format follow
        // it.
        sb.append('|').append(encodeMpnPlatformType(mpnSubscription.getDevice().getType()));
        sb.append('|').append('S');
        sb.append('|').append(encodeString(mpnSubscription.getDevice().getApplicationId()));
        sb.append('|').append('S');
        sb.append('|').append(encodeString(mpnSubscription.getDevice().getDeviceToken()));
        
        sb.append('|').append('S');
        sb.append('|').append(encodeString(mpnSubscription.getTrigger()));
        sb.append('|').append('S');
        sb.append('|').append(encodeString(mpnSubscription.getNotificationFormat()));
        
        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a notifyMpnSubscriptionActivation() 
     * invocation, possibly raising a corresponding exception to be later passed to the local Server.<BR>
     * The format of the response is: <BR><BR>
     * 
     * <code>
     * MSA V<BR>
     * MSA E[C|N] &lt;String&gt; [&lt;errorCode&gt; &lt;userMsg&gt;]
     * </code>
     * 
     * @see com.soldanor.interfaces.metadata.CreditsException CreditsException
     * @see com.soldanor.interfaces.metadata.NotificationException NotificationException
     */
    public void readNotifyMpnSubscriptionActivation(String reply)
            throws CreditsException,
            NotificationException,
            ProtocolException,
            GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|"); // Note: extraneous tokens are ignored
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_NOTIFY_MPN_SUBSCRIPTION_ACTIVATION)) {
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a "
                        + METHOD_NOTIFY_MPN_SUBSCRIPTION_ACTIVATION + " reply");
            }
        } catch (NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_MPN_SUBSCRIPTION_ACTIVATION + " reply");
        }

        // decode response
        String type = null;

        try {
            type = tokenizer.nextToken();
        } catch (NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_MPN_SUBSCRIPTION_ACTIVATION + " reply");
        }

        switch (type.charAt(0)) {
            case 'V':
                break;

            case 'E':
                String msg = tokenizer.nextToken();

                if(type.length() > 1) {
                    // server side exception
                    char subtype = type.charAt(1);

                    switch(subtype) {																															
                        case SUBTYPE_NOTIFICATION_EXCEPTION:
                            throw new NotificationException(decodeString(msg));
                           
                        // A credits error needs a numeric code and a user message after the main
                        // message.
                        case SUBTYPE_CREDITS_EXCEPTION:
                            String errorCode = tokenizer.nextToken();
                            String userMsg = tokenizer.nextToken();
                            throw new CreditsException(Integer.parseInt(errorCode), decodeString(msg), decodeString(userMsg));
    
                        default:
                            throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a "
                                    + METHOD_NOTIFY_MPN_SUBSCRIPTION_ACTIVATION + " reply");
                    }
                }
                else {
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                }

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a "
                        + METHOD_NOTIFY_MPN_SUBSCRIPTION_ACTIVATION + " reply");
        }
    }
    
    // Methods for notifyMpnDeviceTokenChange

    /**
     * Prints the data to be sent when calling {@link RemoteMetadataProvider#notifyMpnDeviceTokenChange notifyMpnDeviceTokenChange()}.<BR>
     * 
     * The format of the data is:<BR><BR>
     * 
     * <code>MDC &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt;<BR>
     * &lt;P&gt; &lt;E&lt;&lt;PLATFORM_TYPE&gt;&gt;&gt; &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt; &lt;S&gt; &lt;String&gt;</code><BR><BR>
     *  
     * @param user The Id of the User who owns the device whose device token has changed
     * @param sessionID The session ID of the Client that this notification relates to
     * @param device Old information about the Device whose device token has changed
     * @param newDeviceToken New device token of the Device that has changed
     * 
     */
    public String writeNotifyMpnDeviceTokenChange(String user,
                                                  String sessionID,
                                                  MpnDeviceInfo device,
                                                  String newDeviceToken)
            throws ElaborationException {
        StringBuffer sb = new StringBuffer();
        
        // print method name
        sb.append(METHOD_NOTIFY_MPN_DEVICE_TOKEN_CHANGE);
        
        // print user name and session ID
        sb.append('|').append('S');
        sb.append('|').append(encodeString(user));
        sb.append('|').append('S');
        sb.append('|').append(encodeString(sessionID));
        
        // print old device information
        sb.append('|').append(TYPE_MPN_PLATFORM);
        // The old device token travels inside the device block, and the new token is appended last
        // as a separate S pair.
        sb.append('|').append(encodeMpnPlatformType(device.getType()));
        sb.append('|').append('S');
        sb.append('|').append(encodeString(device.getApplicationId()));
        sb.append('|').append('S');
        sb.append('|').append(encodeString(device.getDeviceToken()));
        
        // print new device token
        sb.append('|').append('S');
        sb.append('|').append(encodeString(newDeviceToken));
        
        return sb.toString();
    }
    
    /**
     * Reads from the stream the response of the remote Metadata Adapter in response to a notifyMpnDeviceTokenChange()
     * invocation, possibly raising a corresponding exception to be later passed to the local Server.<BR>
     * The format of the response is: <BR><BR>
     * 
     * <code>
     * MDC V<BR>
     * MDC E[C|N] &lt;String&gt; [&lt;errorCode&gt; &lt;userMsg&gt;]
     * </code>
     * 
     * @see com.soldanor.interfaces.metadata.CreditsException CreditsException
     * @see com.soldanor.interfaces.metadata.NotificationException NotificationException
     */
    public void readNotifyMpnDeviceTokenChange(String reply)
            throws CreditsException, NotificationException, ProtocolException, GenericRemoteException {
        StringTokenizer tokenizer = new StringTokenizer(reply, "|"); // Note: extraneous tokens are ignored
        
        // check method name
        try {
            String method = tokenizer.nextToken();
            
            if (!method.equals(METHOD_NOTIFY_MPN_DEVICE_TOKEN_CHANGE)) {
                throw new ProtocolException("Inconsistent method signature '" + method + "' while parsing a "
                        + METHOD_NOTIFY_MPN_DEVICE_TOKEN_CHANGE + " reply");
            }
        } catch (NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_MPN_DEVICE_TOKEN_CHANGE + " reply");
        }

        // decode response
        String type = null;

        try {
            type = tokenizer.nextToken();
        } catch (NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + METHOD_NOTIFY_MPN_DEVICE_TOKEN_CHANGE + " reply");
        }

        switch (type.charAt(0)) {
            case 'V':
                break;

            case 'E':
                String msg = tokenizer.nextToken();

                if(type.length() > 1) {
                    // server side exception
                    char subtype = type.charAt(1);

                    switch(subtype) {																											
                        case SUBTYPE_NOTIFICATION_EXCEPTION:
                            throw new NotificationException(decodeString(msg));
                           
                        // A credits error needs a numeric code and a user message after the main
                        // message.
                        case SUBTYPE_CREDITS_EXCEPTION:
                            String errorCode = tokenizer.nextToken();
                            String userMsg = tokenizer.nextToken();
                            throw new CreditsException(Integer.parseInt(errorCode), decodeString(msg), decodeString(userMsg));
    
                        default:
                            throw new ProtocolException("Unknown subtype '" + type + "' found while parsing a "
                                    + METHOD_NOTIFY_MPN_DEVICE_TOKEN_CHANGE + " reply");
                    }
                }
                else {
                    // local (remote side) exception
                    throw new GenericRemoteException("Generic exception on remote side: " + decodeString(msg));
                }

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a "
                        + METHOD_NOTIFY_MPN_DEVICE_TOKEN_CHANGE + " reply");
        }
    }
    
    // Methods for forceSessionTermination()

    /**
     * Data of a {@link RemoteMetadataProvider#forceSessionTermination forceSessionTermination()} request:
     * the id of the Session to be closed and an optional cause.
     */
    public static class ForceSessionTerminationData {
        
        /**
         * withCause tells whether causeCode and causeMessage were read. When it is false they keep
         * their defaults of 0 and null.
         */
        public String sessionId;
        public boolean withCause;
        public int causeCode;
        public String causeMessage;
    }
    
    /**
     * Reads from the stream a request from the remote Metadata Adapter asking for the closing of a Session.
     * The format of the request is:<BR><BR>
     * 
     * <code>
     * S &lt;String&gt; V<BR> 
     * S &lt;String&gt; I &lt;int&gt; S &lt;String&gt;</code><BR><BR>
     * 
     * where the first parameter is the id of the session provided by the Client that needs to be closed,
     * optionally followed by a cause code and a cause message
     * 
     * @param notify The data read from the stream.
     * 
     * @return an object with details about the user session to close.
     */
    public ForceSessionTerminationData readForceSessionTermination(String notify) throws ProtocolException {
        // This request has no method name in front: its first token is already the S type of the
        // session id.
        StringTokenizer tokenizer = new StringTokenizer(notify, "|"); // Note: extraneous tokens are ignored

        ForceSessionTerminationData data = new ForceSessionTerminationData();
        
        String type = null;
        // decode response

        try {
            type = tokenizer.nextToken();
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing session ID of a " + METHOD_FORCE_SESSION_TERMINATION + " notify");
        }
        
        switch(type.charAt(0)) {
            case 'S':
                String sessionId = tokenizer.nextToken();
                data.sessionId = decodeString(sessionId);

                try {
                    type = tokenizer.nextToken();
                }
                catch(NoSuchElementException nsee) {
                    throw new ProtocolException("Token not found while parsing cause code of a " + METHOD_FORCE_SESSION_TERMINATION + " notify");
                }

                switch(type.charAt(0)) {
                    case 'I':
                        // withCause is set before the cause is parsed, but any later failure
                        // throws, so a partly filled object is never returned.
                        data.withCause = true;
                        
                        String causeCode = tokenizer.nextToken();
                        data.causeCode = Integer.parseInt(causeCode);
                        
                        try {
                            type = tokenizer.nextToken();
                        }
                        catch(NoSuchElementException nsee) {
                            throw new ProtocolException("Token not found while parsing cause message of a " + METHOD_FORCE_SESSION_TERMINATION + " notify");
                        }
                        
                        switch(type.charAt(0)) {
                            case 'S':
                                String message = tokenizer.nextToken();
                                data.causeMessage = decodeString(message);
                                break;
    
                            default:
                                throw new ProtocolException("Unknown type '" + type + "' found while parsing cause message of a " + METHOD_FORCE_SESSION_TERMINATION + " notify");
                        }
                        
                        break;

                    // With V, causeCode stays 0 and causeMessage stays null. Example:
                    // "S|<session>|I|5|S|<message>" gives withCause true and causeCode 5.
                    case 'V':
                        data.withCause = false;
                        break;

                    default:
                        throw new ProtocolException("Unknown type '" + type + "' found while parsing cause code of a " + METHOD_FORCE_SESSION_TERMINATION + " notify");
                }

                break;

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing session ID of a " + METHOD_FORCE_SESSION_TERMINATION + " notify");
        }
        
        return data;
    }
    
    /**
     * Reply for {@link RemoteMetadataProvider#forceSessionTermination forceSessionTermination()}.<BR>
     * 
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * FST V<BR>
     * FST E &lt;String&gt;<BR>
     * FST E #
     * </code>
     * 
     * @return A String with the reply data.
     */
    public String writeForceSessionTerminationOk() {
        // A V after the method name is the whole success reply, and no payload follows.
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_FORCE_SESSION_TERMINATION);

        // print response (no error)
        sb.append('|').append('V');
        
        return sb.toString();
    }
    
    /**
     * Reply for {@link RemoteMetadataProvider#forceSessionTermination forceSessionTermination()}.<BR>
     * 
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * FST V<BR>
     * FST E &lt;String&gt;<BR>
     * FST E #
     * </code>
     * 
     * @return A String with the reply data.
     */
    public String writeForceSessionTerminationExc(String msg) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_FORCE_SESSION_TERMINATION);

        // print response (local side exception)
        sb.append('|').append('E');
        // The message goes through encodeString, like every other string field in this protocol.
        sb.append('|').append(encodeString(msg));
        
        return sb.toString();
    }
    
    /**
     * Reply for {@link RemoteMetadataProvider#forceSessionTermination forceSessionTermination()}.<BR>
     * 
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * FST V<BR>
     * FST E &lt;String&gt;<BR>
     * FST E #
     * </code>
     * 
     * @return A String with the reply data.
     */
    public String writeForceSessionTerminationError() {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_FORCE_SESSION_TERMINATION);
        
        // print response (local side error)
        sb.append('|').append('E');
        // The '#' is a fixed token written without encodeString, unlike the message written by
        // writeForceSessionTerminationExc.
        sb.append('|').append("#");
        
        return sb.toString();
    }
    
    /**
     * Reads from the stream a notification from the remote Metadata Adapter telling about an asynchronous failure.<BR>
     * The format of the request is:<BR><BR>
     * 
     * <code>E &lt;String&gt;</code><BR><BR>
     * 
     * @param notify The data read from the stream.
     * 
     * @return an object with details about the failure occurred.
     */
    public Exception readFailure(String notify) throws ProtocolException {
        // The failure notification also starts directly with its type token, and "FAL" appears
        // only in error messages.
        StringTokenizer tokenizer = new StringTokenizer(notify, "|"); // Note: extraneous tokens are ignored
        
        String type = null;
        // decode response

        try {
            type = tokenizer.nextToken();
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing a " + "FAL" + " notify");
        }

        switch(type.charAt(0)) {
            case 'E':
                String msg = tokenizer.nextToken();
                // The failure is returned rather than thrown, so the caller decides how to report
                // it. Only the message is kept.
                return new Exception(decodeString(msg));

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing a " + "FAL" + " notify");
        }
    }
    
    // Methods for forceUnsubscription()

    /**
     * Data of a {@link RemoteMetadataProvider#forceUnsubscription forceUnsubscription()} request:
     * the id of the session and the unique identifier of the table to disable.
     */
    public static class ForceUnsubscriptionData {
        
        public String sessionId;
        public int winIndex;
    }
    
    /**
     * Reads from the stream a request from the remote Metadata Adapter asking for the closing of a Table.
     * The format of the request is:<BR><BR>
     * 
     * <code>S &lt;String&gt; &lt;I&gt; &lt;int&gt;</code><BR><BR>
     * 
     * where the first parameter is the id of the session provided by the Client and
     *       the second parameter is the unique identifier of the table to disable
     * 
     * @param notify The data read from the stream.
     * 
     * @return an object with details about the table to unsubscribe.
     */
    public ForceUnsubscriptionData readForceUnsubscription(String notify) throws ProtocolException {
        // Like the session termination request, this one starts with the S type of the session id
        // and has no method name in front.
        StringTokenizer tokenizer = new StringTokenizer(notify, "|"); // Note: extraneous tokens are ignored

        ForceUnsubscriptionData data = new ForceUnsubscriptionData();
        
        String type = null;
        // decode response

        try {
            type = tokenizer.nextToken();
        }
        catch(NoSuchElementException nsee) {
            throw new ProtocolException("Token not found while parsing session ID of a " + METHOD_FORCE_UNSUBSCRIPTION + " notify");
        }
        
        switch(type.charAt(0)) {
            case 'S':
                String sessionId = tokenizer.nextToken();
                data.sessionId = decodeString(sessionId);

                try {
                    type = tokenizer.nextToken();
                }
                catch(NoSuchElementException nsee) {
                    throw new ProtocolException("Token not found while parsing win index of a " + METHOD_FORCE_UNSUBSCRIPTION + " notify");
                }

                switch(type.charAt(0)) {
                    case 'I':
                        String winIndex = tokenizer.nextToken();
                        // Example: "S|<session>|I|3" gives winIndex 3. A non-numeric index raises
                        // NumberFormatException.
                        data.winIndex = Integer.parseInt(winIndex);
                        break;

                    default:
                        throw new ProtocolException("Unknown type '" + type + "' found while parsing win index of a " + METHOD_FORCE_UNSUBSCRIPTION + " notify");
                }

                break;

            default:
                throw new ProtocolException("Unknown type '" + type + "' found while parsing session ID of a " + METHOD_FORCE_UNSUBSCRIPTION + " notify");
        }
        
        return data;
    }
    
    /**
     * Reply for {@link RemoteMetadataProvider#forceUnsubscription forceUnsubscription()}.<BR>
     * 
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * FUS B &lt;bool&gt;<BR>
     * FUS E &lt;String&gt;<BR>
     * FUS E #
     * </code>
     * 
     * @return A String with the reply data.
     */
    public String writeForceUnsubscriptionOk(boolean done) {
        // The success reply carries the outcome as a B token followed by "1" or "0".
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_FORCE_UNSUBSCRIPTION);

        // print response (no error)
        sb.append('|').append('B');
        // The boolean goes out as "1" or "0", the same form the B tokens take in the replies
        // parsed above.
        sb.append('|').append(done ? "1" : "0");
        
        return sb.toString();
    }
    
    /**
     * Reply for {@link RemoteMetadataProvider#forceUnsubscription forceUnsubscription()}.<BR>
     * 
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * FUS B &lt;bool&gt;<BR>
     * FUS E &lt;String&gt;<BR>
     * FUS E #
     * </code>
     * 
     * @return A String with the reply data.
     */
    public String writeForceUnsubscriptionExc(String msg) throws ElaborationException {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_FORCE_UNSUBSCRIPTION);

        // print response (local side exception)
        sb.append('|').append('E');
        sb.append('|').append(encodeString(msg));
        
        return sb.toString();
    }
    
    /**
     * Reply for {@link RemoteMetadataProvider#forceUnsubscription forceUnsubscription()}.<BR>
     * 
     * The format of the response is:<BR><BR>
     * 
     * <code>
     * FUS B &lt;bool&gt;<BR>
     * FUS E &lt;String&gt;<BR>
     * FUS E #
     * </code>
     * 
     * @return A String with the reply data.
     */
    public String writeForceUnsubscriptionError() {
        StringBuffer sb = new StringBuffer();

        // print method name
        sb.append(METHOD_FORCE_UNSUBSCRIPTION);
        
        // print response (local side error)
        sb.append('|').append('E');
        // The '#' is a fixed token written without encodeString, unlike the message written by
        // writeForceUnsubscriptionExc.
        sb.append('|').append("#");
        
        return sb.toString();
    }
    
    //****************************************
    // Support methods
    //****************************************
    
    // mode coding/decoding methods

    /**
     * Private inner class wrapping an array of modes in order to treat it as an element, and not as an array.
     */
    private final static class ModeList {
        /**
         * An array of {@link com.soldanor.interfaces.metadata.Mode Mode}.
         */
        public final Mode[] modes;
        
        /**
         * Creates a new instance of the class.
         * 
         * @param modes The array of modes to be contained in this object.
         */
        public ModeList(Mode[] modes) {
            this.modes = modes;
        }
        
        /**
         * Java arrays compare by identity, so this wrapper supplies content-based hashCode and
         * equals. Without them, two arrays holding the same modes would be separate map keys and
         * getUnique would never find a match.
         */
        public int hashCode() {
            return Arrays.hashCode(modes);
        }
        
        /**
         * Equality is element by element and depends on order: {MERGE, COMMAND} and {COMMAND,
         * MERGE} are different keys and are kept as separate canonical arrays.
         */
        public boolean equals(Object obj) {
            if (obj instanceof ModeList) {
                ModeList other = (ModeList) obj;
                return Arrays.equals(this.modes, other.modes);
            }
            else
                return false;
        }
    }
    
    /**
     * Map for optimizing the number of array-of-modes effectively created in memory.
     * Keys in this map must be of the same class as values.
     * @see #getUnique(Mode[])
     */
    private static Map<ModeList, ModeList> modeLists = new ConcurrentHashMap<ModeList, ModeList>();
    
    /**
     * Does the following:<BR>
     * 1) If an equal array is not found in the map of existing arrays ({@link #modeLists modes}), the passed array is added to the map and returned.<BR>
     * 2) If otherwise an equal array is found in the map of pre-existing arrays, the found array is returned. 
     * @param modes an array of {@link com.soldanor.interfaces.metadata.Mode Mode}.
     * @return the input array or its pre-existing equal.
     * @see #modeLists
     */
    private static Mode[] getUnique(Mode[] modes) {
        // computeIfAbsent with the identity function stores each key as its own value. The first
        // array seen for a given mode sequence therefore becomes the canonical one, and later
        // equal arrays are dropped in favour of it. The returned array is shared by every caller
        // that decodes the same sequence, so it must never be modified in place. The map is static
        // and concurrent, so all instances and threads share one set of canonical arrays.
        return modeLists.computeIfAbsent(new ModeList(modes), m -> m).modes;
    }

    /**
     * Encodes a Mode array into a String.
     * @param modes the array of {@link com.soldanor.interfaces.metadata.Mode Mode} to be encoded.
     * @return encoded string.
     * @throws ElaborationException management of unknown modes.
     */
    protected static String encodeModes(Mode[] modes) throws ElaborationException {
        // Null and empty stay distinct on the wire: null becomes "#" and an empty array becomes
        // "$". Neither character is a mode letter, so decodeModes can tell them apart from real
        // mode lists.
        if(modes == null)
            return "#";
        else if(modes.length == 0)
            return "$";
        
        StringBuffer encodedModes = new StringBuffer();
        for(int i = 0; i < modes.length; i++) {
            // Modes are compared by their string form. Example: {MERGE, COMMAND} encodes to "MC".
            // Any other mode stops the encoding with an ElaborationException.
            if(modes[i].toString().equals(Mode.RAW.toString()))
                encodedModes.append(TYPE_MODE_RAW);                
            else if(modes[i].toString().equals(Mode.MERGE.toString()))
                encodedModes.append(TYPE_MODE_MERGE);
            else if(modes[i].toString().equals(Mode.DISTINCT.toString()))
                encodedModes.append(TYPE_MODE_DISTINCT);
            else if(modes[i].toString().equals(Mode.COMMAND.toString()))
                encodedModes.append(TYPE_MODE_COMMAND);
            else
                throw new ElaborationException(false, "Unknown mode '" + modes[i].toString() + "' found while encoding Mode array");
        }
        
        return encodedModes.toString();
    }
    
    /**
     * Decodes an encoded mode array.
     * @param string the String with the encoded array.
     * @return the decoded array.
     */
    protected static Mode[] decodeModes(String string) throws ProtocolException {
        // "#" decodes to null and "$" to an empty array. Both skip getUnique, so each "$" yields a
        // new empty array.
        if(string.equals("#"))
            return null;
        else if(string.equals("$"))
            return new Mode[0];
        
        // Each character gives one mode, in the same order: "RD" gives {RAW, DISTINCT}. Repeated
        // letters are kept, so "MM" gives {MERGE, MERGE}.
        Mode[] modes = new Mode[string.length()];
        for(int i = 0; i < string.length(); i++) {
            char encodedMode = string.charAt(i);
            
            switch(encodedMode) {
                case TYPE_MODE_RAW:
                    modes[i] = Mode.RAW;
                    break;
                case TYPE_MODE_MERGE:
                    modes[i] = Mode.MERGE;
                    break;
                case TYPE_MODE_DISTINCT:
                    modes[i] = Mode.DISTINCT;
                    break;
                case TYPE_MODE_COMMAND:
                    modes[i] = Mode.COMMAND;
                    break;
                default:
                    throw new ProtocolException("Unknown mode '" + encodedMode + "' found while decoding Mode array");
            }
        }
        
        // The decoded array is swapped for its canonical equal, so the same instance can reach
        // many callers and must be treated as read-only.
        return getUnique(modes);
    }
    
    // platform type encoding/decoding methods
    
    /**
     * Encodes a platform type into a character.
     * @param platformType the {@link com.soldanor.interfaces.metadata.MpnPlatformType platformType} to be encoded.
     * @return encoded character.
     * @throws ElaborationException management of unknown types.
     */
    protected static char encodeMpnPlatformType(MpnPlatformType platformType) throws ElaborationException {
        // A null platform is sent as '#', the same marker decodeMpnPlatformType maps back to null.
        if (platformType == null)
            return "#".charAt(0);
        
        else if (platformType.toString().equals(MpnPlatformType.Apple.toString()))
            return TYPE_MPN_PLATFORM_APPLE;
            
        else if (platformType.toString().equals(MpnPlatformType.Google.toString()))
            return TYPE_MPN_PLATFORM_GOOGLE;
        
        else
            throw new ElaborationException(false, "Unknown platform type '" + platformType.toString() + "'");
    }
    
    /**
     * Decodes an encoded platform type.
     * @param string the String with the encoded platform type.
     * @return the decoded platform type.
     */
    protected static MpnPlatformType decodeMpnPlatformType(String string) throws ProtocolException {
        // Only the whole string "#" means null. For anything else only the first character is
        // examined, so "AX" decodes as Apple.
        if (string.equals("#"))
            return null;
        
        char encodedPlatformType = string.charAt(0);
        
        switch(encodedPlatformType) {
            case TYPE_MPN_PLATFORM_APPLE:
                return MpnPlatformType.Apple;
                
            case TYPE_MPN_PLATFORM_GOOGLE:
                return MpnPlatformType.Google;
                
            default:
                throw new ProtocolException("Unknown platform type '" + encodedPlatformType + "'");
        }
    }
}
