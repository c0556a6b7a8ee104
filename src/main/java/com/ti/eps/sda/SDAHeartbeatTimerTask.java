package com.ti.eps.sda;

import java.util.TimerTask;

/**
 * A timed heartbeat task.
 */
public abstract class SDAHeartbeatTimerTask extends TimerTask {
}
