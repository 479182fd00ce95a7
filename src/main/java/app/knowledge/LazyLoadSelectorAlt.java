/*
 * Function object that appends " lazyload" to the complete matched text (group 0), so a match
 * "div" yields "div lazyload". It behaves exactly like LazyLoadSelector, and a null match throws.
 */
package app.knowledge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

public final class LazyLoadSelectorAlt extends Lambda implements Function1 {
   public static final LazyLoadSelectorAlt INSTANCE = new LazyLoadSelectorAlt();

   public LazyLoadSelectorAlt() {
      super(1);
   }

   @Override
   public Object invoke(Object input) {
      MatchResult match = (MatchResult)input;
      if (match != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(match.getGroupValues().get(0));
         builder.append(" lazyload");
         return builder.toString();
      } else {
         Intrinsics.throwNpe("it");
         throw null;
      }
   }
}
