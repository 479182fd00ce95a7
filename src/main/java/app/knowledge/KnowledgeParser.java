/*
 * Turns a list of posts into a KnowledgeBase and renders it as HTML. parseKnowledgeBase pulls the
 * text of every li item from the post contents. It tries each item against the comma-list, range
 * and single-number patterns in that order, and each pass gets only the items the previous pass
 * left. Starred titles of the form "*N text" both prefix their post's items with N and supply the
 * number-to-text descriptions. factsAt and descriptionFor query the result, and
 * renderKnowledgeHtml builds a notes panel plus a link list from it.
 */
package app.knowledge;

import app.model.CategoryInfo;
import app.model.Post;
import app.util.StringBuilders;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class KnowledgeParser {
   /**
    * Swallows the spaces around each comma, so "1 , 2" splits into "1" and "2".
    */
   public static final Regex COMMA_SEPARATOR = new Regex("\\s*,\\s*");
   /**
    * Matches only lowercase opening tags, with optional spaces inside and after the tag, while
    * LIST_ITEM_PATTERN ignores case.
    */
   public static final Regex LI_OPEN_PATTERN = new Regex("<\\s*li\\s*>\\s*");
   public static final Regex LIST_ITEM_PATTERN;
   public static final Regex MULTI_FACT_PATTERN;
   public static final Regex PIPE_SEPARATOR = new Regex("\\s*\\|\\s*");
   public static final Regex RANGE_FACT_PATTERN;
   /**
    * Needs at least one space after the number; it also decides which notes parts are left out of
    * the panel.
    */
   public static final Regex SINGLE_FACT_PATTERN = new Regex("(\\d+)\\s+(.+)");
   public static final Regex STAR_FACT_PATTERN;

   static {
      // Captures the trimmed text between the li tags in any letter case. The lazy group stops at
      // the first closing tag, and because . does not match line breaks, an item spanning lines is
      // not found.
      LIST_ITEM_PATTERN = new Regex("<\\s*li\\s*>\\s*(.*?)\\s*<\\s*/\\s*li\\s*>", RegexOption.IGNORE_CASE);
      // For example, "3 - 7 rest" gives the groups 3, 7 and "rest".
      RANGE_FACT_PATTERN = new Regex("(\\d+)\\s*-\\s*(\\d+)\\s+(.+)");
      // Needs at least two comma-separated numbers, so "4 text" falls through to the single
      // pattern. Group 1 keeps the whole list.
      MULTI_FACT_PATTERN = new Regex("(\\d+(?:\\s*,\\s*\\d+)+)\\s+(.+)");
      // Group 1 is the number and group 2 the text; the space after the star is optional.
      STAR_FACT_PATTERN = new Regex("\\*\\s*(\\d+)\\s+(.+)");
   }

   /**
    * Keeps the facts whose inclusive range holds number and sorts them by number - from. For 5,
    * facts 1..10 and 4..6 give distances 4 and 1, so 4..6 comes first; the sort is stable, so ties
    * keep parse order. A null kb throws.
    */
   public static final List<Fact> factsAt(final int number, KnowledgeBase kb) {
      if (kb != null) {
         Iterable facts = kb.facts;
         Collection matching = new ArrayList();
         for (Object item : facts) {
            Fact fact = (Fact)item;
            if (number >= fact.from && number <= fact.to) {
               matching.add(item);
            }
         }

         // Facts starting closest below the number come first
         return CollectionsKt.sortedWith(matching, new Comparator() {
            public final int compare(Object first, Object second) {
               Integer firstDistance = number - ((Fact)first).from;
               return ComparisonsKt.compareValues(firstDistance, Integer.valueOf(number - ((Fact)second).from));
            }
         });
      } else {
         Intrinsics.throwNpe("kb");
         throw null;
      }
   }

   /**
    * Returns null when kb is null or when no starred title used this number.
    */
   public static final String descriptionFor(KnowledgeBase kb, int number) {
      String description;
      if (kb != null) {
         Map<Integer, String> lookup = kb.descriptionLookup;
         if (lookup != null) {
            description = lookup.get(number);
            return description;
         }
      }

      description = null;
      return description;
   }

   /**
    * With no facts it returns a fixed placeholder paragraph, even if descriptions exist. Otherwise
    * the output is the notes panel, then a list-group holding one link per description in
    * ascending number order, then a script defining the function the links call. A null kb or
    * siteConfig throws.
    */
   public static final String renderKnowledgeHtml(KnowledgeBase kb, CategoryInfo siteConfig, boolean showNumbers) {
      String joinedNotes = null;
      if (kb == null) {
         Intrinsics.throwNpe("kb");
         throw null;
      } else if (siteConfig != null) {
         String html;
         if (kb.facts.isEmpty()) {
            html = "<p>!!grey# Empty</p>";
         } else {
            StringBuilder builder = new StringBuilder();
            String notes = siteConfig.notes;
            if (notes != null) {
               Iterable parts = PIPE_SEPARATOR.split(notes, 0);
               if (parts != null) {
                  // Only the parts that are not numbered facts go into the panel
                  Collection plainParts = new ArrayList();
                  for (Object part : parts) {
                     if (SINGLE_FACT_PATTERN.matchEntire((String)part) == null) {
                        plainParts.add(part);
                     }
                  }

                  // The parts are joined with no separator and no limit: notes "Intro | 3 Third |
                  // Outro" drop "3 Third" and give "IntroOutro".
                  joinedNotes = CollectionsKt.joinToString(plainParts, "", "", "", -1, "...", null);
               }
            }

            String panel;
            // The panel is left out when notes is null or when every part was a numbered fact.
            if (joinedNotes == null || joinedNotes.length() == 0) {
               panel = "";
            } else {
               panel = StringBuilders.concat("<div class=\"panel panel-default\"><div class=\"panel-body\">", joinedNotes, "</div></div>");
            }

            builder.append(panel);
            // Sorted by numeric key because the map keeps the order of the titles, which need not
            // be ascending.
            Iterable sortedEntries = CollectionsKt.sortedWith(kb.descriptionLookup.entrySet(), new EntryKeyComparator());
            Collection links = new ArrayList(CollectionsKt.collectionSizeOrDefault(sortedEntries, 10));

            for (Map.Entry entry : (Iterable<Map.Entry>)sortedEntries) {
               StringBuilder link = StringBuilders.newBuilder("<a href=\"#\" class=\"list-group-item\" role=\"button\" onclick=\"showAndroidToast('');\">");
               String badge;
               if (showNumbers) {
                  StringBuilder badgeBuilder = StringBuilders.newBuilder("<span class=\"badge\">");
                  badgeBuilder.append(((Number)entry.getKey()).intValue());
                  badgeBuilder.append("</span>");
                  badge = badgeBuilder.toString();
               } else {
                  badge = "";
               }

               link.append(badge);
               link.append("!!chevron-right!! ");
               // Description text comes from post titles and is placed inside HTML, so it is
               // escaped first.
               link.append(escapeHtml((String)entry.getValue()));
               link.append("</a>");
               links.add(link.toString());
            }

            // An empty description map still emits the empty list-group div.
            builder.append(CollectionsKt.joinToString(links, "", "<div class=\"list-group\">", "</div>", -1, "...", null));
            // Defines the function that each link's onclick calls; it forwards to
            // Android.showToast.
            builder.append("<script type=\"text/javascript\">function showAndroidToast(toast) { Android.showToast(toast); }</script>");
            html = builder.toString();
         }

         return html;
      } else {
         Intrinsics.throwNpe("siteConfig");
         throw null;
      }
   }

   /**
    * Replaces &, <, >, double quote and single quote with their entities, one character at a time;
    * null gives an empty string.
    */
   private static String escapeHtml(String text) {
      if (text == null) {
         return "";
      }

      StringBuilder escaped = new StringBuilder(text.length());
      for (int index = 0; index < text.length(); index++) {
         char c = text.charAt(index);
         switch (c) {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '"': escaped.append("&quot;"); break;
            case '\'': escaped.append("&#39;"); break;
            default: escaped.append(c);
         }
      }

      return escaped.toString();
   }

   /**
    * True only when the whole title has the starred form, so "*12 Tools" qualifies but "Tools *12"
    * does not. A null title throws.
    */
   public static final boolean isStarred(String title) {
      if (title != null) {
         boolean starred;
         if (STAR_FACT_PATTERN.matchEntire(title) != null) {
            starred = true;
         } else {
            starred = false;
         }

         return starred;
      } else {
         Intrinsics.throwNpe("title");
         throw null;
      }
   }

   /**
    * A null list gives an empty KnowledgeBase with zero bounds. Otherwise the steps run in a fixed
    * order: rewrite starred contents, collect items, run three matching passes, collect
    * descriptions, then compute bounds.
    */
   public static final KnowledgeBase parseKnowledgeBase(List<? extends Post> posts) {
      KnowledgeBase knowledgeBase;
      if (posts != null) {
         // A starred title prefixes every list item of its post with the title's number
         for (Post post : posts) {
            // A null element throws, which aborts the whole parse.
            if (post == null) {
               Intrinsics.throwNpe("post");
               throw null;
            }

            String title = post.title;
            Intrinsics.checkExpressionValueIsNotNull(title, "post.title");
            MatchResult match = STAR_FACT_PATTERN.matchEntire(title);
            if (match != null) {
               String content = post.content;
               Intrinsics.checkExpressionValueIsNotNull(content, "post.content");
               StringBuilder prefix = StringBuilders.newBuilder("<li>");
               prefix.append(match.getGroupValues().get(1));
               prefix.append(' ');
               // Title "*12 Tools" turns content "<li>Saw</li>" into "<li>12 Saw</li>", which the
               // single-number pass turns into a fact for 12. post.content is rewritten in place,
               // so parsing the same posts twice adds the prefix twice.
               post.content = LI_OPEN_PATTERN.replace(content, prefix.toString());
            }
         }

         ArrayList items = new ArrayList();
         // Contents are read after the rewrite, so the prefixed text is what gets scanned.
         ArrayList contents = new ArrayList(CollectionsKt.collectionSizeOrDefault(posts, 10));
         Iterator<? extends Post> postIterator = posts.iterator();
         while (postIterator.hasNext()) {
            contents.add(postIterator.next().content);
         }

         for (String content : (ArrayList<String>)contents) {
            Intrinsics.checkExpressionValueIsNotNull(content, "it");
            // Each match contributes its group 1, the trimmed item text.
            CollectionsKt.addAll(items, SequencesKt.map(LIST_ITEM_PATTERN.findAll(content, 0), MatchGroupOneAlt.INSTANCE));
         }

         int itemCount = items.size();
         ArrayList<Fact> facts = new ArrayList<>();

         // Items like "1, 2, 3 text": one fact per number
         ArrayList notMultiItems = new ArrayList();
         Iterator itemIterator = items.iterator();
         while (itemIterator.hasNext()) {
            Object item = itemIterator.next();
            String line = (String)item;
            MatchResult match = MULTI_FACT_PATTERN.matchEntire(line);
            Boolean added;
            if (match != null) {
               CharSequence numbers = match.getGroupValues().get(1);
               Iterable numberParts = COMMA_SEPARATOR.split(numbers, 0);
               Collection multiFacts = new ArrayList(CollectionsKt.collectionSizeOrDefault(numberParts, 10));
               for (String numberText : (Iterable<String>)numberParts) {
                  // parseInt throws NumberFormatException for a number too large for int, and that
                  // ends the whole parse; the other passes behave the same way.
                  int from = Integer.parseInt(numberText);
                  int to = Integer.parseInt(numberText);
                  String text = match.getGroupValues().get(2);
                  // Every fact from one item keeps the whole list, e.g. "1, 2, 3", as its label,
                  // so FactLabelFormatter shows the list rather than the marker.
                  String label = match.getGroupValues().get(1);
                  multiFacts.add(new Fact(from, to, text, label));
               }

               added = facts.addAll(multiFacts);
            } else {
               added = null;
            }

            // addAll returns a non-null Boolean, so only items with no match reach the range pass.
            if (added == null) {
               notMultiItems.add(item);
            }
         }

         // Items like "1 - 5 text": one fact for the range
         ArrayList notRangeItems = new ArrayList();
         Iterator multiRestIterator = notMultiItems.iterator();
         while (multiRestIterator.hasNext()) {
            Object item = multiRestIterator.next();
            String line = (String)item;
            MatchResult match = RANGE_FACT_PATTERN.matchEntire(line);
            Boolean added;
            if (match != null) {
               int from = Integer.parseInt(match.getGroupValues().get(1));
               int to = Integer.parseInt(match.getGroupValues().get(2));
               String text = match.getGroupValues().get(3);
               // The label keeps the numbers as written, e.g. "5 - 2", even when from and to are
               // swapped below.
               String label = match.getGroupValues().get(1) + " - " + match.getGroupValues().get(2);
               Fact fact = new Fact(from, to, text, label);
               int start = fact.from;
               int end = fact.to;
               // A reversed range becomes ascending, so the from <= number <= to test in factsAt
               // still finds it.
               if (start > end) {
                  fact.from = end;
                  fact.to = start;
               }

               added = facts.add(fact);
            } else {
               added = null;
            }

            if (added == null) {
               notRangeItems.add(item);
            }
         }

         // Items like "1 text": one fact for the number
         ArrayList unmatchedItems = new ArrayList();
         Iterator rangeRestIterator = notRangeItems.iterator();
         while (rangeRestIterator.hasNext()) {
            Object item = rangeRestIterator.next();
            String line = (String)item;
            MatchResult match = SINGLE_FACT_PATTERN.matchEntire(line);
            Boolean added;
            if (match != null) {
               int from = Integer.parseInt(match.getGroupValues().get(1));
               int to = Integer.parseInt(match.getGroupValues().get(1));
               String text = match.getGroupValues().get(2);
               String label = match.getGroupValues().get(1);
               added = facts.add(new Fact(from, to, text, label));
            } else {
               added = null;
            }

            if (added == null) {
               unmatchedItems.add(item);
            }
         }

         // With 5 items of which 1 matched no pattern, displayCount is 4, however many facts the
         // matched items produced.
         int displayCount = itemCount - unmatchedItems.size();
         Map descriptions = new LinkedHashMap();

         // Titles are matched again because the first loop only rewrote contents. When two titles
         // use the same number, the later post's text wins.
         for (Post post : posts) {
            String title = post.title;
            Intrinsics.checkExpressionValueIsNotNull(title, "post.title");
            MatchResult match = STAR_FACT_PATTERN.matchEntire(title);
            if (match != null) {
               descriptions.put(Integer.parseInt(match.getGroupValues().get(1)), match.getGroupValues().get(2));
            }
         }

         // Finds the lowest from; min is 0 when there are no facts.
         Iterator<Fact> minIterator = facts.iterator();
         Fact minFact;
         if (!minIterator.hasNext()) {
            minFact = null;
         } else {
            minFact = minIterator.next();
            if (minIterator.hasNext()) {
               int minFrom = minFact.from;
               do {
                  Fact candidate = minIterator.next();
                  int candidateFrom = candidate.from;
                  if (minFrom > candidateFrom) {
                     minFact = candidate;
                     minFrom = candidateFrom;
                  }
               } while (minIterator.hasNext());
            }
         }

         int min;
         if (minFact != null) {
            min = minFact.from;
         } else {
            min = 0;
         }

         int max;
         // Highest to; with facts 2..5 and 4..9, min is 2 and max is 9.
         if (!facts.isEmpty()) {
            Iterator<Fact> maxIterator = facts.iterator();
            Fact maxFact;
            if (!maxIterator.hasNext()) {
               maxFact = null;
            } else {
               maxFact = maxIterator.next();
               if (maxIterator.hasNext()) {
                  int maxTo = maxFact.to;
                  do {
                     Fact candidate = maxIterator.next();
                     int candidateTo = candidate.to;
                     if (maxTo < candidateTo) {
                        maxFact = candidate;
                        maxTo = candidateTo;
                     }
                  } while (maxIterator.hasNext());
               }
            }

            if (maxFact != null) {
               max = maxFact.to;
            } else {
               max = 0;
            }
         } else {
            max = 0;
         }

         knowledgeBase = new KnowledgeBase(min, max, facts, displayCount, descriptions);
      } else {
         List emptyList = CollectionsKt.emptyList();
         knowledgeBase = new KnowledgeBase(0, 0, emptyList, 0, new LinkedHashMap<>());
      }

      return knowledgeBase;
   }
}
