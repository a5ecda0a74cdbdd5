/*
 * Immutable integer point; the float constructor truncates each coordinate toward zero.
 */
package app.geometry;

public class Point {
   public final int x;
   public final int y;

   public Point(float x, float y) {
      this.x = (int)x;
      this.y = (int)y;
   }

   public Point(int x, int y) {
      this.x = x;
      this.y = y;
   }
}
