/*
 * Immutable value pairing a resource id with a color int. Equality, hashing and the debug string
 * use exactly those two fields, so two instances built from the same pair are interchangeable as
 * map keys.
 */
package app.knowledge;

import app.util.StringBuilders;

public final class ColorIcon {
   public final int color;
   public final int resourceId;

   public ColorIcon(int resourceId, int color) {
      this.resourceId = resourceId;
      this.color = color;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ColorIcon) {
            ColorIcon icon = (ColorIcon)other;
            if (this.resourceId == icon.resourceId && this.color == icon.color) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      // Combines the fields with the usual 31 multiplier: resourceId 2 and color 5 give 2 * 31 + 5
      // = 67.
      return Integer.hashCode(this.resourceId) * 31 + Integer.hashCode(this.color);
   }

   public String toString() {
      StringBuilder builder = StringBuilders.newBuilder("ColorIcon(resource=");
      builder.append(this.resourceId);
      builder.append(", color=");
      builder.append(this.color);
      builder.append(")");
      return builder.toString();
   }
}
