/*
 * Immutable result of parseKnowledgeBase: the lowest from and highest to over all facts, the facts
 * in parse order, how many list items became facts, and a number-to-text map taken from starred
 * post titles. Equality and hashing cover all five fields, comparing the list and the map by
 * content.
 */
package app.knowledge;

import app.util.StringBuilders;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import java.util.Map;

public final class KnowledgeBase {
   /**
    * Keys are the numbers from starred titles and values the rest of those titles.
    * renderKnowledgeHtml lists them in key order, and descriptionFor looks them up.
    */
   public final Map<Integer, String> descriptionLookup;
   public final List<Fact> facts;
   /**
    * As filled by parseKnowledgeBase, this counts list items, not facts: "1, 2, 3 text" is one
    * item but three facts.
    */
   public final int factsDisplayCount;
   /**
    * Both bounds are 0 when there are no facts.
    */
   public final int max;
   public final int min;

   /**
    * A null facts or descriptionLookup throws a NullPointerException naming the parameter, so
    * these final fields never hold null.
    */
   public KnowledgeBase(int min, int max, List<Fact> facts, int factsDisplayCount, Map<Integer, String> descriptionLookup) {
      if (facts != null) {
         if (descriptionLookup != null) {
            this.min = min;
            this.max = max;
            this.facts = facts;
            this.factsDisplayCount = factsDisplayCount;
            this.descriptionLookup = descriptionLookup;
         } else {
            Intrinsics.throwNpe("descriptionLookup");
            throw null;
         }
      } else {
         Intrinsics.throwNpe("facts");
         throw null;
      }
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof KnowledgeBase) {
            KnowledgeBase knowledgeBase = (KnowledgeBase)other;
            if (this.min == knowledgeBase.min && this.max == knowledgeBase.max && Intrinsics.areEqual(this.facts, knowledgeBase.facts) && this.factsDisplayCount == knowledgeBase.factsDisplayCount && Intrinsics.areEqual(this.descriptionLookup, knowledgeBase.descriptionLookup)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      int minHash = Integer.hashCode(this.min);
      int maxHash = Integer.hashCode(this.max);
      List factList = this.facts;
      int lookupHash = 0;
      int factsHash;
      if (factList != null) {
         factsHash = factList.hashCode();
      } else {
         factsHash = 0;
      }

      int countHash = Integer.hashCode(this.factsDisplayCount);
      Map lookup = this.descriptionLookup;
      if (lookup != null) {
         lookupHash = lookup.hashCode();
      }

      return (((minHash * 31 + maxHash) * 31 + factsHash) * 31 + countHash) * 31 + lookupHash;
   }

   public String toString() {
      StringBuilder builder = StringBuilders.newBuilder("KnowledgeBase(min=");
      builder.append(this.min);
      builder.append(", max=");
      builder.append(this.max);
      builder.append(", facts=");
      builder.append(this.facts);
      builder.append(", factsDisplayCount=");
      builder.append(this.factsDisplayCount);
      builder.append(", descriptionLookup=");
      builder.append(this.descriptionLookup);
      builder.append(")");
      return builder.toString();
   }
}
