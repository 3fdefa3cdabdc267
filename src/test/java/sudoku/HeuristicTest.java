/*
 * Tests the Heuristic rules through the window's menus on Drive's sample puzzle, and directly on
 * boards whose cells all start with every candidate. Menu tests compare messages and Drive.cells
 * encodings before and after Undo. Direct tests expect hint to name a pattern's cells and check to
 * remove only what that pattern allows.
 */
package sudoku;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class HeuristicTest {
	/**
	 * Two sample rows over seven empty ones, expected to have several solutions.
	 */
	static final String MULTIPLE = "000800700\n030006040\n" + "000000000\n".repeat(7);
	/**
	 * A 4 at column 2 of row 0, where the sample's unique solution has a 2, so no solution is
	 * left.
	 */
	static final String NONE = Drive.PUZZLE.replaceFirst("000800700", "004800700");
	/**
	 * The solution with (8,8) cleared: picking 7 there completes it, and other digits do not.
	 */
	static final String LAST = Drive.SOLUTION.replace("284635197", "284635190");
	@Rule public Timeout timeout = Timeout.seconds(60);
	Drive d;

	@Before public void start() throws Exception { d = new Drive(); }
	@After public void stop() throws Exception { d.close(); }

	@Test public void applyHeuristicMenuChangesWhereTheRuleSaysAndUndoRestores() throws Exception {
		d.open(Drive.PUZZLE);
		d.click("Annotations", "Annotate");
		String annotated = d.cells();
		for(String rule : new String[] {"Naked Single", "Naked Pair"}) {
			d.click("Heuristics", "Apply Heuristic", rule);
			assertEquals("No change", d.message());
			assertEquals(annotated, d.cells());
		}
		// Expected to set (2,7) to digit 9 (bit 8, 256), the digit SOLUTION has there; Undo then
		// restores every cell.
		d.click("Heuristics", "Apply Heuristic", "Hidden Single");
		assertEquals(256, d.app.board.cell(2,7).possible);
		d.click("Action", "Undo");
		assertEquals(annotated, d.cells());
		// Reduces (3,3) to digit 1, again SOLUTION's digit.
		d.click("Heuristics", "Apply Heuristic", "Locked Candidates");
		assertEquals(1, d.app.board.cell(3,3).possible);
		d.click("Action", "Undo");
		assertEquals(annotated, d.cells());
	}

	@Test public void applySelectedRunsOnlyCheckedRulesUntilNothingChanges() throws Exception {
		d.open(Drive.PUZZLE);
		d.click("Annotations", "Annotate");
		// Unticks rules 1 to 3; the rules left then change nothing after Annotate.
		for(int i=1; i<4; i++) d.app.gui.heuristics[i].setSelected(false);
		d.click("Heuristics", "Apply Selected Heuristics");
		assertEquals("No change", d.message());
		d.app.gui.heuristics[1].setSelected(true);
		d.click("Heuristics", "Apply Selected Heuristics");
		d.click("Action", "Solve");
		assertEquals(Drive.SOLUTION, d.digits());
		d.click("Action", "Undo");
		// Undoing Solve returns to what the rules left, where every cell is already determined.
		assertNull(Solve.allDetermined(d.app.board));
	}

	@Test public void hintFlashesTheFirstRuleThatApplies() throws Exception {
		d.open(Drive.PUZZLE);
		d.click("Action", "Hint");
		// The hint is (2,7), the cell that the Hidden Single menu step changes.
		Cell[] hint = d.app.gui.display.hint;
		assertEquals(1, hint.length);
		assertEquals(2, hint[0].x);
		assertEquals(7, hint[0].y);
		d.click("Action", "Solve");
		d.click("Action", "Hint");
		assertEquals("No hints available", d.message());
	}

	@Test public void solveFillsTheUniqueSolutionOrSaysWhyNot() throws Exception {
		d.open(Drive.PUZZLE);
		d.click("Action", "Solve");
		assertEquals(Drive.SOLUTION, d.digits());
		d.open(MULTIPLE);
		d.click("Action", "Solve");
		assertEquals("Multiple solutions", d.message());
		assertEquals(MULTIPLE, d.digits());
		d.open(NONE);
		d.click("Action", "Solve");
		assertEquals("No solution", d.message());
	}

	@Test public void checkConsistencyWithAndWithoutAnnotations() throws Exception {
		d.open(Drive.PUZZLE);
		d.click("Action", "Check Consistency");
		assertEquals("Unique solution", d.message());
		// Expected to fail on the board as opened and to find the unique solution once Annotate
		// has run.
		d.click("Annotations", "Check Consistency");
		assertEquals("No solutions with this annotation", d.message());
		d.click("Annotations", "Annotate");
		d.click("Annotations", "Check Consistency");
		assertEquals("Unique solution", d.message());
		d.open(MULTIPLE);
		d.click("Action", "Check Consistency");
		assertEquals("Multiple solutions", d.message());
		d.open(NONE);
		d.click("Action", "Check Consistency");
		assertEquals("No solutions", d.message());
	}

	@Test public void lastDigitCongratulatesOrSaysNotASolution() throws Exception {
		d.open(LAST);
		d.pick(8, 8, 1, 7);
		assertEquals("Congratulations!", d.message());
		assertFalse(d.app.gui.timer.timer.isRunning());
		d.open(LAST);
		d.pick(8, 8, 1, 1);
		assertEquals("Not a solution", d.message());
		assertTrue(d.app.gui.timer.timer.isRunning());
	}

	/** A board whose every cell can still take all nine digits. */
	static Board open() {
		Board b = new Board();
		// 511 sets all nine bits and nothing is committed, so every rule may remove candidates
		// from any cell.
		for(int x=0; x<9; x++) for(int y=0; y<9; y++) b.cell(x,y).possible = 511;
		return b;
	}

	static Heuristic rule(String name) {
		for(Heuristic h : Heuristic.heuristics) if(h.name.equals(name)) return h;
		throw new AssertionError(name);
	}

	@Test public void nakedSingle() {
		Board b = open();
		// 16 is digit 5; row 0 is scanned first, so hint returns (0,0), and check leaves 495 in
		// its row, column and box only.
		b.cell(0,0).possible = 16;
		assertArrayEquals(new Cell[] {b.cell(0,0)}, rule("Naked Single").hint(b));
		assertTrue(rule("Naked Single").check(b));
		assertEquals(511-16, b.cell(8,0).possible);
		assertEquals(511-16, b.cell(0,8).possible);
		assertEquals(511-16, b.cell(2,2).possible);
		assertEquals(511, b.cell(4,4).possible);
		assertFalse(rule("Naked Single").check(open()));
	}

	@Test public void hiddenSingleCountsDeterminedCells() {
		Board b = open();
		// Row 0 lacks 3 (value 4) except at columns 0 and 4; a determined 3 at (0,0) still holds
		// the bit, so (4,0) is no hidden single.
		for(int x=1; x<9; x++) if(x != 4) b.cell(x,0).possible = 511-4;
		b.cell(0,0).possible = 4;
		assertFalse(rule("Hidden Single").check(b));
		b.cell(0,0).possible = 511-4;
		assertArrayEquals(new Cell[] {b.cell(4,0)}, rule("Hidden Single").hint(b));
		assertTrue(rule("Hidden Single").check(b));
		assertEquals(4, b.cell(4,0).possible);
	}

	@Test public void lockedCandidatesBothWaysAndCountingDeterminedCells() {
		// 7 within box 0 only in row 0: out of the rest of row 0
		Board b = open();
		// Box 0's lower rows lack 7 (value 64); a determined 7 at (1,1) breaks the confinement,
		// while without it the three row 0 cells form the pattern.
		for(int x=0; x<3; x++) for(int y=1; y<3; y++) b.cell(x,y).possible = 511-64;
		b.cell(1,1).possible = 64;
		assertFalse(rule("Locked Candidates").check(b));
		b.cell(1,1).possible = 511-64;
		assertEquals(3, rule("Locked Candidates").hint(b).length);
		assertTrue(rule("Locked Candidates").check(b));
		assertEquals(511-64, b.cell(5,0).possible);
		assertEquals(511, b.cell(0,0).possible);
		assertEquals(511, b.cell(5,1).possible);
		// 7 within row 0 only in box 0: out of the rest of box 0
		b = open();
		for(int x=3; x<9; x++) b.cell(x,0).possible = 511-64;
		assertTrue(rule("Locked Candidates").check(b));
		// (1,2) lies in box 0 off row 0 and loses 7; (1,0) is in the pattern, and (1,3) is outside
		// the box.
		assertEquals(511-64, b.cell(1,2).possible);
		assertEquals(511, b.cell(1,0).possible);
		assertEquals(511, b.cell(1,3).possible);
	}

	@Test public void nakedPair() {
		Board b = open();
		// 3 is digits 1 and 2 and 5 is digits 1 and 3, so there is no pair; once they are equal,
		// row 0 outside the pair loses both digits, and (0,1) keeps them because each of its units
		// holds only one pair cell.
		b.cell(0,0).possible = 3;
		b.cell(5,0).possible = 5;
		assertFalse(rule("Naked Pair").check(b));
		b.cell(5,0).possible = 3;
		assertArrayEquals(new Cell[] {b.cell(0,0), b.cell(5,0)}, rule("Naked Pair").hint(b));
		assertTrue(rule("Naked Pair").check(b));
		assertEquals(511-3, b.cell(8,0).possible);
		assertEquals(3, b.cell(5,0).possible);
		assertEquals(511, b.cell(0,1).possible);
	}

	@Test public void applyUsesOnlyTaggedRulesAndThrowsOnInconsistency() {
		Board b = open();
		b.cell(0,0).possible = 3;
		b.cell(5,0).possible = 3;
		// Nothing is determined or confined, so only Naked Pair's tag 8 changes the board.
		assertFalse(Heuristic.apply(b, 1|2|4));
		assertTrue(Heuristic.apply(b, 8));
		Board c = open();
		c.cell(0,0).possible = 1;
		c.cell(1,0).possible = 1;
		// verify runs before any rule, so two determined 1s in row 0 throw whatever the tags; with
		// tag 0, a cell with no candidate throws from verify alone.
		assertThrows(InconsistencyException.class, () -> Heuristic.apply(c, 1));
		// Placed digits are never changed, so two placed peers alike must throw all the same
		c.cell(0,0).committed = c.cell(1,0).committed = true;
		assertThrows(InconsistencyException.class, () -> Heuristic.apply(c, 127));
		c.cell(1,0).possible = 0;
		c.cell(1,0).committed = false;
		assertThrows(InconsistencyException.class, () -> Heuristic.apply(c, 0));
	}
}
