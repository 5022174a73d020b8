/*
 * Integer overlap tests between circles, points and axis-aligned rectangles; touching counts as
 * overlap.
 */
package ElmeVo;

public class Collision
{
	public static boolean circlesOverlap(int x1, int y1, int x2, int y2, int radius)
	{
		int dx = (x1 - x2);
		int dy = (y1 - y2);

		return dx*dx + dy*dy <= radius*radius;
	}

	/**
	 * Rejects anything outside the rectangle grown by radius. Only the corner regions need a
	 * distance check: for rect 0..10 and circle (13,14) r5, the corner (10,10) gives 9+16=25 ≤ 25,
	 * so they overlap.
	 */
	public static boolean circleRectOverlap(int left, int top, int right, int bottom, int cx, int cy, int radius)
	{
		if(cx + radius < left || cy + radius < top
		|| cx - radius > right || cy - radius > bottom) return false;

		// Outside a corner only the distance to that corner counts
		if(cx > right)
		{
			if(cy > bottom) return circlesOverlap(right, bottom, cx, cy, radius);
			if(cy < top) return circlesOverlap(right, top, cx, cy, radius);
		}
		else if(cx < left)
		{
			if(cy > bottom) return circlesOverlap(left, bottom, cx, cy, radius);
			if(cy < top) return circlesOverlap(left, top, cx, cy, radius);
		}

		return true;
	}
}
