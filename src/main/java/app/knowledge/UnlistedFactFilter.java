/*
 * Predicate over text lines: it takes the first token of the line as split by
 * Reminders.WHITESPACE_PATTERN. It drops that token's first character when
 * Reminders.INSTANCE.isReminderMarker accepts the token, then answers true when the resulting name
 * is not in the blocklist. A null line throws.
 */
package app.knowledge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.settings.filter.Blocklist;

public final class UnlistedFactFilter extends Lambda<Boolean> implements Function1<Object, Boolean> {
   public final Blocklist blocklist;

   public UnlistedFactFilter(Blocklist blocklist) {
      super(1);
      this.blocklist = blocklist;
   }

   @Override
   public Boolean invoke(Object input) {
      String line = (String)input;
      if (line != null) {
         // split returns at least one piece, so a line without a separator makes the whole line
         // the name.
         String name = Reminders.WHITESPACE_PATTERN.split(line, 0).get(0);
         if (name != null) {
            if (Reminders.INSTANCE.isReminderMarker(name)) {
               name = name.substring(1);
               Intrinsics.checkExpressionValueIsNotNull(name, "(this as java.lang.String).substring(startIndex)");
            }

            // XOR with true negates contains, so names found in the blocklist are rejected.
            return this.blocklist.contains(name) ^ true;
         } else {
            Intrinsics.throwNpe("s");
            throw null;
         }
      } else {
         Intrinsics.throwNpe("it");
         throw null;
      }
   }
}
