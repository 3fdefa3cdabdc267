/*
 * Drives the whole window through Drive: menus, file open and save, undo and checkpoints,
 * annotations, colors and timer, help dialogs, and mouse picks. Each test opens a fresh window and
 * disposes of it afterwards. Modal dialogs are answered before the click that opens them, one step
 * per dialog in the order they appear. Boards are compared as placed digits or as Drive.cells
 * encodings, with candidates shifted up one bit and the committed flag in bit 0.
 */
package sudoku;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class SudokuTest {
	/**
	 * Nine rows of zeros: what digits() gives when nothing is placed.
	 */
	static final String EMPTY = "000000000\n".repeat(9);
	@Rule public Timeout timeout = Timeout.seconds(60);
	Drive d;

	@Before public void start() throws Exception { d = new Drive(); }
	@After public void stop() throws Exception { d.close(); }

	@Test public void startShowsEmptyGridAndSixMenus() {
		JMenuBar bar = d.app.gui.frame.getJMenuBar();
		StringBuilder menus = new StringBuilder();
		for(int i=0; i<bar.getMenuCount(); i++) menus.append(bar.getMenu(i).getText()).append(' ');
		assertEquals("File Action Heuristics Annotations Options Help ", menus.toString());
		assertTrue(d.app.gui.frame.isShowing());
		assertEquals(EMPTY, d.digits());
	}

	@Test public void openReadsBothFormatsAndKeepsBoardOnCorruptFile() throws Exception {
		d.open(Drive.PUZZLE);
		assertEquals(Drive.PUZZLE, d.digits());
		// A placed 3, then a cell annotated with 1 and 2
		d.open("2007123022\n9 6" + " 0".repeat(79));
		// Each number is one cell: 9 = 4<<1|1 is digit 3 committed, and 6 = 3<<1 is digits 1 and 2
		// uncommitted.
		assertTrue(d.app.board.cell(0,0).committed);
		assertEquals(4, d.app.board.cell(0,0).possible);
		assertFalse(d.app.board.cell(1,0).committed);
		assertEquals(3, d.app.board.cell(1,0).possible);
		d.open(Drive.PUZZLE);
		// After each corrupt file, the message names the fault and the board keeps the last good
		// puzzle.
		d.open(Drive.PUZZLE.replace("000300080", "1000300080"));
		assertTrue(d.message(), d.message().endsWith("too many columns"));
		d.open("000800700\n030006040\n");
		assertTrue(d.message(), d.message().endsWith("too few rows"));
		assertEquals(Drive.PUZZLE, d.digits());
	}

	@Test public void saveAsAddsExtensionAndSaveWritesSameFileAgain() throws Exception {
		JFileChooser chooser = d.app.gui.fileChooser;
		File dir = Files.createTempDirectory("sudoku").toFile();
		File saved = new File(dir, "puzzle.sdk");
		saved.deleteOnExit();
		d.open(Drive.PUZZLE);
		// Choosing the .sdk filter is what makes the typed name puzzle gain that extension.
		for(FileFilter f : chooser.getChoosableFileFilters())
			if(f.getDescription().contains(".sdk")) chooser.setFileFilter(f);
		Drive.answer(dlg -> { chooser.setSelectedFile(new File(dir, "puzzle")); chooser.approveSelection(); });
		d.click("File", "Save As...");
		assertTrue(saved.exists());
		d.click("Annotations", "Annotate");
		// Save writes again to the file Save As picked, so no dialog is answered here.
		d.click("File", "Save");
		assertEquals("Sudoku file " + saved.getAbsolutePath() + " successfully written", d.message());
		String board = d.cells();
		d.click("Action", "Clear");
		d.open(saved);
		assertEquals(board, d.cells());
		// Save As onto the same file asks first; No leaves it as it was
		d.click("Action", "Clear");
		// The chooser comes first, then the overwrite question, each answered only after the
		// previous dialog has closed.
		Drive.answer(dlg -> { chooser.setSelectedFile(saved); chooser.approveSelection(); },
				dlg -> Drive.clickButton(dlg, "No"));
		d.click("File", "Save As...");
		d.open(saved);
		assertEquals(board, d.cells());
		// Under the chooser's All Files filter the name is kept as typed
		File plain = new File(dir, "plain");
		plain.deleteOnExit();
		chooser.setFileFilter(chooser.getAcceptAllFileFilter());
		Drive.answer(dlg -> { chooser.setSelectedFile(plain); chooser.approveSelection(); });
		d.click("File", "Save As...");
		assertTrue(plain.exists());
	}

	@Test public void undoResetClearCheckpointAndRollBack() throws Exception {
		d.open(Drive.PUZZLE);
		// With no checkpoint set, Roll back only reports that.
		d.click("Action", "Roll back");
		assertEquals("No checkpoint set", d.message());
		d.pick(0, 0, 1, 9);
		String checkpoint = d.digits();
		d.click("Action", "Set Checkpoint");
		d.pick(1, 0, 1, 4);
		d.click("Action", "Roll back");
		assertEquals(checkpoint, d.digits());
		// Roll back dropped the history down to the checkpoint, so one Undo reaches the opened
		// puzzle and leaves nothing more to undo.
		d.click("Action", "Undo");
		assertEquals(Drive.PUZZLE, d.digits());
		assertFalse(d.app.gui.undoItem.isEnabled());
		d.click("Action", "Set Checkpoint");
		// Undo right after a checkpoint, with no earlier history, must leave the opened puzzle as
		// it is.
		d.click("Action", "Undo");
		assertEquals(Drive.PUZZLE, d.digits());
		d.pick(0, 0, 1, 9);
		d.click("Action", "Reset");
		assertEquals(Drive.PUZZLE, d.digits());
		d.click("Action", "Clear");
		assertEquals(EMPTY, d.digits());
		// Clear is undoable and brings back the puzzle.
		d.click("Action", "Undo");
		assertEquals(Drive.PUZZLE, d.digits());
	}

	@Test public void undoStackDropsOldestAndPassesOverMarkers() {
		// With capacity 3, the fourth push (a marker) drops 1; pop skips the marker to return 3,
		// then 2, leaving nothing.
		BoundedStack<Integer> s = new BoundedStack<Integer>(3);
		for(int i=1; i<=3; i++) s.push(i);
		s.push(null);
		assertEquals(3, (int)s.pop());
		assertEquals(2, (int)s.pop());
		assertTrue(s.isEmpty());
	}

	@Test public void annotationsMenu() throws Exception {
		d.open(Drive.PUZZLE);
		d.click("Annotations", "Annotate");
		// (0,0) keeps digits 2, 4, 6 and 9: row 0 holds 7 and 8, column 0 holds 1 and 5, and box 0
		// holds 3.
		assertEquals(2|8|32|256, d.app.board.cell(0,0).possible);
		d.click("Annotations", "Erase Annotations");
		assertEquals(0, d.app.board.cell(0,0).possible);
		assertEquals(Drive.PUZZLE, d.digits());
		d.click("Annotations", "Hide Annotations");
		assertFalse(d.app.gui.showAllAnnotations);
		d.click("Annotations", "Show Annotations");
		assertTrue(d.app.gui.showAllAnnotations);
		// Two placed 5s in a row: Annotate and Apply Selected say so and leave the board as it was
		d.open("2007123022\n6" + " 0".repeat(78) + " 33 33");
		String conflict = d.cells();
		d.click("Annotations", "Annotate");
		assertEquals("Inconsistency detected", d.message());
		assertEquals(conflict, d.cells());
		d.click("Heuristics", "Apply Selected Heuristics");
		assertEquals("Inconsistency detected", d.message());
		assertEquals(conflict, d.cells());
		// The failed actions must leave no undo entry.
		assertTrue(d.app.undoStack.isEmpty());
	}

	/**
	 * Sets the chooser inside the dialog to c and presses OK.
	 */
	static Consumer<JDialog> choose(Color c) {
		return dlg -> {
			Drive.find(dlg.getContentPane(), JColorChooser.class).setColor(c);
			Drive.clickButton(dlg, "OK");
		};
	}

	@Test public void optionsMenu() throws Exception {
		GUI.Display display = d.app.gui.display;
		d.click("Options", "Color", "Spruce Forest");
		assertEquals(new Color(0x00,0x2D,0x2D), display.getBackground());
		assertEquals(new Color(0x20,0xC4,0x70), display.getForeground());
		// Two color dialogs in turn: the background first, then the foreground.
		Drive.answer(choose(Color.yellow), choose(Color.blue));
		d.click("Options", "Color", "Custom...");
		assertEquals(Color.yellow, display.getBackground());
		assertEquals(Color.blue, display.getForeground());
		// The logo's corner pixel is expected to follow the background.
		assertEquals(Color.yellow.getRGB(), d.app.gui.logo.getRGB(0,0));
		SudokuTimer timer = d.app.gui.timer;
		d.click("Options", "Show Timer");
		assertTrue(timer.isVisible());
		Drive.onEdt(timer.startStopButton::doClick);
		assertTrue(timer.timer.isRunning());
		Drive.onEdt(timer.startStopButton::doClick);
		assertFalse(timer.timer.isRunning());
		timer.time = 75;
		Drive.onEdt(timer.resetButton::doClick);
		assertEquals("Elapsed time = 00:00:00", timer.label.getText());
		Drive.onEdt(timer.closeButton::doClick);
		assertFalse(timer.isVisible());
		d.open(Drive.PUZZLE);
		assertEquals("Unique solution", d.message());
		// The first open reports the consistency verdict; once this option is clicked, open
		// reports only that the file was read.
		d.click("Options", "Always Check Consistency");
		d.open(Drive.PUZZLE);
		assertTrue(d.message(), d.message().endsWith("successfully read"));
	}

	@Test public void helpAndAbout() throws Exception {
		String[] titles = new String[2];
		// Each answer is queued before its own click, because the modal dialog holds up the click
		// on the event thread.
		Drive.answer(dlg -> { titles[0] = dlg.getTitle(); Drive.clickButton(dlg, "OK"); });
		d.click("Help", "Help...");
		Drive.answer(dlg -> { titles[1] = dlg.getTitle(); Drive.clickButton(dlg, "OK"); });
		d.click("Help", "About...");
		assertTrue(titles[0], titles[0].endsWith("Help"));
		assertTrue(titles[1], titles[1].endsWith("About"));
	}

	@Test public void mouseCommitsTogglesAndHighlights() throws Exception {
		d.open(Drive.PUZZLE);
		d.press(0, 0, 1);
		assertTrue(d.app.gui.display.popup.isVisible());
		// Popup item 8 is digit 9, hence value() 8.
		d.release(0, 0, 1, 8);
		assertFalse(d.app.gui.display.popup.isVisible());
		assertTrue(d.app.board.cell(0,0).committed);
		assertEquals(8, d.app.board.cell(0,0).value());
		// The right button toggles candidate 4 (bit 3, value 8) on and then off, without
		// committing.
		d.pick(1, 0, 3, 4);
		assertEquals(8, d.app.board.cell(1,0).possible);
		d.pick(1, 0, 3, 4);
		assertEquals(0, d.app.board.cell(1,0).possible);
		assertFalse(d.app.board.cell(1,0).committed);
		d.press(3, 0, 3);
		// The placed 8 at (3,0) has value 7, which the right press is expected to set as
		// invertColor; release resets it to -1.
		assertEquals(7, d.app.gui.display.invertColor);
		d.release(3, 0, 3, 0);
		assertEquals(-1, d.app.gui.display.invertColor);
	}
}
