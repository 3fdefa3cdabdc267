package sudoku;

import java.util.LinkedList;

/* A stack that keeps only its newest entries; null entries mark checkpoints */

class BoundedStack<T> {
	final int capacity;
	final LinkedList<T> items = new LinkedList<T>();	// Newest first

	BoundedStack(int capacity) {
		this.capacity = capacity;
	}

	void push(T item) {
		items.addFirst(item);
		if(items.size() > capacity) items.removeLast();
	}

	/** Returns the newest entry that is not a marker, dropping the markers above it. */
	T pop() {
		T item;
		do item = items.removeFirst(); while(null == item);
		return item;
	}

	boolean isEmpty() {
		for(T item : items) if(null != item) return false;
		return true;
	}

	void clear() {
		items.clear();
	}

	/** Drops everything down to and including the newest marker; false when there is none. */
	boolean rollBack() {
		int i = items.indexOf(null);
		if(i < 0) return false;
		items.subList(0, i+1).clear();
		return true;
	}
}
