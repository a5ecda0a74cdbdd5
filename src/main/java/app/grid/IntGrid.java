/*
 * Wraps a two-dimensional int array and hands back that same array, so changes are shared.
 */
package app.grid;

public class IntGrid {
   private final int[][] grid;

   public IntGrid(int[][] data) {
      this.grid = data;
   }

   public int[][] getGrid() {
      return this.grid;
   }
}
