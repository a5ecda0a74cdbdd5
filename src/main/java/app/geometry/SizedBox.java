/*
 * Square box with a movable top-left corner and a fixed side; getCenter halves the side by shift,
 * so size 5 at x 0 centres at 2.
 */
package app.geometry;

public class SizedBox {
   public int x;
   public int y;
   public final int size;

   public SizedBox(int x, int y, int size) {
      this.x = x;
      this.y = y;
      this.size = size;
   }

   public Point getCenter() {
      return new Point(this.x + (this.size >> 1), this.y + (this.size >> 1));
   }

   public void setPosition(float x, float y) {
      this.x = (int)x;
      this.y = (int)y;
   }
}
