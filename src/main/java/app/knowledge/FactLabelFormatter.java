/*
 * Renders one Fact as an HTML fragment: a span with label styling, a space, then the fact text. A
 * label that reads as a plain decimal int, as single-number facts have, is replaced by a fixed
 * marker character. Range and list labels keep their own text.
 */
package app.knowledge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.util.StringBuilders;

public final class FactLabelFormatter extends Lambda implements Function1 {
   public static final FactLabelFormatter INSTANCE = new FactLabelFormatter();

   public FactLabelFormatter() {
      super(1);
   }

   @Override
   public Object invoke(Object input) {
      Fact fact = (Fact)input;
      Integer number = null;
      if (fact == null) {
         Intrinsics.throwNpe("it");
         throw null;
      }

      StringBuilder builder = StringBuilders.newBuilder("<span class=\"label label-info\">");
      String label = fact.getLabel();
      if (label == null) {
         Intrinsics.throwNpe("$this$toIntOrNull");
         throw null;
      }

      // Parses the label as a decimal int; number stays null when it is not one
      int length = label.length();
      // Accumulates negative values so that Integer.MIN_VALUE can be parsed. A non-digit, a lone
      // sign or an overflow leaves the block with number still null.
      parse:
      if (length != 0) {
         int start;
         boolean negative;
         // The lowest accumulated value allowed: -2147483647 for positive input, Integer.MIN_VALUE
         // after a minus sign.
         int limit = -Integer.MAX_VALUE;
         char first = label.charAt(0);
         if (first < '0') {
            if (length == 1) {
               break parse;
            }

            start = 1;
            if (first == '-') {
               negative = true;
               limit = Integer.MIN_VALUE;
            } else if (first == '+') {
               negative = false;
            } else {
               break parse;
            }
         } else {
            start = 0;
            negative = false;
         }

         // -Integer.MAX_VALUE / 36
         int limitBeforeMultiply = -59652323;
         int result = 0;
         for (int index = start; index < length; index++) {
            int digit = Character.digit(label.charAt(index), 10);
            if (digit < 0) {
               break parse;
            }

            // The cheap fixed bound is checked first, and limit / 10 is computed only once a value
            // passes it. Beyond that bound, multiplying by 10 would overflow.
            if (result < limitBeforeMultiply) {
               if (limitBeforeMultiply != -59652323) {
                  break parse;
               }

               limitBeforeMultiply = limit / 10;
               if (result < limitBeforeMultiply) {
                  break parse;
               }
            }

            result *= 10;
            // Example "2147483648": after nine digits result is -214748364. Times 10 it is
            // -2147483640, and limit + 8 is -2147483639, so the last digit overflows and the label
            // counts as not a number.
            if (result < limit + digit) {
               break parse;
            }

            result -= digit;
         }

         // Example "42": result goes 0, -4, -42 and is negated to 42.
         number = negative ? Integer.valueOf(result) : Integer.valueOf(-result);
      }

      String shown;
      // Only whether parsing succeeded matters; the parsed value itself is not used.
      if (number != null) {
         shown = "\u00bb";
      } else {
         shown = fact.getLabel();
      }

      builder.append(shown);
      builder.append("</span> ");
      builder.append(fact.text);
      return builder.toString();
   }
}
