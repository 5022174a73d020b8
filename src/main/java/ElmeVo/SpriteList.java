/*
 * Keeps sprites linked through next in a ring whose first node has prev null. head is the last
 * node, and new sprites go right after it, becoming the first.
 */
package ElmeVo;

public class SpriteList
{
	public SpriteNode head = null;

	public void add(SpriteNode sprite)
	{
		// A sprite must be unlinked, with next pointing to itself, before it is added.
		if(head == null)
		{
			head = sprite;
		}
		else
		{
			SpriteNode next = head.next;
			head.next = sprite.next;
			sprite.next = next;
			next.prev = sprite;
		}
	}

	public void remove(SpriteNode sprite)
	{
		if(sprite.next.prev == null)
		{   
			head = sprite.prev;
			if(sprite.prev != null) sprite.prev.next = sprite.next;
		}
		else
		{
			if(sprite.prev != null)
			{ sprite.prev.next = sprite.next; }
			else
			{ head.next = sprite.next; sprite.next.prev = null; }
			sprite.next.prev = sprite.prev;
		}
		// Returns the sprite to the unlinked state so it can be added again.
		sprite.next = sprite;
		sprite.prev = null;
	}
}
