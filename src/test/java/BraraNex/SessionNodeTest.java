/*
 * Runs one attach and detach cycle on a plain SessionNode and on a DetachedSession against the
 * same Branch, checking the state each call sets or clears, and checks BufferedOperation's fixed
 * mode and option bit.
 */
package BraraNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SessionNodeTest {
    @Test
    void attachThenDetach() {
        Branch branch = new Branch(null, "root", new Object());
        // Both kinds go through the same asserts; only the children check differs, because a
        // DetachedSession is registered in the session table but not added to children.
        for (SessionNode node : new SessionNode[] { new SessionNode(null, "s1", "v"), new DetachedSession("s2") }) {
            node.setExpanded(true);
            node.setSelected(true);
            node.attach(branch);
            assertTrue(node.isAttached());
            assertSame(branch.value, node.value);
            assertSame(branch, node.parent);
            assertSame(branch, node.getParent());
            assertFalse(node.isExpanded() || node.isSelected());
            assertSame(node, branch.getSessionTable().get(node.getId()));
            assertEquals(!(node instanceof DetachedSession), branch.children.contains(node));

            node.setActive(true);
            node.setStatus(1, "ok");
            node.level = 2;
            node.position = 3;
            node.detach();
            assertFalse(branch.getSessionTable().containsValue(node) || branch.children.contains(node));
            assertFalse(node.isAttached() || node.isActive());
            assertEquals(0, node.level + node.getPosition());
            assertTrue(node.parent == null && node.value == null && node.info == null && node.getParent() == null);
        }
    }

    @Test
    void bufferedOperationIsMode6WithOption2048() {
        BufferedOperation op = new BufferedOperation("a", "b");
        // setOption(1) yields 2049, so the 2048 bit stays alongside the given option.
        op.setOption(1);
        assertEquals(6, op.getMode());
        assertEquals(2048 | 1, op.getOptions());
    }
}
