/*
 * Lists an element's direct child elements, skipping text, comments and other node types. The list
 * is gathered once at construction, so later changes to the tree do not show in it.
 */
package com.soldanor.init;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The child elements of an element, in document order.
 */
public class ChildNodeList extends ElementNodeList {

    public ChildNodeList(Element parent) {
        super(childElements(parent));
    }

    private static ArrayList<Node> childElements(Element parent) {
        ArrayList<Node> children = new ArrayList<Node>();
        // Walking siblings from the first child never reaches grandchildren.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                children.add(child);
            }
        }
        return children;
    }
}
