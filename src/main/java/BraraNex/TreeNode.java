/*
 * Holds one tree node's identity, display text, owning container and two UI flags; only the parent
 * and the flags can change after construction.
 */
package BraraNex;

/** A node of a tree: an id and a text, a parent container, and expanded / selected flags. */
public class TreeNode {
    private NodeContainer parent;
    private final String id;
    protected final String text;
    private boolean expanded;
    private boolean selected;

    /**
     * The value argument becomes the text, and both flags start false.
     */
    public TreeNode(NodeContainer parent, String id, String value) {
        this.parent = parent;
        this.id = id;
        this.text = value;
    }

    public String getId() { return id; }

    public NodeContainer getParent() { return parent; }

    /**
     * This rewrites only this link; no container is updated here.
     */
    public void setParent(NodeContainer parent) { this.parent = parent; }

    public boolean isExpanded() { return expanded; }

    public void setExpanded(boolean expanded) { this.expanded = expanded; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }
}
