/*
 * Exercises the preference layer against real files in a temporary data folder: SDAProperties
 * encoding and comments, SettingPreferences creation, defaults and conversions, the static
 * SDAPrefRules lifecycle, the deployment file's license-number check and the merge of user and
 * admin upgrade files. The folder reaches the code through the app.slas.licDir system property,
 * and its res subfolder holds the deployment and upgrade files. DeploymentPreferences and
 * UpgradePropertiesRules keep an instance between calls, so their tests clear it before reading a
 * file they have just written.
 */
package com.ti.eps.sda.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.sda.SDAInstallerProperties;
import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.exception.SDAException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preference files: their encoding and comments, defaults, conversions and merge rules.
 */
class PreferencesTest {

    /** The data folder is read once per process: one for the class. */
    @TempDir
    static Path dataFolder;

    /**
     * The res folder under the data folder, where the deployment and upgrade property files are
     * written.
     */
    private static Path res;

    @BeforeAll
    static void useDataFolder() throws IOException {
        // Set in @BeforeAll so the property is in place before the first preference class reads
        // it.
        System.setProperty("app.slas.licDir", dataFolder.toString());
        res = Files.createDirectories(dataFolder.resolve("res"));
    }

    /**
     * Feeds the text as UTF-8 bytes to an SDAProperties that knows the given per-key comments.
     */
    private static SDAProperties load(Map<String, String> comments, String text) throws IOException {
        SDAProperties p = new SDAProperties(comments);
        p.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return p;
    }

    @Test
    void propertiesDecodeValuesAndKeepTheirCommentsThroughStoreAndLoad() throws IOException {
        Map<String, String> comments = new HashMap<String, String>();
        // The known comment for license.server is given both in the map and in the text, so the
        // store below can show it is written only once.
        comments.put("license.server", "#Primary server\n#Values: host");
        // Values are percent-encoded (%3A for a colon, %25 for a percent sign, + for a space),
        // while portal.url carries no escapes and must come back unchanged, # and & included.
        SDAProperties p = load(comments, "#Primary server\n#Values: host\nlicense.server=host%3A27000\n"
                + "# site note one\n# site note two\ncustom.key=50%25+off\nportal.url=http://h/p?a=1&b=2#top\n");
        assertEquals("host:27000", p.getProperty("license.server"));
        assertEquals("50% off", p.getProperty("custom.key"));
        assertEquals("http://h/p?a=1&b=2#top", p.getProperty("portal.url"));
        assertEquals("default", p.getProperty("missing.key", "default"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.store(out, "ignored");
        String stored = out.toString(StandardCharsets.UTF_8);
        assertTrue(stored.contains("#Primary server\n#Values: host\nlicense.server="), stored);
        // Equal first and last positions mean the known comment appears once, not once from the
        // map and again from the loaded text.
        assertEquals(stored.indexOf("#Primary server"), stored.lastIndexOf("#Primary server"), stored);
        // Comments not in the map are expected to stay above the key they preceded in the input.
        assertTrue(stored.contains("# site note one\n# site note two\ncustom.key="), stored);

        // Loading the stored text again shows the encoding round-trips.
        SDAProperties reloaded = load(comments, stored);
        assertEquals("host:27000", reloaded.getProperty("license.server"));
        assertEquals("50% off", reloaded.getProperty("custom.key"));
        assertEquals("http://h/p?a=1&b=2#top", reloaded.getProperty("portal.url"));
    }

    @Test
    void missingSettingsFileIsCreatedUnderItsRelativeFolderWithDescriptionsAndDefaultsApply() throws Exception {
        // Two missing levels below a fresh temporary directory under the working directory, a
        // relative path, so the constructor must create both.
        Path folder = Files.createTempDirectory(Path.of("."), "prefs").resolve("new/settings");
        SettingPreferences setup = new SettingPreferences(folder.toString());

        // The constructor is expected to write the missing file with each key's description above
        // it.
        String file = Files.readString(folder.resolve(SettingPreferences.SETUP_FILE_NAME));
        assertTrue(file.startsWith("#Primary license server"), file);
        // The key is written empty, with its range and default in its comment, and the getter then
        // answers the default 30.
        assertTrue(file.contains("#Range: 1 - 31 Default: 30\nsubscription.warning.days=\n"), file);
        assertTrue(setup.isAllowSubscriptionWarning());
        assertEquals(30, setup.getSubscriptionWarningDays());
        assertEquals(14, setup.getLicenseBorrowingDays());
        assertEquals("", setup.getLicenseServer());
        assertTrue(setup.isCheckToMigrate());
        assertEquals("com.ti.eps.sda.vendor1.SDAVendor1FactoryImpl", setup.getLicenseVendor());
    }

    @Test
    void valuesAreConvertedAndABadNumberIsC01() throws Exception {
        Path folder = Files.createDirectories(dataFolder.resolve("convert"));
        // Each flag uses a different spelling: the expectations below show Y, yes and TRUE read as
        // true, and 1 as false.
        Files.writeString(folder.resolve(SettingPreferences.SETUP_FILE_NAME),
                "first.trial=Y\nallow.subscription.warning=1\nallow.license.borrow=yes\n"
                + "subscription.warned.already=TRUE\nsubscription.warning.days=abc\nmax.days.borrow.license=7\n"
                + "license.server=\n");
        SettingPreferences setup = new SettingPreferences(folder.toString());

        assertTrue(setup.isFirstTrial());
        assertFalse(setup.isAllowSubscriptionWarning());
        assertTrue(setup.isAllowBorrowLicense());
        assertTrue(setup.isSubscriptionWarnedAlready());
        assertEquals(7, setup.getLicenseBorrowingDays());
        assertEquals("", setup.getLicenseServer());
        // A non-numeric value is not replaced by the default: the getter throws SDAException with
        // message code c01.
        assertEquals("c01", assertThrows(SDAException.class, setup::getSubscriptionWarningDays).getMsgCode());
    }

    @Test
    void rulesStoreWhatIsSetAndRefuseASecondInitialization() throws Exception {
        // Expects SDAPrefRules to be uninitialized here: before initialize, a getter fails with
        // c01.
        assertEquals("c01", assertThrows(SDAException.class, SDAPrefRules::getLicenseServers).getMsgCode());
        Path folder = Files.createDirectories(dataFolder.resolve("rules"));
        SDAPrefRules.initialize(folder.toString());
        // A second initialize throws, even with the same folder.
        assertThrows(SDAException.class, () -> SDAPrefRules.initialize(folder.toString()));
        // Nothing set yet, so not dirty; any of the setters below makes the rules dirty.
        assertFalse(SDAPrefRules.isDirty());

        SDAPrefRules.setSubscriptionWarningDays(40);
        SDAPrefRules.setAllowSubscriptionWarning(false);
        SDAPrefRules.setLicenseServer("host-a");
        SDAPrefRules.setStepFinished(2, true);
        assertTrue(SDAPrefRules.isDirty());
        // With 40 days set, a check against 30 is expected to report locking.
        assertTrue(SDAPrefRules.isAdminWarningDaysLocking(30));
        SDAPrefRules.save();

        // A fresh SettingPreferences reads the saved file, showing save wrote each value set
        // above, while an untouched step stays false.
        SettingPreferences saved = new SettingPreferences(folder.toString());
        assertEquals(40, saved.getSubscriptionWarningDays());
        assertFalse(saved.isAllowSubscriptionWarning());
        assertEquals("host-a", saved.getLicenseServer());
        assertTrue(saved.isStepFinished(2));
        assertFalse(saved.isStepFinished(3));
    }

    @Test
    void deploymentFileNeedsALicenseNumberOfThirtyCharacters() throws Exception {
        Path file = res.resolve(DeploymentPreferences.DEPLOY_FILE_NAME);
        // The license number has 29 characters, one short of 30, so the instance is expected to
        // report no license and delete the file.
        Files.writeString(file, "license.number=ABCDE12345FGHIJ67890KLMNO1234\ndistributor.id=ACME-1234-TI-X\n");
        DeploymentPreferences shortNumber = DeploymentPreferences.getInstance();
        assertFalse(shortNumber.isLicenseFound);
        assertTrue(shortNumber.isFileDeleted);
        assertFalse(Files.exists(file));

        // getInstance keeps its instance, so it is cleared before the rewritten file can be read.
        shortNumber.cleanInstance();
        Files.writeString(file, "license.number=ABCDE12345FGHIJ67890KLMNO12345\ndistributor.id=ACME-1234-TI-X\n"
                + "http.proxy.server=proxy.local\n");
        DeploymentPreferences found = DeploymentPreferences.getInstance();
        assertTrue(found.isLicenseFound);
        assertTrue(Files.exists(file));
        assertEquals("proxy.local", found.getProxy());
        // The file has no port key, which gives null.
        assertEquals(null, found.getPort());
        // A valid deployment file is expected to set a limit of 600 and a distributor id of 1234,
        // the second dash-separated field of ACME-1234-TI-X, which then ends the purchase URL.
        assertEquals(600, SDAPrefRules.getActivationTimeLimit());
        assertEquals("1234", SDAInstallerProperties.getDistributorId());
        assertEquals("http://store.example/go/distbuy/1234", SDAUtil.getPurchaseUrl());
    }

    @Test
    void adminLicenseNumberWinsAndEmptyAdminValuesHideTheUserOnes() throws Exception {
        // The user file sets three keys; the admin file overrides license.number and gives
        // shared.key an empty value.
        Files.writeString(res.resolve(UpgradePropertiesRules.user_file_name),
                "license.number=USER1\nuser.only=u\nshared.key=user\n");
        Files.writeString(res.resolve(UpgradePropertiesRules.admin_file_name),
                "license.number=ADMIN1\nshared.key=\n");
        // Cleared so getInstance reads the files just written rather than an earlier instance.
        UpgradePropertiesRules.cleanSingletonInstance();
        UpgradePropertiesRules rules = UpgradePropertiesRules.getInstance();

        // The admin license number wins, the user-only key stays, and shared.key is dropped
        // because the admin's empty value hides the user's.
        assertEquals(Map.of("license.number", "ADMIN1", "user.only", "u"), rules.getMergedPopulatedProperties());
        // The merged keys still count shared.key: license.number, user.only and shared.key make 3.
        assertEquals(3, rules.getMergedKeys().size());

        Path folder = Files.createDirectories(dataFolder.resolve("upgrade"));
        SettingPreferences setup = new SettingPreferences(folder.toString());
        // The merged license number is saved as the single migration license, which a fresh
        // instance then reads back.
        rules.saveUserAdminPropertiesIntoSettingsFile(setup);
        assertEquals("ADMIN1", new SettingPreferences(folder.toString()).getSingleMigrationLicense());

        // A delete answers true when it removed the file; a second admin delete finds nothing and
        // answers false.
        assertTrue(UpgradePropertiesRules.deleteUserPropertiesFile());
        assertTrue(UpgradePropertiesRules.deleteAdminPropertiesFile());
        assertFalse(UpgradePropertiesRules.deleteAdminPropertiesFile());
    }
}
