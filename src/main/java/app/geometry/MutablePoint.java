/*
 * Reusable integer point; set truncates floats, and the copy methods take coordinates from another
 * MutablePoint or an immutable Point.
 */
package app.geometry;

public class MutablePoint {
   public int x;
   public int y;

   public void set(float x, float y) {
      this.x = (int)x;
      this.y = (int)y;
   }

   public void copyFrom(MutablePoint point) {
      this.x = point.x;
      this.y = point.y;
   }

   public void copyFromPoint(Point point) {
      this.x = point.x;
      this.y = point.y;
   }
}
