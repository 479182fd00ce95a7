/*
 * Holds the two things a knowledge post check needs: the list-item pattern it shares with
 * KnowledgeParser, and the rule that starred titles skip the check.
 */
package app.knowledge;

import kotlin.text.Regex;

/**
 * Checks a knowledge post ("*" title) the way the slider reads it: every list item has to be a
 * fact ("1, 2 text", "1 - 5 text" or "1 text"), and the items that are not are its errors.
 */
public final class HtmlValidator {
   /** A list item; group 1 is its text. The same items KnowledgeParser turns into facts. */
   public static final Regex ERROR_PATTERN = KnowledgeParser.LIST_ITEM_PATTERN;

   /**
    * A numbered title ("*5 text") puts its number in front of every item of the post, so each
    * item is a fact already and the post is not checked.
    */
   public static final boolean isExempt(String title) {
      // Uses KnowledgeParser.isStarred, so the exemption follows the same title rule the parser
      // applies.
      return KnowledgeParser.isStarred(title);
   }
}
