/*
 * Selects how ScorePopup shows a score; with NONE, setMode ignores the call.
 */
package app.board;

public enum MoveMode {
    NONE,
    ROW,
    COL,
    BOX,
    COMBO
}
