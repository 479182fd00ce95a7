/*
 * A one-argument Kotlin function object that puts the "!!warning-sign!!" marker in front of a list
 * item, in the "!!name!!" form that transformToGlyphIcons turns into a glyph.
 */
package app.knowledge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * The table cell text for one list item that is not a fact: a warning sign, then the item.
 */
public final class ErrorCellFormatter extends Lambda implements Function1 {
   /**
    * One shared instance that holds no state; super(1) gives it an arity of one.
    */
   public static final ErrorCellFormatter INSTANCE = new ErrorCellFormatter();

   public ErrorCellFormatter() {
      super(1);
   }

   @Override
   public Object invoke(Object input) {
      String line = (String)input;
      // A null item goes to Intrinsics.throwNpe, which throws; the throw null after it is never
      // reached.
      if (line != null) {
         return "!!warning-sign!! " + line;
      } else {
         Intrinsics.throwNpe("it");
         throw null;
      }
   }
}
