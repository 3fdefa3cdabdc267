package sudoku;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/* Drives the window that new Sudoku() opens, as a user would through its menus and mouse */

public class Drive {
	static final String PUZZLE = "000800700\n030006040\n000300080\n007060200\n100400005\n"
			+ "026000009\n010940000\n560000000\n000030090\n";
	static final String SOLUTION = "942851763\n835276941\n671394582\n457169238\n198423675\n"
			+ "326587419\n713942856\n569718324\n284635197\n";
	final Sudoku app;

	Drive() throws Exception {
		Sudoku[] s = new Sudoku[1];
		SwingUtilities.invokeAndWait(() -> s[0] = new Sudoku());
		app = s[0];
	}

	void close() throws Exception {
		onEdt(() -> { app.gui.timer.dispose(); app.gui.frame.dispose(); });
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks the menu item at the end of path, such as "File", "Open". */
	void click(String... path) throws Exception {
		MenuElement e = app.gui.frame.getJMenuBar();
		for(String name : path) {
			MenuElement next = null;
			for(MenuElement m : e.getSubElements()) {
				for(MenuElement c : m instanceof JMenuItem ? new MenuElement[]{m} : m.getSubElements())
					if(c instanceof JMenuItem && name.equals(((JMenuItem)c).getText())) next = c;
			}
			if(null == next) throw new AssertionError("No menu item " + name);
			e = next;
		}
		JMenuItem item = (JMenuItem)e;
		onEdt(() -> item.doClick(0));
	}

	/** Answers the next modal dialogs, one step each, from another thread. */
	@SafeVarargs
	static void answer(Consumer<JDialog>... steps) {
		Thread t = new Thread(() -> {
			JDialog last = null;
			for(Consumer<JDialog> step : steps) {
				JDialog d = null;
				while(null == d) {
					for(Window w : Window.getWindows())
						if(w instanceof JDialog && w != last && w.isShowing() && ((JDialog)w).isModal()) d = (JDialog)w;
					try { Thread.sleep(20); } catch(InterruptedException ie) { return; }
				}
				JDialog shown = last = d;
				SwingUtilities.invokeLater(() -> step.accept(shown));
				while(shown.isShowing()) try { Thread.sleep(20); } catch(InterruptedException ie) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The first component of type t under c. */
	static <T> T find(Container c, Class<T> t) {
		for(Component k : c.getComponents()) {
			if(t.isInstance(k)) return t.cast(k);
			T found = k instanceof Container ? find((Container)k, t) : null;
			if(null != found) return found;
		}
		return null;
	}

	static void clickButton(Container c, String text) {
		for(Component k : c.getComponents()) {
			if(k instanceof AbstractButton && text.equals(((AbstractButton)k).getText())) ((AbstractButton)k).doClick(0);
			else if(k instanceof Container) clickButton((Container)k, text);
		}
	}

	void open(File f) throws Exception {
		answer(d -> { app.gui.fileChooser.setSelectedFile(f); app.gui.fileChooser.approveSelection(); });
		click("File", "Open");
	}

	File open(String text) throws Exception {
		File f = file(text);
		open(f);
		return f;
	}

	static File file(String text) throws IOException {
		File f = File.createTempFile("sudoku", ".txt");
		f.deleteOnExit();
		Files.writeString(f.toPath(), text);
		return f;
	}

	String message() {
		return app.gui.messageArea.getText().trim();
	}

	/** The placed digits row by row, 0 where none is. */
	String digits() {
		StringBuilder s = new StringBuilder();
		for(int y=0; y<9; y++) {
			for(int x=0; x<9; x++)
				s.append(app.board.cell(x,y).committed ? app.board.cell(x,y).value()+1 : 0);
			s.append('\n');
		}
		return s.toString();
	}

	/** Every cell as Sudoku.write stores it: candidates shifted up, committed in bit 0. */
	String cells() {
		StringBuilder s = new StringBuilder();
		for(int y=0; y<9; y++)
			for(int x=0; x<9; x++)
				s.append((app.board.cell(x,y).possible<<1) | (app.board.cell(x,y).committed ? 1 : 0)).append(' ');
		return s.toString();
	}

	/** Presses a button on cell (x,y); the right one is button 3. */
	void press(int x, int y, int button) throws Exception {
		GUI.DisplayCell c = app.gui.cells[x][y];
		int mask = 1 == button ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, 25, 25, 1, false, button)));
	}

	/** Releases over popup item (digit item+1) of the cell pressed last; AWT marks a right release as meta. */
	void release(int x, int y, int button, int item) throws Exception {
		GUI.DisplayCell c = app.gui.cells[x][y];
		int mask = 1 == button ? 0 : MouseEvent.META_DOWN_MASK;
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, mask,
				item%3*17+8, item/3*17+8, 1, false, button)));
	}

	void pick(int x, int y, int button, int digit) throws Exception {
		press(x, y, button);
		release(x, y, button, digit-1);
	}
}
