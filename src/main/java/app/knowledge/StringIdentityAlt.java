/*
 * Typed function object that returns its string argument unchanged, so callers need no cast. A
 * null argument throws a NullPointerException rather than being returned.
 */
package app.knowledge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StringIdentityAlt extends Lambda<String> implements Function1<Object, String> {
   public static final StringIdentityAlt INSTANCE = new StringIdentityAlt();

   public StringIdentityAlt() {
      super(1);
   }

   @Override
   public String invoke(Object input) {
      String value = (String)input;
      if (value != null) {
         return value;
      } else {
         Intrinsics.throwNpe("it");
         throw null;
      }
   }
}
