package com.soldanor.o.g.adapters;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An adapter as the configuration describes it: its name, its configuration element (the kind:
 * {@code <adapter_class>} and {@code <param name="...">} children) and its class path, or null.
 */
public class ProviderDescriptor {

    public final String name;
    public final Element kind;
    public final String classPath;

    public ProviderDescriptor(String name, Element kind, String classPath) {
        this.name = name;
        this.kind = kind;
        this.classPath = classPath;
    }

    /**
     * @return the adapter's class name in a configuration element, or null when it names none
     */
    public static String classNameOf(Element kind) {
        Element child = child(kind, "adapter_class");
        return child == null ? null : child.getTextContent().trim();
    }

    /**
     * @return a new instance of the adapter's class, loaded by the given class loader
     */
    public Object newInstance(ClassLoader classLoader) throws ReflectiveOperationException {
        return Class.forName(classNameOf(kind), true, classLoader).getDeclaredConstructor().newInstance();
    }

    /**
     * @return the adapter's parameters
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        NodeList nodes = kind.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && node.getNodeName().equals("param")) {
                params.put(((Element) node).getAttribute("name"), node.getTextContent().trim());
            }
        }
        return params;
    }

    /**
     * @return the first child element of the name, or null
     */
    static Element child(Element parent, String name) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(name)) {
                return (Element) nodes.item(i);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name + " (" + classNameOf(kind) + ")";
    }
}
