/*
 * Selects each difficulty's radio button and runs File > New, expecting a reported unique
 * solution, a just-started timer, and committed single digits among empty cells. It then checks
 * the puzzle against the level's rules and expects Solve then Undo to give back the exact puzzle.
 */
package sudoku;

import static org.junit.Assert.*;

import java.util.Enumeration;

import javax.swing.AbstractButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class GenerateTest {
	@Rule public Timeout timeout = Timeout.seconds(120);

	/**
	 * Works on an annotated clone so the shown board is untouched; null from allDetermined means
	 * the rules determined every cell.
	 */
	static boolean solvedBy(Board puzzle, int tags) {
		Board c = puzzle.clone();
		Sudoku.annotate(c);
		Heuristic.apply(c, tags);
		return null == Solve.allDetermined(c);
	}

	@Test public void newMakesAUniquePuzzleOfTheChosenDifficulty() throws Exception {
		Drive d = new Drive();
		// EASY and MEDIUM tags by ordinal; HARD is only checked to be beyond MEDIUM's rules.
		int[] tags = {1|2, 1|2|4};
		try {
			for(Difficulty level : Difficulty.values()) {
				Enumeration<AbstractButton> e = d.app.gui.difficultyGroup.getElements();
				while(e.hasMoreElements()) {
					AbstractButton b = e.nextElement();
					if(b.getActionCommand().equals(level.name())) b.setSelected(true);
				}
				d.click("File", "New");
				assertEquals("Unique solution", d.message());
				assertTrue(d.app.gui.timer.timer.isRunning());
				assertTrue(d.app.gui.timer.time <= 1);
				String puzzle = d.cells();
				for(int x=0; x<9; x++) for(int y=0; y<9; y++) {
					Cell c = d.app.board.cell(x,y);
					assertTrue(c.committed ? c.determined() : 0 == c.possible);
				}
				int i = level.ordinal();
				if(i < 2) assertTrue(level.name(), solvedBy(d.app.board, tags[i]));
				if(i > 0) assertFalse(level.name(), solvedBy(d.app.board, tags[i-1]));
				d.click("Action", "Solve");
				assertTrue(Solve.isSolution(d.app.board));
				d.click("Action", "Undo");
				assertEquals(puzzle, d.cells());
			}
		} finally {
			d.close();
		}
	}
}
