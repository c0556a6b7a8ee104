/*
 * Stand-in for the activation service's client wizard (the activation service cannot be had
 * here). It keeps what it is given and never activates: every activation is refused.
 */
package com.ti.eps.activation.client;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.utils.ActivationGuiUtils;

import java.awt.Component;
import java.util.Locale;
import java.util.logging.Logger;

public class ClientActivationUI implements ActivationUI {

    public static final int ACTIVATION_SUCCESSFUL = 0;
    public static final int ACTIVATION_FAILED = -1;

    private static final Logger LOG = Logger.getLogger(ClientActivationUI.class.getName());

    private boolean silentActivation = false;
    private Locale locale = Locale.getDefault();
    private String logDir;
    private String version;
    private String appId;
    private int productId;
    private String licenseDir;
    private String clientApp;
    private String featureName;
    private String featureVersion;

    public void setSilentActivation(boolean silentActivation) {
        this.silentActivation = silentActivation;
    }

    public void showProgress() {
        LOG.info("Activation in progress");
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setLicenseDir(String licenseDir) {
        this.licenseDir = licenseDir;
    }

    public void setClientApp(String clientApp) {
        this.clientApp = clientApp;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setFeatureVersion(String featureVersion) {
        this.featureVersion = featureVersion;
    }

    @Override
    public int createActivationWizard(Component parent, boolean modal) {
        ActivationGuiUtils.setActivatingProcess(true);
        try {
            LOG.warning("Activation of " + featureName + " for " + clientApp + " refused"
                    + (silentActivation ? " (silent)" : "")
                    + ": the activation service is not available");
            return ACTIVATION_FAILED;
        } finally {
            ActivationGuiUtils.setActivatingProcess(false);
        }
    }
}
