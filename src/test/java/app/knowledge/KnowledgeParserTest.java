/*
 * Checks how parseKnowledgeBase turns the list items of posts into numbered facts, and what it
 * records alongside them: the range of numbers, the count of items that are facts, and the titles
 * it keeps. Also checks how factsAt finds the facts that cover a number.
 */
package app.knowledge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.model.Post;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeParserTest {

	@Test
	public void parseKnowledgeBaseTurnsListItemsIntoFacts() {
		Post notes = new Post(1, 9, 20, "Notes", "<ol><li>1, 4 Both</li><li>7 - 5 Range</li><li>9 Single</li>"
				+ "<li>Not a fact</li></ol>", "", "");
		Post kings = new Post(2, 9, 20, "*12 Kings", "<ul>\n<li>Arthur</li>\n</ul>", "", "");

		KnowledgeBase kb = KnowledgeParser.parseKnowledgeBase(Arrays.asList(notes, kings));

		// "1, 4" gives one fact per number, both with the same label. "7 - 5" gives one fact with
		// its low end first. "Arthur" has no number of its own and takes 12 from its post's "*12"
		// title.
		assertEquals(Arrays.asList(new Fact(1, 1, "Both", "1, 4"), new Fact(4, 4, "Both", "1, 4"),
				new Fact(5, 7, "Range", "7 - 5"), new Fact(9, 9, "Single", "9"),
				new Fact(12, 12, "Arthur", "12")), kb.facts);
		assertEquals(1, kb.min);
		assertEquals(12, kb.max);
		// Four of the five items are facts
		assertEquals(4, kb.factsDisplayCount);
		assertEquals("{12=Kings}", kb.descriptionLookup.toString());
		// Six lies within 5 to 7, so only the range fact is found. Ten lies between 9 and 12,
		// where no fact reaches.
		assertEquals(Arrays.asList(new Fact(5, 7, "Range", "7 - 5")), KnowledgeParser.factsAt(6, kb));
		assertEquals(0, KnowledgeParser.factsAt(10, kb).size());
	}
}
