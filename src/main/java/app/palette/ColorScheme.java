/*
 * Parses a colour string into Color slots of red, green, blue and alpha, and keeps the scheme's
 * index. The getters read fixed slots 0 to 4, so the string needs at least five groups of four
 * numbers.
 */
package app.palette;

import com.badlogic.gdx.graphics.Color;

public class ColorScheme {
   private final Color[] slots;
   private final int index;

   public ColorScheme(String schemeData, int index) {
      this.index = index;

      // comma-separated r,g,b,a groups
      String[] parts = schemeData.split(",");
      // One slot per four values; twenty values give five slots.
      Color[] array = new Color[parts.length / 4];
      int slotIndex = 0;

      // Each pass consumes one group of four parsed floats.
      for (int cursor = 0, length = parts.length; cursor < length; cursor += 4) {
         array[slotIndex] = new Color(
            Float.parseFloat(parts[cursor]),
            Float.parseFloat(parts[cursor + 1]),
            Float.parseFloat(parts[cursor + 2]),
            Float.parseFloat(parts[cursor + 3])
         );
         ++slotIndex;
      }

      this.slots = array;
   }

   public Color getSlot4() {
      return this.slots[4];
   }

   public Color getSlot1() {
      return this.slots[1];
   }

   public Color getSlot0() {
      return this.slots[0];
   }

   public Color getSlot2() {
      return this.slots[2];
   }

   public Color getSlot3() {
      return this.slots[3];
   }

   public int getIndex() {
      return this.index;
   }
}
