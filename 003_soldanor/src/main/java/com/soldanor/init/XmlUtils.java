package com.soldanor.init;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlUtils
{
    private static Logger logger;

    private static final String EMPTY = "";
    private static final String SPARE_TEXT;
    private static final String RESERVED_TEXT;

    private static HashMap<String, String> emptyAttributes;

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static
    {
        // Builds the table of encoded string constants
        String[] strings = new String[35];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 14;
        int index = -1;
        int key = 106;
        boolean lastBlock = false;
        while (true)
        {
            index++;
            char[] chars = data.substring(index, index + partLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                switch (pos % 7)
                {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            }
            while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            if ((index += partLength) < dataLength)
            {
                partLength = data.charAt(index);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 3;
            index = -1;
            key = 111;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[35];
        RESERVED_TEXT = decode(-3311, 31633);
        SPARE_TEXT = decode(-3275, -25277);
        logger = Logger.getLogger(decode(-3328, 21806), decode(-3299, 20223), decode(-3297, -22539));
        emptyAttributes = new HashMap<String, String>();
    }

    /**
     * This preliminary step must be executed to initialize the logger once the log configuration
     * file is available. Otherwise log messages of this class cannot be printed.
     */
    public static void initLogger()
    {
        logger = Logger.getLogger(decode(-3319, -3857), decode(-3304, -6401), decode(-3274, 17576));
    }

    public static byte[] readFile(File file) throws IOException
    {
        try (FileInputStream in = new FileInputStream(file);
                ByteArrayOutputStream bout = new ByteArrayOutputStream())
        {
            while (true)
            {
                int b = in.read();
                if (b == -1)
                {
                    break;
                }
                bout.write(b);
            }

            return bout.toByteArray();
        }
    }

    /**
     * Transform raw bytes to a String using the encoding (charset) declared in the given XML
     * document. If the encoding cannot be obtained from the document or is not supported, the
     * default charset is used.
     * 
     * @param buf the raw file contents
     * @param doc the parsed file
     * @return the decoded text
     */
    public static String decodeWithDeclaredEncoding(byte[] buf, Document doc)
    {
        String encoding = null;
        try
        {
            encoding = new EncodingDetector(null).getEncoding(doc);
        }
        catch (Error e)
        {
            logger.error(decode(-3312, -12483), e);
        }
        catch (RuntimeException e)
        {
            logger.error(decode(-3312, -12483), e);
        }

        if (encoding != null)
        {
            try
            {
                return new String(buf, encoding);
            }
            catch (UnsupportedEncodingException e)
            {
                logger.warn(decode(-3302, 9667) + e.toString());
            }
        }

        return new String(buf);
    }

    public static Document parseXml(byte[] buf, ParseReporter reporter) throws ConfigException,
            IOException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try
        {
            // Do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (ParserConfigurationException e)
        {
            // Features not supported by this parser; its defaults are kept
        }
        DocumentBuilder db;
        try
        {
            db = dbf.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            throw new ConfigException(e);
        }
        db.setErrorHandler(new XmlErrorHandler(reporter));

        try
        {
            return db.parse(new ByteArrayInputStream(buf));
        }
        catch (SAXParseException e)
        {
            ByteArrayInputStream in = new ByteArrayInputStream(buf);

            /*
             * The document could not be parsed, possibly because of extra characters before the
             * XML declaration. Try again, skipping everything before the first '<'.
             */
            PushbackInputStream pin = new PushbackInputStream(in, 1);
            try
            {
                // Find the XML tag
                int b;
                while (true)
                {
                    b = pin.read();
                    if (b == '<' || b == -1)
                    {
                        break;
                    }
                }
                if (b != -1)
                {
                    pin.unread(b);
                }
                else
                {
                    throw new IOException(decode(-3305, 25446));
                }
            }
            catch (IOException e1)
            {
                throw new ConfigException(e);
            }

            boolean isSilentRetry = false;
            if (isSilentRetry)
            {
                reporter.error(decode(-3314, -12875), e);
                reporter.info(decode(-3313, -4663));
            }

            try
            {
                Document doc = db.parse(pin);
                if (isSilentRetry)
                {
                    reporter.info(decode(-3325, 17039));
                }
                else
                {
                    reporter.debug(decode(-3322, -10754));
                }
                return doc;
            }
            catch (Throwable e1)
            {
                if (isSilentRetry)
                {
                    reporter.info(decode(-3300, -15188));
                }
                else
                {
                    reporter.error(decode(-3303, -24490), e1);
                }
                throw new ConfigException(e);
            }
        }
        catch (SAXException e)
        {
            throw new ConfigException(e);
        }
    }

    /**
     * Returns the text value of a parsed XML node, taken from its first child, which must be a
     * text node; any further child must not carry text. If no text is present, if it is empty or
     * if it contains only whitespaces, the empty string or null is returned, depending on the
     * allowEmpty attribute. The resulting text value is stripped of all leading and trailing
     * whitespace.
     * <p>
     * Example <code>&lt;node>text&lt;/node></code> returns <code>text</code>.
     * 
     * @param e the parsed node. May be null, in which case null is returned.
     * @param allowEmpty whether to support empty fields
     * @param sysPropsAllowed whether the value can be resolved through system properties
     * @param sysPropsPrefix prefix that marks a key as an environment variable name; may be null
     * @return null if e is null or no text is present; the text value otherwise
     * @throws ConfigException if further children of the node carry text
     */
    public static String getElementText(Element e, boolean allowEmpty, boolean sysPropsAllowed, String sysPropsPrefix) throws ConfigException
    {
        if (e == null)
        {
            // Fail value if the optional value is null
            return null;
        }

        NodeList list = e.getChildNodes();
        if (list.getLength() == 0)
        {
            return allowEmpty ? EMPTY : null;
        }

        /*
         * Find the data prefix declared on the element, if system properties are allowed.
         */
        String fieldName = getPrefixedAttributeValue(sysPropsAllowed, e, null);

        String t = getNodeText(list.item(0), allowEmpty, fieldName, sysPropsPrefix);
        for (int i = 1; i < list.getLength(); i++)
        {
            if (getNodeText(list.item(i), false, null, null) != null)
            {
                throw new ConfigException(decode(-3308, 4796) + e.getNodeName());
            }
        }
        return t;
    }

    private static String getNodeText(Node n, boolean allowEmpty, String fieldName, String sysPropsPrefix)
    {
        if (n == null)
        {
            return null;
        }

        int nodeType = n.getNodeType();
        if (nodeType != Node.TEXT_NODE)
        {
            return null;
        }

        Text t = (Text) n;
        String data = t.getData();

        return resolveValue(data, allowEmpty, fieldName, sysPropsPrefix);
    }

    /*
     * Trims the text; if it starts with the data prefix, the rest is taken as a System Property
     * key and the text is replaced with the trimmed value of that property. If the key in turn
     * starts with the environment prefix, the rest is taken as an environment variable name whose
     * value is used instead; when the environment prefix is empty and the variable is not
     * defined, the System Property value is kept.
     */
    private static String resolveValue(String data, boolean allowEmpty, String fieldName, String sysPropsPrefix)
    {
        if (data == null)
        {
            return null;
        }

        String t = data.trim();

        assert fieldName == null || fieldName.length() > 0;

        /* If a data prefix is specified, we resolve it to a System Properties/Environment key. */
        boolean isSysProperty = fieldName != null && t.startsWith(fieldName);
        if (isSysProperty)
        {
            /* We retain the String after the data prefix. */
            String sysKey = t.substring(fieldName.length());

            /* Value of the System Property. */
            String sysValue = System.getProperty(sysKey);

            /*
             * If a System Environment prefix is specified and starts sysKey, then the environment
             * value supersedes the System Property value. If the System Environment prefix is
             * empty and the variable is not defined, the System Property value is kept.
             */
            if (sysPropsPrefix != null && sysKey.startsWith(sysPropsPrefix))
            {
                /* We retain the String after the system environment prefix. */
                String envKey = sysKey.substring(sysPropsPrefix.length());
                /* Value of the system environment variable. */
                String envValue = System.getenv(envKey);
                if (sysPropsPrefix.isEmpty() && envValue == null)
                {
                    envValue = sysValue;
                }
                sysValue = envValue;
            }

            t = sysValue;
            if (t == null)
            {
                /* The value is null if the property is not defined. */
                return null;
            }
            t = t.trim();
        }

        if ((t.length() != 0) || allowEmpty)
            return t;

        return null;
    }

    // Reads the data prefix declared on the element for the given field (or for the element text)
    private static String getPrefixedAttributeValue(boolean sysPropsAllowed, Element e, String fieldName)
    {
        if (sysPropsAllowed)
        {
            String expectedName = (fieldName == null) ? decode(-3317, -13670) : (fieldName + decode(-3320, 26866));

            if (e.hasAttribute(expectedName))
            {
                String value = e.getAttribute(expectedName);
                assert value != null;
                if (value.length() == 0)
                {
                    /* Empty value for data prefix means no data prefix is allowed. */
                    return null;
                }
                else
                {
                    /* Valid value for data prefix. */
                    return value;
                }
            }
            else
            {
                /* No data prefix declared: the text is taken as it stands. */
                return null;
            }
        }
        else
        // System properties not allowed
        {
            /* No data prefix can be given. */
            return null;
        }
    }

    /**
     * Returns one of the children node of the parent node. If the parent node is null, null is
     * returned.
     * 
     * @param parent the parsed parent node, may be null which causes null to be returned
     * @param childName the child name
     * @return the child node of the parent
     * @throws ConfigException if the child node does not exist or there are more than one child
     *             node with that name
     */
    public static Element getRequiredChild(Element parent, String childName) throws ConfigException
    {
        if (parent == null)
        {
            // Fail value if the optional value is null
            return null;
        }

        NodeList childs = getChildElements(parent, childName);

        if (childs.getLength() < 1)
        {
            throw new ConfigException(decode(-3327, -12642) + childName
                    + decode(-3298, 5731));
        }
        if (childs.getLength() > 1)
        {
            throw new ConfigException(decode(-3327, -12642) + childName
                    + decode(-3323, 21787));
        }

        return (Element) childs.item(0);
    }

    /**
     * Returns the text value of a required node. If the node does not exist or its value is null,
     * an exception is thrown. The behavior is the same as calling
     * getElementText(getRequiredChild(parent, childName),...).
     * 
     * @param parent the parent node; it must be non null
     * @param childName the name of the required node that contains the text
     * @param allowEmpty whether the result can be the empty string
     * @param sysPropsAllowed whether the value can be resolved through system properties
     * @param sysPropsPrefix prefix that marks a key as an environment variable name; may be null
     * @return the text value of the node. See {@link #getElementText}.
     * @throws ConfigException if the node does not exist or its value is null, or if the node
     *             contains invalid data
     */
    public static String getRequiredText(Element parent, String childName, boolean allowEmpty,
            boolean sysPropsAllowed, String sysPropsPrefix) throws ConfigException
    {
        Element child = getRequiredChild(parent, childName);
        if (child == null)
        {
            throw new ConfigException(decode(-3327, -12642) + childName
                    + decode(-3326, -11995));
        }
        String value = getElementText(child, allowEmpty, sysPropsAllowed, sysPropsPrefix);
        if (value == null)
        {
            throw new ConfigException(decode(-3327, -12642) + childName
                    + decode(-3307, -30956));
        }

        return value;
    }

    /**
     * Returns the one of the children node of the parent node. If the parent is null, null is
     * returned. If the child does not exist, null is returned.
     * 
     * @param parent the parsed parent node, may be null which causes null to be returned
     * @param childName the child name
     * @return The child node or null if it does not exist
     * @throws ConfigException if the child node exists but is not unique, i.e. there are more than
     *             one node with that name
     */
    public static Element getOptionalChild(Element parent, String childName) throws ConfigException
    {
        if (parent == null)
        {
            // Fail value if the optional value is null
            return null;
        }

        NodeList childs = getChildElements(parent, childName);

        if (childs.getLength() < 1)
        {
            return null;
        }
        if (childs.getLength() > 1)
        {
            throw new ConfigException(decode(-3315, 15987) + childName
                    + decode(-3310, -2647));
        }

        return (Element) childs.item(0);
    }

    /**
     * Returns the text value of an optional node. If the optional node does not exist, null is
     * returned. Otherwise, the behavior is the same of
     * getElementText(getOptionalChild(parent,childName),...).
     * 
     * @param parent the parsed parent node, may be null which causes null to be returned
     * @param childName the name of the optional node that contains the text
     * @param allowEmpty whether the result can be the empty string
     * @param sysPropsAllowed whether the value can be resolved through system properties
     * @param sysPropsPrefix prefix that marks a key as an environment variable name; may be null
     * @return the text value of the node. See {@link #getElementText}.
     * @throws ConfigException if the node is not unique or contains invalid data
     */
    public static String getOptionalText(Element parent, String childName, boolean allowEmpty,
            boolean sysPropsAllowed, String sysPropsPrefix) throws ConfigException
    {
        Element child = getOptionalChild(parent, childName);
        if (child != null)
        {
            return getElementText(child, allowEmpty, sysPropsAllowed, sysPropsPrefix);
        }
        else
        {
            return null;
        }
    }

    /**
     * Get all the children elements with the given name. If the parent node is null or the child
     * does not exist, an empty node list is returned.
     * 
     * @param parent the parent element, possibly null
     * @param name the name of the child elements
     * @return the child elements
     */
    public static NodeList getChildElements(Element parent, String name)
    {
        if (parent == null)
        {
            return emptyNodeList();
        }

        ArrayList<Node> list = new ArrayList<Node>();
        NodeList tmpList = parent.getElementsByTagName(name);
        for (int i = 0; i < tmpList.getLength(); i++)
        {
            // Keep only direct children, as descendants are also returned
            if (tmpList.item(i).getParentNode() == parent)
            {
                list.add(tmpList.item(i));
            }
        }
        return new ElementNodeList(list);
    }

    /**
     * Returns the text value of an attribute of a parsed XML element (if any). The value is
     * stripped of whitespaces. If the attribute does not exists, or its value is the empty
     * string and empty values are not allowed, null is returned.
     * 
     * @param parent the parsed element
     * @param attributeName the name of the attribute to lookup for its value
     * @param allowEmpty whether the result can be the empty string
     * @param sysPropsAllowed whether the value can be resolved through system properties
     * @param sysPropsPrefix prefix that marks a key as an environment variable name; may be null
     * @return the text value or null
     */
    public static String getAttribute(Element parent, String attributeName, boolean allowEmpty,
            boolean sysPropsAllowed, String sysPropsPrefix)
    {
        String fieldName = getPrefixedAttributeValue(sysPropsAllowed, parent, attributeName);

        String attributeValue = parent.hasAttribute(attributeName) ? parent.getAttribute(attributeName) : null;
        return resolveValue(attributeValue, allowEmpty, fieldName, sysPropsPrefix);
    }

    /**
     * Returns a map of all non-empty attributes (attribute-names -> attribute-values) defined for
     * the given element. Attribute names are converted to lower case; attributes that declare data
     * prefixes are skipped.
     * 
     * @param parent the parsed XML element for which attributes are retrieved
     * @param locale the locale that determines the conversion from uppercase to lowercase.
     * @param allowEmpty whether to consider also empty attributes
     * @param sysPropsAllowed whether the values can be resolved through system properties
     * @param sysPropsPrefix prefix that marks a key as an environment variable name; may be null
     * @param reporter receives the warnings about invalid or duplicate attributes
     * @return the non-empty attributes of the element
     */
    public static Map<String, String> getAttributes(Element parent, Locale locale, boolean allowEmpty,
            boolean sysPropsAllowed, String sysPropsPrefix, ParseReporter reporter)
    {
        NamedNodeMap attrs = parent.getAttributes();
        if (attrs.getLength() == 0)
        {
            return emptyAttributes;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            String nodeName = attrs.item(i).getNodeName();
            String nodeName_lc = nodeName.toLowerCase(locale);

            if (nodeName_lc.equals(decode(-3316, -30168)) || nodeName_lc.endsWith(decode(-3301, -16462)))
            {
                if (!nodeName_lc.equals(nodeName))
                {
                    reporter.warn(decode(-3273, -5167) + nodeName + decode(-3324, 22389) + parent.getNodeName());
                }

                /* Prefix attributes are not put in the map; continue with next attribute. */
                continue;
            }

            String attributeValue = resolveValue(attrs.item(i).getNodeValue(), allowEmpty, getPrefixedAttributeValue(sysPropsAllowed,
                    parent, nodeName_lc), sysPropsPrefix);
            if (attributeValue != null)
            {
                if (!map.containsKey(nodeName_lc))
                {
                    map.put(nodeName_lc, attributeValue);
                }
                else
                {
                    /* Warning: two attributes (at least) with different case reduces to the same
                     * case. In general, we should not put anything in the map, lest to risk
                     * overwriting some attribute. */
                    reporter.warn(decode(-3306, 17504) + nodeName + decode(-3309, -5230) + parent.getNodeName());
                }
            }
        }
        return map;
    }

    public static NodeList emptyNodeList()
    {
        return new EmptyNodeList();
    }

    public static NodeList childNodeList(Element parent)
    {
        return new ChildNodeList(parent);
    }

    /**
     * Move a child element from one parent to another. In case there's no child, nothing is done
     * (for convenience). An error is returned if a child with the same name already exists under
     * the new parent.
     * 
     * @param oldParent the current parent of the child
     * @param childName the name of the child node to move
     * @param newParent the parent that receives the child
     * @throws ConfigException if a child with the same name already exists as a child of the new
     *             parent
     */
    public static void moveChild(Element oldParent, String childName, Element newParent)
            throws ConfigException
    {
        if (getOptionalChild(newParent, childName) != null)
        {
            throw new ConfigException(childName + decode(-3318, 24865)
                    + newParent.getTagName() + decode(-3321, -8587));
        }
        Element child = getOptionalChild(oldParent, childName);
        if (child != null)
        {
            oldParent.removeChild(child);
            newParent.appendChild(child);
        }
    }

    private static String decode(int id, int seed)
    {
        int index = (id ^ 0xfffff317) & 0xffff;
        if (decodedStrings[index] == null)
        {
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            switch (chars[0] & 0xff)
            {
                case 0: shift = 42; break;
                case 1: shift = 38; break;
                case 2: shift = 108; break;
                case 3: shift = 102; break;
                case 4: shift = 10; break;
                case 5: shift = 229; break;
                case 6: shift = 22; break;
                case 7: shift = 148; break;
                case 8: shift = 242; break;
                case 9: shift = 92; break;
                case 10: shift = 194; break;
                case 11: shift = 26; break;
                case 12: shift = 176; break;
                case 13: shift = 238; break;
                case 14: shift = 130; break;
                case 15: shift = 217; break;
                case 16: shift = 206; break;
                case 17: shift = 146; break;
                case 18: shift = 252; break;
                case 19: shift = 207; break;
                case 20: shift = 111; break;
                case 21: shift = 43; break;
                case 22: shift = 236; break;
                case 23: shift = 116; break;
                case 24: shift = 109; break;
                case 25: shift = 3; break;
                case 26: shift = 198; break;
                case 27: shift = 183; break;
                case 28: shift = 251; break;
                case 29: shift = 188; break;
                case 30: shift = 62; break;
                case 31: shift = 144; break;
                case 32: shift = 75; break;
                case 33: shift = 25; break;
                case 34: shift = 184; break;
                case 35: shift = 189; break;
                case 36: shift = 13; break;
                case 37: shift = 197; break;
                case 38: shift = 88; break;
                case 39: shift = 31; break;
                case 40: shift = 35; break;
                case 41: shift = 171; break;
                case 42: shift = 81; break;
                case 43: shift = 129; break;
                case 44: shift = 157; break;
                case 45: shift = 149; break;
                case 46: shift = 201; break;
                case 47: shift = 100; break;
                case 48: shift = 172; break;
                case 49: shift = 234; break;
                case 50: shift = 203; break;
                case 51: shift = 79; break;
                case 52: shift = 245; break;
                case 53: shift = 156; break;
                case 54: shift = 209; break;
                case 55: shift = 122; break;
                case 56: shift = 93; break;
                case 57: shift = 248; break;
                case 58: shift = 82; break;
                case 59: shift = 46; break;
                case 60: shift = 56; break;
                case 61: shift = 141; break;
                case 62: shift = 76; break;
                case 63: shift = 181; break;
                case 64: shift = 113; break;
                case 65: shift = 104; break;
                case 66: shift = 71; break;
                case 67: shift = 11; break;
                case 68: shift = 145; break;
                case 69: shift = 169; break;
                case 70: shift = 170; break;
                case 71: shift = 215; break;
                case 72: shift = 214; break;
                case 73: shift = 250; break;
                case 74: shift = 166; break;
                case 75: shift = 151; break;
                case 76: shift = 95; break;
                case 77: shift = 230; break;
                case 78: shift = 49; break;
                case 79: shift = 119; break;
                case 80: shift = 202; break;
                case 81: shift = 195; break;
                case 82: shift = 37; break;
                case 83: shift = 5; break;
                case 84: shift = 233; break;
                case 85: shift = 226; break;
                case 86: shift = 14; break;
                case 87: shift = 59; break;
                case 88: shift = 246; break;
                case 89: shift = 19; break;
                case 90: shift = 101; break;
                case 91: shift = 121; break;
                case 92: shift = 85; break;
                case 93: shift = 205; break;
                case 94: shift = 193; break;
                case 95: shift = 67; break;
                case 96: shift = 139; break;
                case 97: shift = 147; break;
                case 98: shift = 24; break;
                case 99: shift = 50; break;
                case 100: shift = 86; break;
                case 101: shift = 126; break;
                case 102: shift = 96; break;
                case 103: shift = 162; break;
                case 104: shift = 173; break;
                case 105: shift = 127; break;
                case 106: shift = 72; break;
                case 107: shift = 142; break;
                case 108: shift = 7; break;
                case 109: shift = 117; break;
                case 110: shift = 39; break;
                case 111: shift = 200; break;
                case 112: shift = 57; break;
                case 113: shift = 187; break;
                case 114: shift = 199; break;
                case 115: shift = 237; break;
                case 116: shift = 155; break;
                case 117: shift = 249; break;
                case 118: shift = 64; break;
                case 119: shift = 208; break;
                case 120: shift = 253; break;
                case 121: shift = 68; break;
                case 122: shift = 150; break;
                case 123: shift = 40; break;
                case 124: shift = 23; break;
                case 125: shift = 225; break;
                case 126: shift = 15; break;
                case 127: shift = 16; break;
                case 128: shift = 152; break;
                case 129: shift = 231; break;
                case 130: shift = 80; break;
                case 131: shift = 2; break;
                case 132: shift = 105; break;
                case 133: shift = 53; break;
                case 134: shift = 255; break;
                case 135: shift = 28; break;
                case 136: shift = 6; break;
                case 137: shift = 41; break;
                case 138: shift = 244; break;
                case 139: shift = 48; break;
                case 140: shift = 191; break;
                case 141: shift = 87; break;
                case 142: shift = 1; break;
                case 143: shift = 12; break;
                case 144: shift = 90; break;
                case 145: shift = 73; break;
                case 146: shift = 132; break;
                case 147: shift = 159; break;
                case 148: shift = 241; break;
                case 149: shift = 224; break;
                case 150: shift = 254; break;
                case 151: shift = 74; break;
                case 152: shift = 164; break;
                case 153: shift = 51; break;
                case 154: shift = 123; break;
                case 155: shift = 243; break;
                case 156: shift = 66; break;
                case 157: shift = 196; break;
                case 158: shift = 178; break;
                case 159: shift = 27; break;
                case 160: shift = 120; break;
                case 161: shift = 216; break;
                case 162: shift = 175; break;
                case 163: shift = 0; break;
                case 164: shift = 65; break;
                case 165: shift = 218; break;
                case 166: shift = 44; break;
                case 167: shift = 154; break;
                case 168: shift = 133; break;
                case 169: shift = 223; break;
                case 170: shift = 47; break;
                case 171: shift = 211; break;
                case 172: shift = 232; break;
                case 173: shift = 34; break;
                case 174: shift = 112; break;
                case 175: shift = 18; break;
                case 176: shift = 118; break;
                case 177: shift = 61; break;
                case 178: shift = 114; break;
                case 179: shift = 60; break;
                case 180: shift = 54; break;
                case 181: shift = 240; break;
                case 182: shift = 167; break;
                case 183: shift = 204; break;
                case 184: shift = 83; break;
                case 185: shift = 131; break;
                case 186: shift = 30; break;
                case 187: shift = 55; break;
                case 188: shift = 136; break;
                case 189: shift = 212; break;
                case 190: shift = 110; break;
                case 191: shift = 94; break;
                case 192: shift = 221; break;
                case 193: shift = 177; break;
                case 194: shift = 174; break;
                case 195: shift = 192; break;
                case 196: shift = 235; break;
                case 197: shift = 165; break;
                case 198: shift = 63; break;
                case 199: shift = 9; break;
                case 200: shift = 179; break;
                case 201: shift = 247; break;
                case 202: shift = 124; break;
                case 203: shift = 89; break;
                case 204: shift = 182; break;
                case 205: shift = 58; break;
                case 206: shift = 69; break;
                case 207: shift = 186; break;
                case 208: shift = 99; break;
                case 209: shift = 134; break;
                case 210: shift = 168; break;
                case 211: shift = 160; break;
                case 212: shift = 213; break;
                case 213: shift = 239; break;
                case 214: shift = 20; break;
                case 215: shift = 29; break;
                case 216: shift = 219; break;
                case 217: shift = 103; break;
                case 218: shift = 17; break;
                case 219: shift = 125; break;
                case 220: shift = 84; break;
                case 221: shift = 138; break;
                case 222: shift = 227; break;
                case 223: shift = 137; break;
                case 224: shift = 143; break;
                case 225: shift = 190; break;
                case 226: shift = 21; break;
                case 227: shift = 106; break;
                case 228: shift = 98; break;
                case 229: shift = 78; break;
                case 230: shift = 135; break;
                case 231: shift = 185; break;
                case 232: shift = 107; break;
                case 233: shift = 228; break;
                case 234: shift = 32; break;
                case 235: shift = 161; break;
                case 236: shift = 158; break;
                case 237: shift = 163; break;
                case 238: shift = 128; break;
                case 239: shift = 77; break;
                case 240: shift = 222; break;
                case 241: shift = 180; break;
                case 242: shift = 8; break;
                case 243: shift = 70; break;
                case 244: shift = 33; break;
                case 245: shift = 45; break;
                case 246: shift = 4; break;
                case 247: shift = 153; break;
                case 248: shift = 115; break;
                case 249: shift = 52; break;
                case 250: shift = 97; break;
                case 251: shift = 140; break;
                case 252: shift = 220; break;
                case 253: shift = 210; break;
                case 254: shift = 36; break;
                default: shift = 91; break;
            }
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0)
            {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0)
            {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++)
            {
                if (i % 2 == 0)
                {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                }
                else
                {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
