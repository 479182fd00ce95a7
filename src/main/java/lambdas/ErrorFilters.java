/*
 * Three predicate objects, each testing whether a whole list item matches one of KnowledgeParser's
 * fact patterns; an item that all three reject is an error.
 */
package lambdas;

import app.knowledge.KnowledgeParser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Regex;

/**
 * What is not an error in a knowledge post: a list item that one of the three fact forms reads,
 * in the order KnowledgeParser tries them.
 */
public final class ErrorFilters extends Lambda implements Function1 {
   /** "1, 2, 3 text" */
   public static final ErrorFilters PRIMARY = new ErrorFilters(KnowledgeParser.MULTI_FACT_PATTERN);
   /** "1 - 5 text" */
   public static final ErrorFilters SECONDARY = new ErrorFilters(KnowledgeParser.RANGE_FACT_PATTERN);
   /** "1 text" */
   public static final ErrorFilters TERTIARY = new ErrorFilters(KnowledgeParser.SINGLE_FACT_PATTERN);

   /**
    * The pattern that a whole item must match for it to count as a fact.
    */
   public final Regex factPattern;

   public ErrorFilters(Regex factPattern) {
      // super(1) gives the lambda an arity of one.
      super(1);
      this.factPattern = factPattern;
   }

   @Override
   public Object invoke(Object input) {
      String line = (String)input;
      if (line != null) {
         // matchEntire returns null unless the pattern covers the entire line, so a match on only
         // part of the line gives false.
         return factPattern.matchEntire(line) != null;
      } else {
         // A null line throws; the throw null after it is never reached.
         Intrinsics.throwNpe("it");
         throw null;
      }
   }
}
