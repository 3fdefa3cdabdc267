package sudoku;

/* One square of the grid: bit d-1 of possible is set when digit d can go there */

class Cell {
	int x, y;
	int possible = 0;
	boolean committed = false;

	Cell(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** The 0-8 index of the lowest candidate bit, the digit of a determined cell. */
	int value() {
		return Integer.numberOfTrailingZeros(possible);
	}

	boolean determined() {
		return 1 == number(possible);
	}

	static int number(int possible) {
		return Integer.bitCount(possible);
	}

	void commit(int value) {
		possible = 1<<value;
	}
}
