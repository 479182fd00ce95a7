/*
 * Function object that hands each non-null regex match to HtmlTransformsKt.replaceColorLabel and
 * returns its result. A null match throws a NullPointerException naming "it".
 */
package app.knowledge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

public final class MatchExtractor extends Lambda implements Function1 {
   public static final MatchExtractor INSTANCE = new MatchExtractor();

   public MatchExtractor() {
      super(1);
   }

   @Override
   public Object invoke(Object input) {
      MatchResult match = (MatchResult)input;
      if (match != null) {
         return HtmlTransformsKt.replaceColorLabel(match);
      } else {
         Intrinsics.throwNpe("it");
         throw null;
      }
   }
}
