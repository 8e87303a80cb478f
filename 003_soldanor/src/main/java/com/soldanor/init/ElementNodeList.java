package com.soldanor.init;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node list over a list of nodes gathered by the caller.
 */
public class ElementNodeList implements NodeList {

    private final ArrayList<Node> nodes;

    public ElementNodeList(ArrayList<Node> nodes) {
        this.nodes = nodes;
    }

    @Override
    public Node item(int index) {
        return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
    }

    @Override
    public int getLength() {
        return nodes.size();
    }
}
