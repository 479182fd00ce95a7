/*
 * Function object returning capture group 1 of a match; parseKnowledgeBase maps each list-item
 * match through it to get the trimmed item text. A null match throws.
 */
package app.knowledge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

public final class MatchGroupOneAlt extends Lambda implements Function1 {
   public static final MatchGroupOneAlt INSTANCE = new MatchGroupOneAlt();

   public MatchGroupOneAlt() {
      super(1);
   }

   @Override
   public Object invoke(Object input) {
      MatchResult match = (MatchResult)input;
      if (match != null) {
         return match.getGroupValues().get(1);
      } else {
         Intrinsics.throwNpe("it");
         throw null;
      }
   }
}
