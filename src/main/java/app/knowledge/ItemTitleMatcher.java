/*
 * Predicate that reports whether a string contains at least one match of
 * Reminders.WHITESPACE_PATTERN. A null string throws a NullPointerException rather than answering
 * false.
 */
package app.knowledge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ItemTitleMatcher extends Lambda<Boolean> implements Function1<Object, Boolean> {
   public static final ItemTitleMatcher INSTANCE = new ItemTitleMatcher();

   public ItemTitleMatcher() {
      super(1);
   }

   @Override
   public Boolean invoke(Object input) {
      String text = (String)input;
      if (text != null) {
         return Reminders.WHITESPACE_PATTERN.containsMatchIn(text);
      } else {
         Intrinsics.throwNpe("it");
         throw null;
      }
   }
}
