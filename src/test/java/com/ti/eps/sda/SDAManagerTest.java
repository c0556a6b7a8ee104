/*
 * Runs SDAManager's borrow and return jobs, and SDALMAccess's migration and expiration checks, on
 * a manager loaded before each test and cleaned up after it. The data folder is static because
 * preferences are process-wide. Errors the wizard would show are collected from the CustomWizard
 * logger into errorsShown. Values the borrow flow passes between its steps are read back from
 * SDAResultStack.
 */
package com.ti.eps.sda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.flow.messages.SDAResultStack;
import com.ti.eps.sda.flow.messages.SDAResults;
import com.ti.eps.sda.license.SDASingleLicense;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The borrow, return and migration jobs over a loaded manager, with the refusing licensing
 * library and activation service.
 */
class SDAManagerTest {

    @TempDir
    static Path dataFolder;

    /** Held here, so the logger that gets the handler is the one CustomWizard logs to. */
    private static final Logger SHOWN_ERRORS = Logger.getLogger(CustomWizard.class.getName());

    private final List<String> errorsShown = new ArrayList<String>();
    private final Handler shown = new Handler() {
        @Override
        public void publish(LogRecord r) {
            errorsShown.add(r.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void loadManager() throws SDAException {
        // Added before loading and removed after each test, so only messages from the current test
        // are collected.
        SHOWN_ERRORS.addHandler(shown);
        SDALMAccess.loadLicenseMgr("TI-NspireSE", "1.0", null, dataFolder.toString(),
                new SDAClientIdentifier("nonCAS", "TI-Nspire", "1.0", 33, null, null));
    }

    @AfterEach
    void shutdown() throws SDAException {
        SHOWN_ERRORS.removeHandler(shown);
        // Removing the manager lets the next BeforeEach load again; a load while a manager is
        // present throws IllegalStateException.
        SDALMAccess.cleanUp();
    }

    @Test
    void borrowFlowEndsInItsErrorPathWhenTheReleaseIsRefused() {
        SDAManager.executeBorrowCommand();

        assertEquals("TI-Nspire", SDAResultStack.get("appName"));
        // getAndRemove takes the 14 days off the stack, so the value does not carry over into
        // later tests.
        assertEquals(14, SDAResultStack.getAndRemove("days"));
        assertEquals(1, errorsShown.size(), errorsShown.toString());
        // The one error shown is the c01 message followed by "\nError code: c01", and the manager
        // stays loaded afterwards.
        assertTrue(errorsShown.get(0).contains(SDAMessages.getMessage("c01") + "\nError code: c01"),
                errorsShown.toString());
        assertNotNull(SDALMAccess.lm);
    }

    @Test
    void returnWithNothingBorrowedIsAnErrorAndKeepsTheManager() throws SDAException {
        assertEquals(SDAResults.ERROR, SDAManager.executeReturnCommand());
        assertNotNull(SDALMAccess.lm);
    }

    @Test
    void migrationOfTheKeptLicenseNumberEndsInC23WhenActivationIsRefused() throws SDAException {
        // With migration enabled but the check flag off, loading ends in c11 and leaves the flag
        // false. With the flag on and a stored 31-character number, refused activation gives c23,
        // and the current license is grouped by five with a final group of six.
        SDALMAccess.setMigrationEnabled();
        assertEquals("c11", assertThrows(SDAException.class, SDALMAccess::loadLicense).getMsgCode());
        assertFalse(SDAPrefRules.isCheckToMigrate());

        SDAPrefRules.setCheckToMigrate(true);
        SDAPrefRules.setSingleMigrationLicense("ABCDE12345FGHIJ67890KLMNO123456");
        assertEquals("c23", assertThrows(SDAException.class, SDALMAccess::loadLicense).getMsgCode());
        assertEquals("ABCDE-12345-FGHIJ-67890-KLMNO-123456", SDAUtil.getSingleMigrationCurrentLicense());
    }

    @Test
    void expirationIsPendingForASubscriptionWithinTheWarningDays() throws SDAException {
        SDASingleLicense subscription = new SDASingleLicense();
        // The extra second keeps the whole-day count at 20 even after a few milliseconds pass
        // before the check.
        subscription.setExpirationDate(new Date(System.currentTimeMillis() + 20L * 24 * 60 * 60 * 1000 + 1000));
        // The subscription is assigned directly on the manager, without a load, to test expiration
        // on its own.
        SDALMAccess.lm.license = subscription;
        assertTrue(SDALMAccess.hasSubscriptionLicense());
        assertEquals(20, SDALMAccess.getLicenseExpirationDays());

        // 20 days left is within the default warning window. Lowering the warning days to 19, or
        // turning warnings off, ends the pending state. The flag is set back to true because
        // preferences are shared across the process.
        assertTrue(SDALMAccess.isExpirationPending());
        SDAPrefRules.setSubscriptionWarningDays(19);
        assertFalse(SDALMAccess.isExpirationPending());
        SDAPrefRules.setSubscriptionWarningDays(30);
        SDAPrefRules.setAllowSubscriptionWarning(false);
        assertFalse(SDALMAccess.isExpirationPending());
        SDAPrefRules.setAllowSubscriptionWarning(true);
    }
}
