/*
 * Function object that maps a TitleSource to TitleUtils.displayTitle of it, for use in collection
 * or sequence transforms. A null source throws a NullPointerException.
 */
package app.knowledge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PostTitleMapper extends Lambda implements Function1 {
   public static final PostTitleMapper INSTANCE = new PostTitleMapper();

   public PostTitleMapper() {
      super(1);
   }

   @Override
   public Object invoke(Object input) {
      TitleSource source = (TitleSource)input;
      if (source != null) {
         return TitleUtils.displayTitle(source);
      } else {
         Intrinsics.throwNpe("it");
         throw null;
      }
   }
}
