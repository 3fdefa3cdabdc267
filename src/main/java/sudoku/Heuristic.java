package sudoku;

import java.util.Vector;

/* Rules that remove candidates from the cells that are not committed */

abstract class Heuristic {
	static final Vector<Heuristic> heuristics = new Vector<Heuristic>();
	final String name, toolTip;
	final int tag;

	Heuristic(String name, String toolTip, int tag) {
		this.name = name;
		this.toolTip = toolTip;
		this.tag = tag;
		heuristics.add(this);
	}

	/**
	 * Finds the rule's patterns. With change set it removes what each one allows over the whole
	 * board and returns the first pattern that changed something; without, it changes nothing
	 * and returns the first pattern that would.
	 */
	abstract Cell[] scan(Board b, boolean change);

	boolean check(Board b) {
		return null != scan(b, true);
	}

	Cell[] hint(Board b) {
		return scan(b, false);
	}

	static boolean apply(Board b, int tags) throws InconsistencyException {
		boolean changed = false, again;
		verify(b);
		do {
			again = false;
			for(Heuristic h : heuristics)
				if(0 != (h.tag & tags) && h.check(b)) {
					verify(b);
					again = changed = true;
				}
		} while(again);
		return changed;
	}

	/** Throws when a cell has no candidate or two peers have the same single one. */
	static void verify(Board b) throws InconsistencyException {
		for(int u=0; u<27; u++) {
			int seen = 0;
			for(Cell c : unit(b,u)) {
				if(0 == c.possible) throw new InconsistencyException();
				if(!c.determined()) continue;
				if(0 != (seen & c.possible)) throw new InconsistencyException();
				seen |= c.possible;
			}
		}
	}

	/** Units 0-8 are the rows, 9-17 the columns and 18-26 the boxes. */
	static Cell[] unit(Board b, int u) {
		Cell[] c = new Cell[9];
		for(int z=0; z<9; z++)
			c[z] = u < 9 ? b.cell(z,u) : u < 18 ? b.cell(u-9,z)
					: b.cell((u-18)%3*3+z%3, (u-18)/3*3+z/3);
		return c;
	}

	/** The cells of unit that hold any of bits. */
	static Cell[] holding(Cell[] unit, int bits) {
		Vector<Cell> v = new Vector<Cell>();
		for(Cell c : unit) if(0 != (c.possible & bits)) v.add(c);
		return v.toArray(new Cell[v.size()]);
	}

	static boolean contains(Cell[] cells, Cell c) {
		for(Cell d : cells) if(d == c) return true;
		return false;
	}

	/**
	 * Removes bits from the uncommitted targets that are not in keep, or with change clear only
	 * tells whether it would remove any.
	 */
	static boolean remove(Cell[] targets, Cell[] keep, int bits, boolean change) {
		boolean found = false;
		for(Cell c : targets)
			if(!c.committed && !contains(keep, c) && 0 != (c.possible & bits)) {
				found = true;
				if(change) c.possible &= ~bits;
			}
		return found;
	}

	static {
		new Heuristic("Naked Single",
				"A cell with one candidate removes it from its row, column and box", 1) {
			Cell[] scan(Board b, boolean change) {
				Cell[] found = null;
				for(int u=0; u<27; u++) {
					Cell[] c = unit(b,u);
					for(int i=0; i<9; i++) {
						Cell[] p = {c[i]};
						if(c[i].determined() && remove(c, p, c[i].possible, change)) {
							if(!change) return p;
							found = p;
						}
					}
				}
				return found;
			}
		};
		new Heuristic("Hidden Single",
				"A digit that fits only one cell of a row, column or box goes there", 2) {
			Cell[] scan(Board b, boolean change) {
				Cell[] found = null;
				for(int u=0; u<27; u++) {
					Cell[] c = unit(b,u);
					for(int d=1; d<512; d<<=1) {
						Cell[] p = holding(c, d);
						if(1 == p.length && remove(p, new Cell[0], 511 & ~d, change)) {
							if(!change) return p;
							found = p;
						}
					}
				}
				return found;
			}
		};
		new Heuristic("Locked Candidates",
				"A digit confined to one line of a box, or one box of a line, leaves the rest of the other",
				4) {
			Cell[] scan(Board b, boolean change) {
				Cell[] found = null;
				// Every box with every row and column, both ways round
				for(int a=0; a<27; a++) for(int o=0; o<27; o++) if((a < 18) != (o < 18)) {
					Cell[] ua = unit(b,a), uo = unit(b,o);
					for(int d=1; d<512; d<<=1) {
						Cell[] p = holding(ua, d);
						boolean inside = p.length > 0;
						for(Cell c : p) inside &= contains(uo, c);
						if(inside && remove(uo, ua, d, change)) {
							if(!change) return p;
							found = p;
						}
					}
				}
				return found;
			}
		};
		new Heuristic("Naked Pair",
				"Two cells of a row, column or box with the same two candidates remove them from the rest", 8) {
			Cell[] scan(Board b, boolean change) {
				Cell[] found = null;
				for(int u=0; u<27; u++) {
					Cell[] c = unit(b,u);
					for(int i=0; i<9; i++) for(int j=i+1; j<9; j++) {
						Cell[] p = {c[i], c[j]};
						if(2 == Cell.number(c[i].possible) && c[i].possible == c[j].possible
								&& remove(c, p, c[i].possible, change)) {
							if(!change) return p;
							found = p;
						}
					}
				}
				return found;
			}
		};
	}
}
