package app.knowledge;

import java.util.Comparator;
import java.util.Map;

public final class EntryKeyComparator<T> implements Comparator<T> {
   public final int compare(T first, T second) {
      return e.a.a.a.d.a(Integer.valueOf(((Number)((Map.Entry)first).getKey()).intValue()), Integer.valueOf(((Number)((Map.Entry)second).getKey()).intValue()));
   }
}
