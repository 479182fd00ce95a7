/*
 * Function object that returns the text of capture group 1 of a regex match. A null match throws,
 * and a pattern without a first group fails when indexing groupValues.
 */
package app.knowledge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

public final class MatchGroupOne extends Lambda implements Function1 {
   public static final MatchGroupOne INSTANCE = new MatchGroupOne();

   public MatchGroupOne() {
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
