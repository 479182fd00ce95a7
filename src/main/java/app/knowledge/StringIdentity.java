/*
 * Function object that returns its string argument unchanged. It rejects null with a
 * NullPointerException instead of passing it through.
 */
package app.knowledge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StringIdentity extends Lambda implements Function1 {
   public static final StringIdentity INSTANCE = new StringIdentity();

   public StringIdentity() {
      super(1);
   }

   @Override
   public Object invoke(Object input) {
      String value = (String)input;
      if (value != null) {
         return value;
      } else {
         Intrinsics.throwNpe("it");
         throw null;
      }
   }
}
