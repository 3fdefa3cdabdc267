/*
 * Holds the current board and carries out each user action on it, through the GUI it constructs.
 * Actions that replace or change the board first push a snapshot onto a bounded undo stack.
 * resetValue keeps the starting board that reset returns to and that a successful read replaces.
 * The static annotate rebuilds candidate masks from committed cells, and the hint, check and solve
 * actions run it on clones before calling Solve.solve. Boards are saved and loaded as plain text
 * of integer masks, and an older one-number-per-row format is also read.
 */
package sudoku;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.InputMismatchException;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.UIManager;

class Sudoku {
	GUI gui;
	Board board = new Board();
	/**
	 * Undo history created with a bound of 100; setCheckpoint also pushes null into it as a
	 * marker.
	 */
	BoundedStack<Board> undoStack = new BoundedStack<Board>(100);
	/**
	 * This is initialised after board, so it starts as a copy of the empty board.
	 */
	Board resetValue = board.clone();

	static final int CURRENT_VERSION = 2007123022;
	static final int PREVIOUS_VERSION_0 = 2006022719;

	public static void main(String[] args) {
		// If the system look and feel cannot be set, the default one stays in use.
		try { UIManager.setLookAndFeel(
			UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {}
		new Sudoku();
	}

	Sudoku() {
		gui = new GUI(this);
	}

	void create(Difficulty d) {
		Board c = Generate.generate(d);
		if(null == c) {
			gui.message("Unable to generate puzzle after 1000 trials");
			return;
		}
		// The old board is pushed without cloning because board is replaced here, not changed in
		// place.
		undoStack.push(board);
		board=c;
		// Clears the candidate masks of uncommitted cells in the generated board without adding an
		// undo entry.
		eraseAnnotations(false);
		resetValue = board.clone();
	}

	void clear() {
		// The board is cloned because the loop below clears its cells in place.
		undoStack.push(board.clone());
		for(int x=0; x<9; x++)
			for(int y=0; y<9; y++) {
				board.cell(x,y).possible = 0;
				board.cell(x,y).committed = false;
			}
	}

	Cell[] hint() {	// May return null or a list of Cells, not a pair
		Board c = board.clone();
		// Candidates are rebuilt on a clone from committed cells only, so the user's own
		// annotations are ignored in this first pass.
		try { annotate(c);
		} catch(InconsistencyException ie) {
			gui.message("No solutions");
			return null;
		}
		for(Heuristic h : Heuristic.heuristics) {
			// Heuristics whose three low tag bits are all zero are skipped in this pass.
			if((h.tag&7) == 0) continue;
			Cell[] d = h.hint(c);
			if(null != d) return d;
		}
		try {
			// If no selected heuristic applies, the puzzle is solved from the board's own masks.
			// Only when that solution is unique are all heuristics tried on the live board.
			Board d = Solve.solve(board);
			if(null == d) {
				gui.message("Multiple solutions");
				return null;
			}
			for(Heuristic h : Heuristic.heuristics) {
				Cell[] e = h.hint(board);
				if(null != e) return e;
			}
		} catch(InconsistencyException ie) {
			gui.message("No hints available");
			return null;
		}
		gui.message("No hints available");
		return null;
	}

	void checkConsistency() {
		Board c = board.clone();
		try { annotate(c);
		// Unlike checkConsistencyWithAnnotations, this check starts from committed cells only and
		// ignores the current annotations.
		Board d = Solve.solve(c);
		if(null != d) gui.message("Unique solution");
		else gui.message("Multiple solutions");
		} catch(InconsistencyException ie) {
			gui.message("No solutions");
			return;
		}
	}

	void checkConsistencyWithAnnotations() {
		try { Board e = Solve.solve(board);
			if(null !=e) gui.message( "Unique solution");
			else gui.message("Multiple solutions");
		} catch(InconsistencyException ie) {
			gui.message("No solutions with this annotation");
		}
	}

	void print() {
		final int PRINT_MARGIN = 80;
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPrintable(new Printable() {
			public int print(Graphics graphics, PageFormat pageFormat,
					int pageIndex) {
	            // The grid fits on one page, so any later page index ends the job.
	            if(pageIndex > 0) return NO_SUCH_PAGE;
	            gui.display.drawGrid(graphics, PRINT_MARGIN);
	            return PAGE_EXISTS;
	        }
		});
		PrintRequestAttributeSet printAttributes =
			new HashPrintRequestAttributeSet();
		// printDialog returns false when the user cancels, and then nothing is printed.
		if(pj.printDialog(printAttributes)) try {
			pj.print(printAttributes);
		} catch(PrinterException pe) {
			gui.message("Cannot print: " + pe.getMessage() );
		}
	}

	void solve() {
		Board solution = board.clone();
		try {
			annotate(solution);
			solution = Solve.solve(solution);
			if(null == solution) {
				gui.message("Multiple solutions");
				return;
			}
		} catch(InconsistencyException ie) {
			gui.message("No solution");
			return;
		}
		// The board is pushed uncloned because it is replaced by the solution, whose cells are
		// then all marked committed.
		undoStack.push(board);
		board=solution;
		for(int y=0; y<9; y++)
			for(int x=0; x<9; x++) board.cell(x,y).committed = true;
	}

	/** Apply the heuristics for which the corresponding tag bit is set */
	void applySelectedHeuristics(int tags) {
		gui.clearMessage();
		undoStack.push(board.clone());
		// The snapshot is pushed first and popped back when nothing changed or the board is
		// inconsistent, so neither leaves an undo entry.
		try {
			if(!Heuristic.apply(board,tags)) {
				gui.message("No change");
				board = undoStack.pop();
			}
			else gui.undoItem.setEnabled(true);
		} catch(InconsistencyException ie) {
			gui.message("Inconsistency detected");
			board = undoStack.pop();
		}
	}

	void reset() {
		// The clone keeps later edits from changing resetValue, and the undo history is discarded.
		board=resetValue.clone();
		undoStack.clear();
	}

	void setCheckpoint() {
		undoStack.push(board.clone());
		undoStack.push(null);	// Flag end of checkpoint data
	}

	void rollBack() {
		if(!undoStack.rollBack()) {
			gui.message("No checkpoint set");
			return;
		}
		// After a successful rollBack, an empty stack falls back to the reset board; otherwise the
		// top entry becomes the board.
		if(undoStack.isEmpty()) reset();
		else board=undoStack.pop();
	}

	void eraseAnnotations(boolean save) {
		if(save) undoStack.push(board.clone());
		// The empty if branch leaves committed cells alone, so only uncommitted cells lose their
		// candidates.
		for(int y=0; y<9; y++)
			for(int x=0; x<9; x++)
				if(board.cell(x,y).committed);
				else board.cell(x,y).possible = 0;
	}

	void annotate() throws InconsistencyException {
		Board c = board.clone();
		annotate(c);
		// The board and its undo snapshot change only after annotation succeeds.
		undoStack.push(board);
		board = c;
	}

	static void annotate(Board cells) throws InconsistencyException {
		// Only committed peers are read, so cells rewritten earlier in this loop do not affect
		// later ones.
		for(int y=0; y<9; y++) for(int x=0; x<9; x++) {
			int c = 0;
			for(int z=0; z<9; z++) {
				if(z != x && cells.cell(z,y).committed) c |= cells.cell(z,y).possible;
				if(z != y && cells.cell(x,z).committed) c |= cells.cell(x,z).possible;
				int a = (x/3)*3+z/3;
				int b = (y/3)*3+z%3;
				if((a != x || b != y) && cells.cell(a,b).committed)c |= cells.cell(a,b).possible;
			}
			// An uncommitted cell starts from 511, all nine digits; with committed peers 1 and 5
			// (masks 1 and 16, together 17) it gets 494. A committed cell keeps its own mask,
			// which becomes zero if a committed peer holds the same digit.
			int p = (cells.cell(x,y).committed ? cells.cell(x,y).possible : 511) & ~c;
			if(0 == p) throw new InconsistencyException();
			cells.cell(x,y).possible = p;
		}
	}

	void write(PrintStream out) {
		// Writes a version line, then nine lines of nine integers. Each integer is the mask
		// shifted left once, with the committed flag in bit 0; a committed 3 (mask 4) is written
		// as 9.
		out.println(CURRENT_VERSION);
		StringBuilder s = new StringBuilder();
		for(int y=0; y<9; y++) {
			for(int x=0; x<9; x++) {
				s.append((board.cell(x,y).possible<<1) |
						(board.cell(x,y).committed ? 1 : 0));
				if(x<8) s.append(" ");
			}
			out.println(s.toString());
			s.setLength(0);
		}
		out.flush();
		// This also closes the stream that the caller passed in.
		out.close();
	}

	boolean read(File inFile) {
		// The previous board is pushed so that a failed read can pop it back below.
		undoStack.push(board);
		board=new Board();
		Scanner sc = null;
		boolean status = false;
		try { sc = new Scanner(inFile);
			int next = sc.nextInt();
			switch(next) {
			case PREVIOUS_VERSION_0:
			case CURRENT_VERSION:
				for(int y=0; y<9; y++)
					for(int x=0; x<9; x++) {
						next = sc.nextInt();
						board.cell(x,y).committed = (next & 1) != 0;
						board.cell(x,y).possible = next >> 1;
						if(board.cell(x,y).possible >= (1<<9))
							throw new Exception("wrong format");
					}
				break;
			default:
				// Old format: the first row is the token already held in next. Each row is one
				// decimal number whose digits are read from x=8 down to x=0, and 0 means empty.
				// For example, 530070000 gives x=0 the committed mask 16, x=1 mask 4 and x=4 mask
				// 64.
				for(int y=0; y<9; y++) {
					for(int x=8; x>=0; x--){
						board.cell(x,y).possible = (next % 10) > 0 ? 1<<((next % 10)-1) : 0;
						board.cell(x,y).committed = board.cell(x,y).possible > 0;
						next /= 10;
					}
					// Digits left over after nine columns mean the row had more than nine.
					if(next != 0) throw new Exception("too many columns"); 
					// No token is read after the last row, so any leftover token is caught as too
					// many rows.
					if(y<8) next = sc.nextInt();
				}
				break;
			}
			if(sc.hasNext()) throw new Exception("too many rows"); 
			status = true;
		} catch(FileNotFoundException e) {
			gui.message( "File " + inFile.getAbsolutePath() + " not found" );
		} catch(InputMismatchException e) {
			gui.message( "Corrupt Sudoku file " + inFile.getAbsolutePath() + ": wrong format" );
		} catch(NoSuchElementException e) {
			gui.message( "Corrupt Sudoku file " + inFile.getAbsolutePath() + ": too few rows" );
		} catch(Exception e) {
			String msg = "Corrupt Sudoku file " + inFile.getAbsolutePath() + (
					null==e.getMessage() ? "" : ": " + e.getMessage());
			gui.message(msg);
		}
		if(null != sc) sc.close();
		// On success the loaded board becomes the reset point and the undo history starts empty;
		// on failure the board pushed above is restored.
		if(status) {
			resetValue = board.clone();
			undoStack.clear();
		} else {
			board = undoStack.pop();
		}
		return status;
	}

}
