/*
 * Checks two data rules without Android: how CopyItem words an item's age and how DataUtils finds
 * a matching item in a list.
 */
package io.github.talnevik.klip;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class RulesTest {

    /**
     * Retries when the clock reached a new second before the call finished, which could otherwise
     * turn an age of 59 seconds into "1 minute ago".
     */
    private static String age(long seconds) {
        CopyItem item = new CopyItem();
        long now;
        String age;
        do {
            now = System.currentTimeMillis() / 1000L;
            item.setTimestamp(now - seconds);
            age = item.getTimeElapsed();
        } while (now != System.currentTimeMillis() / 1000L);
        return age;
    }

    @Test
    public void ageIsWordedInTheLargestWholeUnit() {
        // Each age is floored to the largest whole unit, and a count of 1 takes the singular: 119
        // seconds gives 1 minute, and 86399 gives 23 hours.
        assertEquals("1 second ago", age(1));
        assertEquals("59 seconds ago", age(59));
        assertEquals("1 minute ago", age(60));
        assertEquals("1 minute ago", age(119));
        assertEquals("59 minutes ago", age(3599));
        assertEquals("1 hour ago", age(3600));
        assertEquals("23 hours ago", age(86399));
        assertEquals("1 day ago", age(86400));
        assertEquals("2 days ago", age(172800));
    }

    private static CopyItem item(String text, long timestamp) {
        CopyItem item = new CopyItem();
        item.setCopiedText(text);
        item.setTimestamp(timestamp);
        return item;
    }

    @Test
    public void itemsMatchOnTextAndTimestampTogether() {
        ArrayList<CopyItem> list = new ArrayList<>(Arrays.asList(
                item("a", 1700000001L), item("b", 1700000002L), item("b", 1700000003L)));
        DataUtils dataUtils = new DataUtils();

        // Two items share the text b, and only the one with the same timestamp, at index 2,
        // matches; a match on text alone or on timestamp alone gives -1.
        assertEquals(2, dataUtils.getCorrespondingItemIndex(list, item("b", 1700000003L)));
        assertEquals(-1, dataUtils.getCorrespondingItemIndex(list, item("a", 1700000002L)));
        assertEquals(-1, dataUtils.getCorrespondingItemIndex(list, item("c", 1700000001L)));
    }
}
