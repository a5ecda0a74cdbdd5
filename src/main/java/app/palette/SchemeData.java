/*
 * Holds the raw colour schemes, each five RGBA groups of floats from 0 to 1 joined by commas and
 * spaces; the getter returns the array itself.
 */
package app.palette;

public class SchemeData {
   private final String[] schemeData = new String[]{
      "0.658, 0.686, 0.729, 1.00,0.254, 0.278, 0.349, 1.00,0.900, 0.000, 0.000, 1.00,0.764, 0.807, 0.850, 1.00,0.950, 0.000, 0.000, 1.00",
      "0.200, 0.066, 0.000, 1.00,0.149, 0.050, 0.000, 1.00,0.000, 0.720, 0.000, 1.00,0.4, 0.2, 0.0, 1.00,0.000, 0.720, 0.000, 1.00",
      "0.721, 0.721, 0.721, 1.00,0.070, 0.190, 0.190, 1.00,0.000, 0.15, 0.9, 1.00,0.678, 0.741, 0.800, 1.00,0.950, 0.000, 0.000, 1.00"
   };

   public String[] getSchemeData() {
      return this.schemeData;
   }
}
