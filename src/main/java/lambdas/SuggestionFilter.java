/*
 * A Kotlin predicate whose test depends on kind. Both kinds compare hashtags made by
 * DbUtils.knownBlogName, so names that differ only in spaces match. kind 0 looks for the captured
 * hashtag in a line, and kind 1 checks a name against the captured sorted list.
 */
package lambdas;

import java.util.List;

import app.stripes.StripeRepository;
import app.util.DbUtils;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * The filters of the suggested blogs. Kind 0 (with the blog's hashtag) keeps the lines of the
 * SimilarBlogs post that name this blog; kind 1 (with the sorted stored hashtags) keeps the blogs
 * that are not stored yet.
 */
public final class SuggestionFilter extends Lambda implements Function1 {
   public final int kind;
   /**
    * A String hashtag for kind 0 and a sorted List<String> for kind 1; the cast in invoke expects
    * the list for every kind other than 0.
    */
   public final Object captured;

   public SuggestionFilter(int kind, Object captured) {
      super(1);
      this.kind = kind;
      this.captured = captured;
   }

   @Override
   public Object invoke(Object input) {
      String text = (String)input;
      if (text == null) {
         Intrinsics.throwNpe("it");
         throw null;
      }
      if (kind == 0) {
         // A line is a group of blogs separated by "|"
         for (String blog : StripeRepository.getSeparatorPattern().split(text, 0)) {
            // Example: the line "A|My Blog" with the captured value knownBlogName("MyBlog") is
            // kept.
            if (DbUtils.knownBlogName(blog).equals(captured)) {
               return true;
            }
         }
         return false;
      } else {
         List<String> knownBlogs = (List<String>)captured;
         // binarySearch returns a negative value when the name is missing, so a negative result
         // keeps the blog. The list must be sorted, as loadKnownBlogs leaves it, for the search to
         // find stored names.
         return CollectionsKt.binarySearch(knownBlogs, DbUtils.knownBlogName(text), 0, knownBlogs.size()) < 0;
      }
   }
}
