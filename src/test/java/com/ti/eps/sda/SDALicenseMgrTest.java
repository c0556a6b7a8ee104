/*
 * Tests the logic in the SDALicenseMgr base class through ScriptedMgr. That subclass answers
 * revalidateLicense from a scripted queue and counts the calls; its other abstract methods are
 * stubs. The tests cover parseLogins, the claim-file reader retrieveSerialNumberFromMALLicense,
 * and the SDAHeartbeatThread that calls revalidateLicense in a loop and reports the results to its
 * listeners.
 */
package com.ti.eps.sda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.license.SDALicense;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The license manager base: the seat parser, the claim file rules and the heartbeat.
 */
class SDALicenseMgrTest {

    /** A manager whose revalidations answer in turn: TRUE, FALSE, or an SDAException. */
    private static final class ScriptedMgr extends SDALicenseMgr {
        /**
         * The queue is thread-safe, and the heartbeat thread polls it. When the script runs out,
         * poll returns null.
         */
        private final BlockingQueue<Object> answers;
        /**
         * Written by the heartbeat thread. The test reads it only after join, which makes the
         * thread's writes visible.
         */
        private int revalidations = 0;

        ScriptedMgr(SDAValidationListener listener, Object... answers) {
            super("F", "1.0", listener);
            this.answers = new LinkedBlockingQueue<Object>(Arrays.asList(answers));
        }

        @Override
        public boolean revalidateLicense() throws SDAException {
            revalidations++;
            Object answer = answers.poll();
            if (answer instanceof SDAException) {
                throw (SDAException) answer;
            }
            // Any answer other than TRUE, including null when the script is used up, counts as a
            // failed revalidation.
            return Boolean.TRUE.equals(answer);
        }

        @Override public SDALicense loadLicense() { return null; }
        @Override public SDALicense loadLocalLicense() { return null; }
        @Override public SDALicense loadTrialLicense() { return null; }
        @Override public void releaseLicense() { }
        @Override public void loadBorrowLicense() { }
        @Override public boolean isValidLicense() { return false; }
        @Override public String getVersionString() { return "scripted"; }
        @Override public int getTrialRemainingDays() { return 0; }
    }

    @TempDir
    Path folder;

    @Test
    void seatsAreTheThirdFieldOfTheVendorInfo() {
        ScriptedMgr lm = new ScriptedMgr(null);
        // The third colon-separated field is trimmed and parsed: " seats:classroom:25 " gives 25.
        // A missing field, a non-numeric field or null gives 0.
        assertEquals(25, lm.parseLogins(" seats:classroom:25 "));
        assertEquals(0, lm.parseLogins("seats:classroom"));
        assertEquals(0, lm.parseLogins("seats:classroom:many"));
        assertEquals(0, lm.parseLogins(null));
    }

    @Test
    void claimFileLinesOutsideTheRulesAreNotRead() throws Exception {
        List<String> lines = new ArrayList<String>();
        lines.add("k:abcdef");
        lines.add("#k:abc");
        lines.add("#k:" + "A".repeat(513));
        for (int i = 0; i < 400; i++) {
            lines.add("#");
        }
        lines.add("#k:abcd");
        Path file = Files.write(folder.resolve("lservrc"), lines);

        // lines without '#', values of 3 or more than 512 characters and lines past the 400th
        // are skipped before their keys are read; their keys are too short to be read
        assertEquals("", new ScriptedMgr(null).retrieveSerialNumberFromMALLicense(file.toString(), "claim"));
        // A file that does not exist also gives an empty serial number instead of an exception.
        assertEquals("", new ScriptedMgr(null).retrieveSerialNumberFromMALLicense(folder.resolve("none").toString(), "c"));
    }

    @Test
    void heartbeatRevalidatesEachKeyTimeAndStopsAfterTheAllowedFailures() throws Exception {
        List<Boolean> events = new ArrayList<Boolean>();
        // Expected run: four revalidations use up true, false, the c03 exception and false, and
        // the final true is never reached. Only the first two produce listener events, [true,
        // false].
        ScriptedMgr lm = new ScriptedMgr(null, true, false, new SDAException("c03"), false, true);
        // The test relies on setKeyTime(5), not the 60000 given here, to set how soon the
        // revalidations happen, so the thread ends within the 10-second join.
        SDAHeartbeatThread heartbeat = new SDAHeartbeatThread(lm, 60000, 2);
        heartbeat.addValidationListener(event -> events.add(event.isValid()));
        // A null listener must be accepted without breaking the events sent to the other listener.
        heartbeat.addValidationListener(null);
        heartbeat.setKeyTime(5);

        heartbeat.start();
        heartbeat.join(TimeUnit.SECONDS.toMillis(10));

        assertEquals(Arrays.asList(true, false), events);
        assertEquals(4, lm.revalidations);
        assertFalse(heartbeat.isAlive());
    }

    @Test
    void heartbeatShutdownEndsItWithoutRevalidating() throws Exception {
        ScriptedMgr lm = new ScriptedMgr(null);
        // Uses the heartbeat the base constructor built for the manager, not a separate one.
        SDAHeartbeatThread heartbeat = lm.hbt;
        heartbeat.start();
        // shutdown followed by interrupt must end the thread, which may be waiting, before it
        // revalidates even once.
        heartbeat.shutdown();
        heartbeat.interrupt();
        heartbeat.join(TimeUnit.SECONDS.toMillis(10));

        assertFalse(heartbeat.isAlive());
        assertEquals(0, lm.revalidations);
    }
}
