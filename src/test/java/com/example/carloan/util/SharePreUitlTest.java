/*
 * Checks SharePreUitl's stored image lists and version through the shared instance for the test
 * application. The image setters take JSON text, and the getters return each element's Url in
 * order.
 */
package com.example.carloan.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Image lists and version kept in preferences. */
@RunWith(RobolectricTestRunner.class)
public class SharePreUitlTest {

    @Test
    public void imageListsRoundTripAndBadJsonGivesEmpty() {
        SharePreUitl sp = SharePreUitl.getInstance(RuntimeEnvironment.getApplication());
        // An empty stored string reads back as an empty list, not as null or an error.
        sp.setTopImage("");
        assertEquals(Collections.emptyList(), sp.getTopURL());
        sp.setTopImage("[{\"Url\":\"top1.png\"},{\"Url\":\"top2.png\"}]");
        sp.setButtomImage("[{\"Url\":\"buttom1.png\"},{\"Url\":\"buttom2.png\"}]");
        sp.setStartImage("[{\"Url\":\"start1.png\"},{\"Url\":\"start2.png\"}]");
        assertEquals(Arrays.asList("top1.png", "top2.png"), sp.getTopURL());
        assertEquals(Arrays.asList("buttom1.png", "buttom2.png"), sp.getButtomURL());
        assertEquals(Arrays.asList("start1.png", "start2.png"), sp.getStartURL());
        // Malformed JSON also yields an empty list instead of throwing.
        sp.setStartImage("{not json");
        assertEquals(Collections.emptyList(), sp.getStartURL());
    }

    @Test
    public void versionRoundTrips() {
        SharePreUitl sp = SharePreUitl.getInstance(RuntimeEnvironment.getApplication());
        sp.setVerson("{\"Version\":\"2.3.1\",\"Url\":\"app.apk\"}");
        // getVerson returns only the Version field of the stored object.
        assertEquals("2.3.1", sp.getVerson());
    }
}
