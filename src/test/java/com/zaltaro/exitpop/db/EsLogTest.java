/*
 * Checks EsLog's file output: error lines are always written, and info lines only while the static
 * forceDebug is true. Each line has the form [L]level-[V]1.0.0-[T]date and time-[M]message.
 */
package com.zaltaro.exitpop.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EsLogTest {

    @Test
    public void errorLinesReachTheFileAndInfoLinesOnlyWithForceDebug() throws Exception {
        File log = new File(EsLog.logFile);
        log.getParentFile().mkdirs();
        // Starting from an empty file lets the pattern below require the error line at the very
        // start.
        log.delete();
        log.createNewFile();

        EsLog.error("disk full");
        EsLog.info("quiet line");
        EsLog.forceDebug = true;
        try {
            EsLog.info("forced line");
        } finally {
            // Reset in finally so the static flag never stays on for later code.
            EsLog.forceDebug = false;
        }

        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // matches needs the whole text, and (?s) lets .* take the lines after the error line.
        assertTrue(text, text.matches("(?s)\\[L]E-\\[V]1\\.0\\.0-\\[T]\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d-\\[M]disk full\n.*"));
        assertFalse(text, text.contains("quiet line"));
        assertTrue(text, text.contains("[L]I-[V]1.0.0-"));
        assertTrue(text, text.contains("-[M]forced line\n"));
    }
}
