package com.ti.eps.sda;

/**
 * Status of the SDA licensing.
 */
public class SDAStatus {
}
