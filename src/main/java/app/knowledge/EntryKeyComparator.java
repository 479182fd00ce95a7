/*
 * Orders Map.Entry objects by their keys read as ints, smallest first; renderKnowledgeHtml uses it
 * to list descriptions by number.
 */
package app.knowledge;

import java.util.Comparator;
import java.util.Map;
import kotlin.comparisons.ComparisonsKt;

public final class EntryKeyComparator<T> implements Comparator<T> {
   public final int compare(T first, T second) {
      // A key that is not a Number fails with ClassCastException.
      return ComparisonsKt.compareValues(Integer.valueOf(((Number)((Map.Entry)first).getKey()).intValue()), Integer.valueOf(((Number)((Map.Entry)second).getKey()).intValue()));
   }
}
