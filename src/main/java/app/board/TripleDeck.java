package app.board;

import com.badlogic.gdx.utils.IntArray;

/**
 * Deals triples from a 48-token deck.
 * Auto-reshuffles when exhausted.
 */
public class TripleDeck {

	/** 3 x 16 table of token IDs, one column per deal position. */
	private final int[][] table;

	/** Current deal index, 0-based. */
	private int position;

	/** Creates a deck and performs an initial shuffle. */
	public TripleDeck(int[][] table) {
		this.table = table;
		reset();
	}

	/** Shuffles all 48 token IDs into the table. Each deal position draws 3 unique tokens. */
	public void reset() {
		// Each drawn token is removed, so no token repeats within a shuffle. 16 rounds of 3 use
		// all 48.
		IntArray bag = new IntArray(true, 48);
		bag.ensureCapacity(48);

		for (int i = 0; i < 48; i++)
			bag.add(i);

		for (int j = 0; j < 16; j++) {
			int k = bag.random();
			this.table[0][j] = k;
			bag.removeValue(k);
			k = bag.random();
			this.table[1][j] = k;
			bag.removeValue(k);
			k = bag.random();
			this.table[2][j] = k;
			bag.removeValue(k);
		}
		position = 0;
	}

	/** Deals the next triple. Reshuffles automatically when the 16 rounds are exhausted. */
	public int[] next() {
		// After the 16th round, the next call reshuffles and then deals round 0.
		if (position + 1 > 16)
			reset();
		// Position counts rounds already dealt, so the triple comes from column position - 1.
		++position;
		return new int[] {
			table[0][position - 1],
			table[1][position - 1],
			table[2][position - 1]
		};
	}

	/** Returns the number of rounds remaining before a reshuffle. */
	public int remaining() {
		return 16 - position;
	}

	/** Returns the current deal index. */
	public int getPosition() {
		return position;
	}

	/** Restores the deal position. */
	public void setPosition(int i) {
		// There is no range check. Any value of 16 or more forces a reshuffle on the next deal.
		position = i;
	}

}
