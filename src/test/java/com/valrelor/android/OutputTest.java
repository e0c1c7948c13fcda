/*
 * Checks that once Init.initialize has run, Output.error writes to the Android log at ERROR level
 * under the tag AOMessage, where ShadowLog records it. A plain message gets the prefix ERROR:, a
 * null exception is logged as Exception is "null", and an exception gives its message followed by
 * a stack trace marker and the trace.
 */
package com.valrelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.valrelor.core.misc.log.Output;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OutputTest {

    @Test
    public void errorsGoToTheAndroidLogOnceInitRan() {
        // Runs first because the test expects the log routing to be in place only after this call.
        Init.initialize();
        Output.error("no level");
        Output.error((Exception) null);
        Output.error(new IllegalStateException("broken"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AOMessage");
        assertEquals(3, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("ERROR: no level", logs.get(0).msg);
        assertEquals("ERROR: Exception is \"null\"", logs.get(1).msg);
        assertTrue(logs.get(2).msg.startsWith("ERROR: broken *** Stack Trace: java.lang.IllegalStateException: broken"));
    }
}
