/*
 * Builds one ColorScheme per raw string, stripping spaces first and giving each scheme its array
 * position as index; both getters expose the stored schemes directly.
 */
package app.palette;

public class SchemeRegistry {
   private final ColorScheme[] schemes;

   public SchemeRegistry() {
      SchemeData data = new SchemeData();
      int length = data.getSchemeData().length;
      this.schemes = new ColorScheme[length];

      for (int index = 0; length > index; ++index) {
         String raw = data.getSchemeData()[index].replace(" ", "");
         this.schemes[index] = new ColorScheme(raw, index);
      }
   }

   public ColorScheme getScheme(int index) {
      return this.schemes[index];
   }

   public ColorScheme[] getSchemes() {
      return this.schemes;
   }
}
