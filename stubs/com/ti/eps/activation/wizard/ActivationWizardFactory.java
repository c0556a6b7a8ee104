/*
 * Stand-in for the activation service's wizard factory (the activation service cannot be had
 * here).
 */
package com.ti.eps.activation.wizard;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.client.ClientActivationUI;
import com.ti.eps.sda.SDAClientIdentifier;

import java.util.Locale;

public final class ActivationWizardFactory {

    private ActivationWizardFactory() {
    }

    /**
     * Builds a client wizard configured for the given application and feature.
     */
    public static ActivationUI createWizard(SDAClientIdentifier client, Locale locale,
            String featureName, String logDir, boolean silent) {
        ClientActivationUI wizard = new ClientActivationUI();
        wizard.setSilentActivation(silent);
        wizard.setLocale(locale);
        wizard.setLogDir(logDir);
        wizard.setAppId(client.getAppId());
        wizard.setProductId(client.getProductId());
        wizard.setVersion(client.getAppVersion());
        wizard.setClientApp(client.getAppName());
        wizard.setFeatureName(featureName);
        return wizard;
    }
}
