/*
 * A TreeNode that keeps its children in a list, in the order they are added.
 */
package BraraNex;

import java.util.ArrayList;
import java.util.List;

/** A tree node that holds child nodes, in the order they were added. */
public class NodeContainer extends TreeNode {
    protected final List<TreeNode> children = new ArrayList<>();

    public NodeContainer(NodeContainer parent, String id, String value) {
        super(parent, id, value);
    }

    /** Appends a child; data is extra per-child data, which no caller passes (null). */
    public void addChild(TreeNode child, Object[] data) {
        // The data argument is not stored. Nothing checks duplicates or the child's parent, so one
        // node can be added twice.
        children.add(child);
    }
}
