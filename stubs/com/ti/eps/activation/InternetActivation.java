/*
 * Stand-in for the activation service's inventory call (the activation service cannot be had
 * here): the server refuses every inventory.
 */
package com.ti.eps.activation;

import java.util.logging.Logger;

public final class InternetActivation {

    private static final Logger LOG = Logger.getLogger(InternetActivation.class.getName());

    private InternetActivation() {
    }

    public static boolean doInventory(String serialNumber) {
        LOG.info("Inventory refused: the activation service is not available");
        return false;
    }
}
