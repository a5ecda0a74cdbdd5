/*
 * Totals the clears of one move into a score. addClear counts each clear and keeps the type and
 * value of the first. computeScore adds a combo bonus to baseScore, doubling its cubic term when
 * the previous computeScore also saw clears. reset zeroes the per-move fields but keeps baseScore
 * and bonusActive.
 */
package app.board;

class ScoreCounter {
    private int baseScore;
    private int score;
    private int comboCount;
    private int startIndex;
    private MoveMode clearType;
    private boolean bonusActive;

    public void addClear(MoveMode type, int value) {
        comboCount++;
        if (comboCount == 1) {
            clearType = type;
            startIndex = value;
        }
    }

    public void setBaseScore(int score) {
        baseScore = score;
    }

    public void computeScore() {
        if (comboCount == 0) {
            bonusActive = false;
            score = baseScore;
            clearType = MoveMode.NONE;
        } else {
            int multiplier = bonusActive ? 2 : 1;
            // Two clears without bonus give base + 2 * (16 + 8) = base + 48; with the bonus
            // active, base + 2 * (16 + 16) = base + 64.
            score = baseScore + comboCount * (16 + 2 * comboCount * comboCount * multiplier);
            bonusActive = true;
        }
        if (comboCount > 1) {
            clearType = MoveMode.COMBO;
        }
    }

    public int getComboCount() { return comboCount; }

    public int getScore() {
        return score;
    }

    public MoveMode getClearType() {
        return clearType;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void reset() {
        comboCount = 0;
        score = 0;
        clearType = null;
        startIndex = 0;
    }
}
