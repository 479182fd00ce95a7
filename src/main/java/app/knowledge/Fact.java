/*
 * Mutable record of one parsed fact: the inclusive number range from..to it covers, its text, and
 * the label shown for it. parseKnowledgeBase creates these and may swap from and to after
 * construction; factsAt filters and sorts them by that range.
 */
package app.knowledge;

import app.util.StringBuilders;
import kotlin.jvm.internal.Intrinsics;

public final class Fact {
   /**
    * Not final, so the parser can turn a reversed range such as 5 - 2 into 2..5 after
    * construction.
    */
   public int from;
   /**
    * Holds the numbers as written in the item, e.g. "7", "1 - 5" or "1, 2"; FactLabelFormatter
    * shows it unless it parses as a single int.
    */
   public final String label;
   public final String text;
   public int to;

   /**
    * A null text or label throws a NullPointerException naming that parameter.
    */
   public Fact(int from, int to, String text, String label) {
      if (text != null) {
         if (label != null) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.label = label;
         } else {
            Intrinsics.throwNpe("label");
            throw null;
         }
      } else {
         Intrinsics.throwNpe("text");
         throw null;
      }
   }

   /**
    * Equality covers the mutable from and to, so changing them on a fact already stored in a
    * HashSet, or used as a map key, makes it unreachable for lookups.
    */
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof Fact) {
            Fact fact = (Fact)other;
            if (this.from == fact.from && this.to == fact.to && Intrinsics.areEqual(this.text, fact.text) && Intrinsics.areEqual(this.label, fact.label)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final String getLabel() {
      return this.label;
   }

   public int hashCode() {
      int rangeHash = (Integer.hashCode(this.from) * 31 + Integer.hashCode(this.to)) * 31;
      String value = this.text;
      int labelHash = 0;
      int textHash;
      if (value != null) {
         textHash = value.hashCode();
      } else {
         textHash = 0;
      }

      value = this.label;
      if (value != null) {
         labelHash = value.hashCode();
      }

      return (rangeHash + textHash) * 31 + labelHash;
   }

   public String toString() {
      StringBuilder builder = StringBuilders.newBuilder("Fact(from=");
      builder.append(this.from);
      builder.append(", to=");
      builder.append(this.to);
      builder.append(", text=");
      builder.append(this.text);
      builder.append(", label=");
      return StringBuilders.appendAndBuild(builder, this.label, ")");
   }
}
