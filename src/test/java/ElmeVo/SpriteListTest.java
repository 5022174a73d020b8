/*
 * Checks SpriteList's add and remove by walking from head along the prev links, which add extends
 * at the far end, so the order walked is the order added.
 */
package ElmeVo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SpriteListTest {
    SpriteList list = new SpriteList();
    SpriteNode a = new SpriteNode(), b = new SpriteNode(), c = new SpriteNode(), d = new SpriteNode();

    Object[] walk() {
        java.util.List<SpriteNode> seen = new java.util.ArrayList<SpriteNode>();
        for (SpriteNode n = list.head; n != null; n = n.prev) seen.add(n);
        return seen.toArray();
    }

    @Test
    public void addAppendsAndRemoveUnlinksHeadMiddleAndTail() {
        list.add(a);
        list.add(b);
        list.add(c);
        list.add(d);
        assertArrayEquals(new Object[] {a, b, c, d}, walk());
        list.remove(b);
        assertArrayEquals(new Object[] {a, c, d}, walk());
        list.remove(d);
        assertArrayEquals(new Object[] {a, c}, walk());
        list.remove(a);
        assertArrayEquals(new Object[] {c}, walk());
        // A removed node is left with next pointing at itself and prev null.
        assertSame(b, b.next);
        assertNull(b.prev);
        // A node added again after its removal goes to the end, after c.
        list.add(a);
        assertArrayEquals(new Object[] {c, a}, walk());
        list.remove(c);
        list.remove(a);
        // Removing the last two nodes empties the list and leaves head null.
        assertNull(list.head);
    }
}
