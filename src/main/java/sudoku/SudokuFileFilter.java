/*
 * Limits a Swing file chooser to directories and to files with one given extension, and adds that
 * extension to the description it shows.
 */
package sudoku;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class SudokuFileFilter extends FileFilter {
	String description, extension;
	SudokuFileFilter(String desc, String ext) {
		description = desc;
		extension = ext;
	}
	public String getDescription() {
		return description + " (." + extension + ")";
	}
	public boolean accept(File f) {
		// Directories always pass so the chooser can open them.
		if(f.isDirectory()) return true;
		String s = f.getName();
		int i = s.lastIndexOf('.');
		// i>0 rejects names whose last dot is the first character, such as .sud. The file's suffix
		// is lowercased but extension is not, so extension must be given in lower case to match.
		if(i>0 && s.substring(i+1).toLowerCase().equals(extension)) return true;
		return false;
	}
}
