/*
 * Draws two counters from one texture strip: a position on the left that steps toward a target,
 * and a value on the right. Callers set the target with scroll or setTargetPosition and the value
 * with setValue, call advance each frame to move the counter, and call draw to blit both boxes,
 * the digit cells and a filler cell stretched between them. Digit arrays hold indices into
 * cellOffsets, the strip layout built in the constructor.
 */
package app.display;

import app.board.BoardLayout;
import app.board.Rect;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class DigitDisplay {
   private final Texture resources;
   /**
    * Position digits, most significant first from index 0, padded on the right with the blank
    * index 10.
    */
   private final int[] positionDigits;
   private final int[] valueDigits;
   private int valueDigitCount;
   private int currentPosition;
   private int targetPosition;
   private int value;
   private boolean rendered;
   private final Rect[] leftCells;
   private final Rect[] rightCells;
   private final int cellWidth;
   private final int cellHeight;
   private final int[] cellOffsets;
   private final int separatorBase;
   private final int separatorOffset;
   private final int rightSeparatorOffset;
   private final Rect leftBox;
   private final Rect rightBox;
   private final int labelX;
   private final int labelY;
   private int suffixX;
   private int positionDigitCount;

   public DigitDisplay(Rect rect, BoardLayout layout, Texture texture) {
      int width;
      int spacing;
      // index 10 selects the blank cell in the digit strip
      this.positionDigits = new int[]{0, 10, 10, 10, 10, 10};
      this.valueDigits = new int[6];
      this.valueDigitCount = 1;
      this.rendered = false;
      this.leftCells = new Rect[6];
      this.rightCells = new Rect[6];
      this.positionDigitCount = 1;
      this.resources = texture;
      // With a tile size of 32, cells are 16 wide and 32 high, spacing is 8 and each box is 56
      // wide.
      this.cellWidth = layout.tileSize >> 1;
      this.cellHeight = layout.tileSize;
      spacing = this.cellHeight >> 2;
      width = (this.cellHeight << 1) - spacing;
      this.cellOffsets = new int[12];
      // Source x of each strip cell: 0 to 9 are digits, 10 the blank and 11 the filler.
      for (int digit = 0; digit < 12; ++digit) {
         this.cellOffsets[digit] = digit * this.cellWidth;
      }

      this.separatorBase = this.cellOffsets[11];
      // Box art starts two cells after the filler cell, with the right box's art directly after
      // the left's.
      this.separatorOffset = this.separatorBase + (this.cellWidth << 1);
      this.rightSeparatorOffset = this.separatorOffset + width;
      this.leftBox = new Rect(rect.x, rect.y, width, this.cellHeight);
      this.rightBox = new Rect(rect.width - width, rect.y, width, this.cellHeight);

      // Left cells run rightward from the left box and right cells run leftward from the right
      // box, so right index 0 is the rightmost.
      for (int index = 0; index < 6; ++index) {
         this.leftCells[index] = new Rect(this.leftBox.x + this.leftBox.width + index * this.cellWidth, this.leftBox.y, this.cellWidth, this.cellHeight);
         this.rightCells[index] = new Rect(this.rightBox.x - this.cellWidth - index * this.cellWidth, this.rightBox.y, this.cellWidth, this.cellHeight);
      }

      // The filler starts just past the sixth left cell; at tile size 32 that is rect.x plus 152.
      this.labelX = this.leftCells[5].x + this.cellWidth;
      this.labelY = this.leftCells[5].y;
      this.suffixX = this.rightBox.x - this.valueDigitCount * this.cellWidth - this.labelX;
   }

   private void computeValueDigitCount() {
      if (this.value < 10) {
         this.valueDigitCount = 1;
      } else if (this.value < 100) {
         this.valueDigitCount = 2;
      } else if (this.value < 1000) {
         this.valueDigitCount = 3;
      } else if (this.value < 10000) {
         this.valueDigitCount = 4;
      } else if (this.value < 100000) {
         this.valueDigitCount = 5;
      } else {
         this.valueDigitCount = 6;
      }
   }

   private void computePositionDigitCount() {
      if (this.currentPosition < 10) {
         this.positionDigitCount = 1;
      } else if (this.currentPosition < 100) {
         this.positionDigitCount = 2;
      } else if (this.currentPosition < 1000) {
         this.positionDigitCount = 3;
      } else if (this.currentPosition < 10000) {
         this.positionDigitCount = 4;
      } else if (this.currentPosition < 100000) {
         this.positionDigitCount = 5;
      } else {
         this.positionDigitCount = 6;
      }
   }

   /**
    * For 305 the count is 3 and the digits become 5, 0, 3, drawn right to left so the value is
    * right-aligned.
    */
   private void refreshValueDigits() {
      this.computeValueDigitCount();
      int curValue = this.value;

      // least significant digit first
      for (int index = 0; index < this.valueDigitCount; ++index) {
         this.valueDigits[index] = curValue % 10;
         curValue /= 10;
      }

      // Width of the filler gap up to the leftmost value digit; it shrinks by one cell per extra
      // digit.
      this.suffixX = this.rightBox.x - this.valueDigitCount * this.cellWidth - this.labelX;
   }

   public void scroll(int delta) {
      this.targetPosition += delta;
   }

   public void draw(SpriteBatch canvas) {
      Texture resources = this.resources;

      canvas.draw(resources, this.leftBox.x, this.leftBox.y, this.separatorOffset, 0, this.leftBox.width, this.leftBox.height);
      canvas.draw(resources, this.rightBox.x, this.rightBox.y, this.rightSeparatorOffset, 0, this.rightBox.width, this.rightBox.height);

      for (int index = 0; index < 6; ++index) {
         canvas.draw(resources, this.leftCells[index].x, this.leftCells[index].y, this.cellOffsets[this.positionDigits[index]], 0, this.cellWidth, this.cellHeight);
         if (index < this.valueDigitCount) {
            canvas.draw(resources, this.rightCells[index].x, this.rightCells[index].y, this.cellOffsets[this.valueDigits[index]], 0, this.cellWidth, this.cellHeight);
         }
      }

      // This overload scales the filler cell to suffixX by cellHeight, covering the gap between
      // the readouts.
      canvas.draw(resources, this.labelX, this.labelY, this.suffixX, this.cellHeight, this.separatorBase, 0, this.cellWidth, this.cellHeight, false, false);
   }

   public int getTargetPosition() {
      return this.targetPosition;
   }

   /**
    * Rebuilds the digits to a single 0 and sets rendered, so the next non-immediate advance is
    * skipped.
    */
   public void reset() {
      this.targetPosition = 0;
      this.currentPosition = 0;
      this.advance(true);
   }

   public void setValue(int value) {
      this.value = value;
      this.refreshValueDigits();
   }

   /**
    * Jumps without counting; digits are rebuilt only in advance, and advance(false) returns early
    * when the positions match, so advance(true) shows the new number.
    */
   public void setTargetPosition(int target) {
      this.targetPosition = target;
      this.currentPosition = this.targetPosition;
   }

   /**
    * Steps one unit toward the target on every other non-immediate call, then rebuilds the digits;
    * an immediate call only rebuilds them.
    */
   public void advance(boolean immediate) {
      if (!immediate) {
         // steps only on every other call
         if (this.rendered) {
            this.rendered = false;
            return;
         }

         if (this.currentPosition == this.targetPosition) {
            return;
         }

         if (this.currentPosition < this.targetPosition) {
            ++this.currentPosition;
         }

         // A target below the current position resets it to 0, from where it counts up; current 7
         // with target 5 shows 0, then 1 up to 5.
         if (this.currentPosition > this.targetPosition) {
            this.currentPosition = 0;
         }
      }

      this.computePositionDigitCount();
      int curPosition = this.currentPosition;

      // Fills from the last used slot back to index 0, so 42 becomes 4, 2 followed by four blanks.
      for (int index = this.positionDigitCount; index > 0; --index) {
         this.positionDigits[index - 1] = curPosition % 10;
         curPosition /= 10;
      }

      for (int index = this.positionDigitCount; index < 6; ++index) {
         this.positionDigits[index] = 10;
      }

      if (!this.rendered) {
         this.rendered = true;
      }
   }
}
