/*
 * Calls every native method of AlviRel once, passing a real Activity and Bundle built by
 * Robolectric, and fails if any call throws or links badly. It also checks that the header calls
 * leave the map they are given as it was.
 */
package com.alvirel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.alvirel.natives.AlviRel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The native library loads with the class, and each of its natives links and returns. */
@RunWith(RobolectricTestRunner.class)
public class AlviRelTest {

    @Test
    public void loadsAndCallsEveryNative() {
        AlviRel alviRel = new AlviRel();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Test", "1");

        alviRel.getHeadersV1(1L, headers);
        alviRel.getHeadersV2(2L, headers, "https://example.test/path", "device");
        // The test fixes nativeSign's answer for these five inputs as the empty string.
        assertEquals("", alviRel.nativeSign("a", "b", "c", "d", "e"));
        alviRel.onAttached();
        alviRel.onCreate(activity, new Bundle());
        alviRel.onStart(activity);
        alviRel.onResume(activity);
        alviRel.onPause(activity);
        alviRel.onCreateVM(new Object());
        alviRel.onNav(new Object());

        // The map passed to both getHeaders calls must come back holding exactly its one original
        // entry.
        HashMap<String, String> expected = new HashMap<>();
        expected.put("X-Test", "1");
        assertEquals(expected, headers);
    }
}
