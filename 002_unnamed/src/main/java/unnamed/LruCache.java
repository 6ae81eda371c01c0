/*
 * Fixed-capacity ring buffer that keeps the most recently added objects and overwrites the oldest
 * once full.
 */
package unnamed;

import java.util.Vector;

public class LruCache {

	private Vector items = new Vector();
	
	int head = 0;
	int tail = 0;
	int count = 0;
	
	public LruCache() {
		this(10);
	}

	public LruCache(int capacity) {
		items.setSize(capacity);
	}
	
	/**
	 * Capacity must be at least 1. When the buffer is full, head moves past the slot about to be
	 * overwritten, so index 0 stays the oldest entry.
	 */
	public void add(Object object) {
		if (count == items.size()) {
			head++;
			if (head == items.size()) {
				head = 0;
			}
		}
		else {
			count++;			
		}
		items.setElementAt(object, tail);
		
		tail++;
		if (tail == items.size()) {
			tail = 0;
		}
	}
	
	public int size() {
		return count;
	}
	
	/**
	 * With capacity 3, head 2 and index 1, the slot is 3, which wraps to 0.
	 */
	public Object get(int index) {
		if (index >= size()) {
			return null;
		}
		
		int idx = index + head;
		if (idx >= items.size()) {
			idx -= items.size();
		}

		return items.elementAt(idx);
	}
}
