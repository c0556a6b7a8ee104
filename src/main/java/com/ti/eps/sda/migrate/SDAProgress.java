package com.ti.eps.sda.migrate;

/**
 * Progress of a license migration.
 */
public class SDAProgress {
}
