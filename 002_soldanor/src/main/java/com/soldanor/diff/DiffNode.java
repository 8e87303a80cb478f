package com.soldanor.diff;

/**
 * A node of {@link DiffAlgorithmTable}'s tree: one child per algorithm not yet chosen. Nodes are
 * numbered in the order they are made, from 0.
 */
final class DiffNode {
    private static int count;

    final int index;
    final DiffNode[] children = new DiffNode[AlgorithmIndex.indexes.length];

    DiffNode() {
        synchronized (DiffNode.class) {
            index = count++;
        }
    }

    static synchronized int countNodes() {
        return count;
    }
}
