package sudoku;

/* The 9x9 grid of Cells, indexed column first */

class Board {
	final Cell[][] cells = new Cell[9][9];

	Board() {
		for(int x=0; x<9; x++)
			for(int y=0; y<9; y++) cells[x][y] = new Cell(x,y);
	}

	Cell cell(int x, int y) {
		return cells[x][y];
	}

	/** A deep copy: later changes to either board leave the other alone. */
	public Board clone() {
		Board b = new Board();
		for(int x=0; x<9; x++)
			for(int y=0; y<9; y++) {
				b.cells[x][y].possible = cells[x][y].possible;
				b.cells[x][y].committed = cells[x][y].committed;
			}
		return b;
	}
}
