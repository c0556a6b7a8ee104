package com.ti.eps.sda;

import com.ti.eps.sda.exception.SDAException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Revalidates the license of its manager every key time, or every period when no key time is
 * set, and tells its listeners whether the license is still valid. After more failures in a
 * row than allowed it reports the license invalid and stops.
 */
public class SDAHeartbeatThread extends Thread {

    private static final Logger LOG = Logger.getLogger(SDAHeartbeatThread.class.getName());

    private final SDALicenseMgr lm;
    private final int period;
    private final int allowedFailures;
    /**
     * Copy-on-write, so listeners can be added while the thread is notifying them.
     */
    private final List<SDAValidationListener> listeners = new CopyOnWriteArrayList<SDAValidationListener>();
    private volatile int keyTime = 0;
    private volatile boolean running = true;

    SDAHeartbeatThread(SDALicenseMgr lm, int period, int allowedFailures) {
        super("SDAHeartbeat");
        // Daemon, so a running heartbeat never keeps the JVM alive.
        setDaemon(true);
        this.lm = lm;
        this.period = period;
        this.allowedFailures = allowedFailures;
    }

    void addValidationListener(SDAValidationListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    /**
     * Revalidates every given milliseconds instead of every period; 0 goes back to the period.
     */
    public void setKeyTime(int milliseconds) {
        keyTime = milliseconds;
    }

    /**
     * Ends the heartbeat after the current wait.
     */
    public void shutdown() {
        running = false;
    }

    @Override
    public void run() {
        int failures = 0;
        while (running) {
            try {
                // keyTime is read anew on each cycle, so setKeyTime takes effect after the current
                // wait.
                Thread.sleep(keyTime > 0 ? keyTime : period);
            } catch (InterruptedException ie) {
                // An interrupt only cuts the wait short; running is checked again, so interrupting
                // after shutdown ends the thread at once.
                continue;
            }
            // A shutdown during the wait skips the revalidation.
            if (!running) {
                break;
            }
            boolean valid;
            try {
                valid = lm.revalidateLicense();
            } catch (SDAException sdae) {
                LOG.warning("License revalidation failed: " + sdae.getMsgCode());
                valid = false;
            }
            if (valid) {
                failures = 0;
                fireValidation(true);
            } else if (++failures > allowedFailures) {
                LOG.severe("License revalidation failed " + failures + " times, license is invalid");
                running = false;
                fireValidation(false);
            }
        }
    }

    private void fireValidation(boolean valid) {
        SDAValidationEvent event = new SDAValidationEvent(valid);
        for (SDAValidationListener l : listeners) {
            l.validationPerformed(event);
        }
    }
}
