package app.geometry;

/**
 * Layout of a digit sheet: count glyphs side by side in a width x height image, each read as
 * sourceWidth x sourceHeight from its offset and drawn glyphWidth x glyphHeight.
 */
public class BoardConfig {
   public final int width;
   public final int height;
   public final int sourceWidth;
   public final int sourceHeight;
   public final int glyphWidth;
   public final int glyphHeight;
   public final int[] glyphOffsets;

   public BoardConfig(int count, int width, int height, int sourceWidth, int sourceHeight, int glyphWidth, int glyphHeight) {
      this.width = width;
      this.height = height;
      this.sourceWidth = sourceWidth;
      this.sourceHeight = sourceHeight;
      this.glyphWidth = glyphWidth;
      this.glyphHeight = glyphHeight;
      this.glyphOffsets = new int[count];
      for (int i = 0; i < count; i++) {
         this.glyphOffsets[i] = i * width / count;
      }
   }
}
