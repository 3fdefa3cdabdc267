package sudoku;

/* Thrown when a board has no solution */

class InconsistencyException extends RuntimeException {
}
