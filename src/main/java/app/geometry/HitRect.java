/*
 * A Rect built from floats truncated toward zero, with a strict hit test: for x 0 and width 10,
 * only 1 to 9 hit.
 */
package app.geometry;

import app.board.Rect;

public class HitRect extends Rect {
   public HitRect(float x, float y, float width, float height) {
      super((int)x, (int)y, (int)width, (int)height);
   }

   // edges are excluded
   @Override
   public boolean contains(int x, int y) {
      return this.x < x && this.x + this.width > x && this.y < y && this.y + this.height > y;
   }
}
