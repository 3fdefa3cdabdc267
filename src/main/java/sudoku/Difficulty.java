/*
 * The three puzzle levels, each a rule set in Generate.within.
 */
package sudoku;

enum Difficulty { EASY, MEDIUM, HARD }
