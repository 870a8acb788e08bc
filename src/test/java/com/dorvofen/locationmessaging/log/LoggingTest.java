/*
 * Checks the SDK's default logging for a staging build. The test logs one line at each of six
 * levels under the tag "LoggingTest". It then checks two sinks. In android.util.Log, as captured
 * by ShadowLog, there must be six entries and the error entry must carry the same exception
 * object. In the app's log file, each line must read "level letter/tag: message", and the
 * exception's toString must follow the error line.
 */
package com.dorvofen.locationmessaging.log;

import static com.dorvofen.locationmessaging.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import com.dorvofen.core.PwCoreSession.Environment;
import com.dorvofen.locationmessaging.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void defaultLoggersWriteToLogAndAppendToAppFile() throws Exception {
        TestSupport.build(Environment.STAGING);
        RuntimeException boom = new RuntimeException("boom");
        Logging.v("LoggingTest", "v", null);
        Logging.d("LoggingTest", "d", null);
        Logging.i("LoggingTest", "i", null);
        Logging.w("LoggingTest", "w", null);
        Logging.e("LoggingTest", "e", boom);
        Logging.wtf("LoggingTest", "wtf", null);

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("LoggingTest");
        assertEquals(6, items.size());
        // ShadowLog keeps calls in order, so index 4 is the fifth call, Logging.e, the only one
        // given a throwable.
        assertEquals(Log.ERROR, items.get(4).type);
        assertSame(boom, items.get(4).throwable);

        List<String> lines = Files.readAllLines(
                new File(app().getFilesDir(), "locationmessaging-7.log").toPath());
        // Other threads of the SDK log too: only this test's lines are compared.
        List<String> own = new ArrayList<>();
        for (String line : lines) {
            // The leading "." matches any single level letter, so "W/LoggingTest: w" passes while
            // lines of other tags are dropped.
            if (line.matches("./LoggingTest: .*")) {
                own.add(line);
            }
        }
        // Logging.wtf is written with the letter A, not W or E.
        assertEquals(Arrays.asList("V/LoggingTest: v", "D/LoggingTest: d", "I/LoggingTest: i",
                "W/LoggingTest: w", "E/LoggingTest: e", "A/LoggingTest: wtf"), own);
        // The throwable is written on the line right after its message, as its toString:
        // "java.lang.RuntimeException: boom".
        assertEquals("java.lang.RuntimeException: boom",
                lines.get(lines.indexOf("E/LoggingTest: e") + 1));
    }
}
