/*
 * Checks circleRectOverlap against a 10 by 10 rectangle at the origin with a circle inside it,
 * circles touching and missing its right edge, and circles near two of its corners.
 */
package ElmeVo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollisionTest {
    @Test
    public void circleAgainstRectangleInsideBesideAnEdgeAndPastACorner() {
        assertTrue(Collision.circleRectOverlap(0, 0, 10, 10, 5, 5, 2));
        // The centre 15,5 with radius 5 is exactly 5 from the edge x = 10, so touching counts as
        // overlap; at 16 the gap is 6 and they miss.
        assertTrue(Collision.circleRectOverlap(0, 0, 10, 10, 15, 5, 5));
        assertFalse(Collision.circleRectOverlap(0, 0, 10, 10, 16, 5, 5));
        // Near a corner the true distance decides: 13,13 is about 4.24 from the corner 10,10,
        // under 5, while 14,14 and -4,-4 are about 5.66 from their corners.
        assertTrue(Collision.circleRectOverlap(0, 0, 10, 10, 13, 13, 5));
        assertFalse(Collision.circleRectOverlap(0, 0, 10, 10, 14, 14, 5));
        assertFalse(Collision.circleRectOverlap(0, 0, 10, 10, -4, -4, 5));
    }
}
