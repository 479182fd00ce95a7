/*
 * Kotlin one-argument function object shared through instance. invoke casts its argument to String
 * and returns the pieces as a lazy Sequence.
 */
package app.main.core.features.lookup;

import app.stripes.StripeRepository;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Splits a string with the separator pattern.
public final class LookupFunction extends Lambda implements Function1 {
  public static final LookupFunction instance = new LookupFunction();

  public LookupFunction() {
    // Passes arity 1 to Kotlin's Lambda base.
    super(1);
  }

  @Override public Object invoke(Object obj) {

    String word = (String)obj;
    // Limit 0 drops trailing empty strings, so separators at the end of a word leave no empty last
    // pieces.
    return CollectionsKt.asSequence(StripeRepository.getSeparatorPattern().split(word, 0));
  }
}
