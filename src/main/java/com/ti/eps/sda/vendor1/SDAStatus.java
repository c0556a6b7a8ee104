package com.ti.eps.sda.vendor1;

/**
 * Status of the Vendor 1 licensing.
 */
public class SDAStatus {
}
