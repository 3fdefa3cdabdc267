package sudoku;

import java.util.Collections;
import java.util.Random;
import java.util.Vector;

/* Puzzle generator for File > New */

class Generate {
	static final Random random = new Random();

	/** Returns a puzzle of difficulty d with a unique solution, or null after 1000 failed trials. */
	static Board generate(Difficulty d) {
		for(int trial=0; trial<1000; trial++) {
			Board b = solution();
			Vector<Cell> clues = new Vector<Cell>();
			for(int x=0; x<9; x++) for(int y=0; y<9; y++) clues.add(b.cell(x,y));
			Collections.shuffle(clues, random);
			for(Cell c : clues) {
				int p = c.possible;
				c.possible = 0;
				c.committed = false;
				if(within(b, d)) continue;
				c.possible = p;
				c.committed = true;
			}
			// A puzzle that the easier level's rules solve is too easy
			if(d == Difficulty.EASY
					|| !within(b, d == Difficulty.MEDIUM ? Difficulty.EASY : Difficulty.MEDIUM))
				return b;
		}
		return null;
	}

	/** A random complete grid, every cell committed. */
	static Board solution() {
		for(;;) try {
			Board b = new Board();
			Sudoku.annotate(b);
			for(Cell c = b.cell(0,0); null != c; c = Solve.allDetermined(b)) {
				int[] bits = new int[9];
				int n = 0;
				for(int bit=1; bit<512; bit<<=1) if(0 != (c.possible & bit)) bits[n++] = bit;
				c.possible = bits[random.nextInt(n)];
				Heuristic.apply(b, 127);
			}
			for(int x=0; x<9; x++) for(int y=0; y<9; y++) b.cell(x,y).committed = true;
			return b;
		} catch(InconsistencyException ie) {}	// A dead end: start again
	}

	/**
	 * Whether the rules of difficulty d solve the puzzle: singles for EASY, locked candidates too
	 * for MEDIUM, and for HARD the solver, which needs only a unique solution.
	 */
	static boolean within(Board b, Difficulty d) {
		Board c = b.clone();
		Sudoku.annotate(c);
		if(d == Difficulty.HARD) return null != Solve.solve(c);
		Heuristic.apply(c, d == Difficulty.EASY ? 1|2 : 1|2|4);
		return null == Solve.allDetermined(c);
	}
}
