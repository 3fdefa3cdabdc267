/*
 * Solves a 9x9 board by narrowing candidates with heuristics and then backtracking, and also
 * checks or spreads committed values. solve clones its input and runs Heuristic.apply on the
 * clone. It then branches on the first undetermined cell that allDetermined returns, recursing
 * once per candidate bit. The result is the unique solution, null when several exist, or
 * InconsistencyException when there is none.
 */
package sudoku;

/* Sudoku solver */

public class Solve {
	static Board solve(Board cells) throws InconsistencyException {
		Board c = cells.clone();
		Heuristic.apply(c,127);	// May throw InconsistencyException
		Cell indet = allDetermined(c);
		if(null == indet) return c;
		Board d = null;
		int possible = indet.possible;
		// Each set bit among 1..256 becomes the cell's only candidate in c; the recursive call
		// clones c on entry, so each branch starts from its own copy.
		for(int b=1; b<512; b<<=1) if((b & possible) != 0) {
			indet.possible = b;
			Board e;
			try {
				e = Solve.solve(c);
			} catch(InconsistencyException ie) {
				continue;
			}
			// A null branch, or a second branch that succeeds, means more than one solution.
			if(null == e) return null;
			if(null == d) d = e;
			else return null;
		}
		if(null == d) throw new InconsistencyException();
		return d;
	}

	static Cell allDetermined(Board cells)
			throws InconsistencyException {
		// Returns the first undetermined cell in x-then-y order; a zero mask met before that cell
		// throws.
		for(int x=0; x<9; x++)
			for(int y=0; y<9; y++) {
				if(0 == cells.cell(x,y).possible)
					throw new InconsistencyException();
				if(!cells.cell(x,y).determined())
					return cells.cell(x,y);
			}
		return null;
	}

	static boolean isSolution(Board cells)
			throws InconsistencyException {
		for(int x=0; x<9; x++)
			for(int y=0; y<9; y++)
				if(!cells.cell(x,y).committed) return false;
		for(int x=0; x<9; x++)
			for(int y=0; y<9; y++) {
				if(Cell.number(cells.cell(x,y).possible)!=1)
					throw new InconsistencyException();
				for(int z=0; z<9; z++) {
					if(z != x && cells.cell(z,y).possible ==
							cells.cell(x,y).possible)
						throw new InconsistencyException();
					if(z != y && cells.cell(x,z).possible ==
							cells.cell(x,y).possible)
						throw new InconsistencyException();
					// Box peers: for x=4, y=7, z=5 this gives a=4, b=8, and z runs over all nine
					// cells of the box.
					int a = (x/3)*3+z/3;
					int b = (y/3)*3+z%3;
					if((a != x || b != y) && cells.cell(a,b).possible ==
							cells.cell(x,y).possible)
						throw new InconsistencyException();
				}
			}
		return true;
	}

	static void commit(Board cells, Cell c) {
		if(!c.determined()) throw new Error("Cell value not determined");
		c.committed = true;
		// The inverted mask clears this cell's digit from each uncommitted peer in its row, column
		// and box, and keeps their other candidates.
		int d = ~c.possible;
		for(int z=0; z<9; z++) {
			if(z != c.x && !cells.cell(z,c.y).committed)
				cells.cell(z,c.y).possible &= d;
			if(z != c.y && !cells.cell(c.x,z).committed)
				cells.cell(c.x,z).possible &= d;
			int a = (c.x/3)*3+z/3;
			int b = (c.y/3)*3+z%3;
			if((a != c.x || b != c.y) && !cells.cell(a,b).committed)
				cells.cell(a,b).possible &= d;
		}
	}

}
