/*
 * Stand-in for the activation service's wizard interface (the activation service cannot be
 * had here).
 */
package com.ti.eps.activation;

import java.awt.Component;

public interface ActivationUI {

    /**
     * Runs the activation.
     *
     * @return ClientActivationUI.ACTIVATION_SUCCESSFUL or another result code
     */
    int createActivationWizard(Component parent, boolean modal);
}
