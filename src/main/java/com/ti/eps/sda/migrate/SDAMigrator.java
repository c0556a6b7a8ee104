package com.ti.eps.sda.migrate;

import com.ti.eps.activation.client.ClientActivationUI;
import com.ti.eps.sda.SDAClientIdentifier;
import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.SDAInstallerProperties;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.io.File;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Migrates the license number kept in the settings to a license of this version, by a silent
 * activation.
 */
public final class SDAMigrator {

    private static final Logger LOG = Logger.getLogger(SDAMigrator.class.getName());

    private SDAMigrator() {
    }

    /**
     * @return false when there is no license number to migrate, true when it was activated
     * @throws SDAException "c23" when the activation is refused
     */
    public static boolean migrate(SDAClientIdentifier client) throws SDAException {
        String licenseNumber = SDAPrefRules.getSingleMigrationLicense();
        // An empty number means there is nothing to migrate, and no activation is tried.
        if (licenseNumber.length() == 0) {
            LOG.fine("No license number to migrate");
            return false;
        }
        // Recorded before the activation, so the failure log can name the license.
        SDAUtil.setSingleMigrationCurrentLicense(licenseNumber);

        ClientActivationUI caw = new ClientActivationUI();
        caw.setSilentActivation(true);
        caw.setLocale(Locale.getDefault());
        caw.setLogDir(SDAInstallerProperties.getDeployLogDir());
        caw.setVersion(client.getAppVersion());
        caw.setAppId(client.getAppId());
        caw.setProductId(client.getProductId());
        // The license folder is "license" under the shared data folder.
        caw.setLicenseDir(SDAUtil.getSharedDataFolder() + File.separator + "license");
        caw.setClientApp(client.getAppName());
        caw.setFeatureName(SDALMAccess.getFeature());
        caw.setFeatureVersion(SDALMAccess.getVersion());
        int result = caw.createActivationWizard(null, true);
        // Any result other than ACTIVATION_SUCCESSFUL becomes "c23".
        if (result != ClientActivationUI.ACTIVATION_SUCCESSFUL) {
            LOG.severe("Migration of license " + SDAUtil.getSingleMigrationCurrentLicense()
                    + " failed, activation returned " + result);
            throw new SDAException("c23");
        }
        return true;
    }
}
