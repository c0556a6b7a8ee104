/*
 * Tests the static SDALMAccess facade over its single, process-wide manager in SDALMAccess.lm.
 * Most tests load that manager with the shared data folder and a fixed client. discardManager
 * shuts it down afterwards, because loading while a manager is present is expected to throw
 * IllegalStateException. With the refusing licensing library, every license load ends in
 * SDAException c11, and license queries then return their "no license" values.
 */
package com.ti.eps.sda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.exception.SDAExceptionHandler;
import com.ti.eps.sda.exception.SDALoaderException;
import com.ti.eps.sda.vendor1.SDAVendor1Impl;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading the license manager and a license through SDALMAccess, as the programs do, with the
 * refusing licensing library.
 */
class SDALMAccessTest {

    /** The preferences are process-wide: one data folder for the class. */
    @TempDir
    static Path dataFolder;

    private final SDAClientIdentifier client =
            new SDAClientIdentifier("nonCAS", "TI-Nspire", "1.0", 33, null, null);

    @AfterEach
    void discardManager() throws SDAException {
        // The check is needed because shutdown with no manager loaded throws
        // IllegalStateException, as guardsRefuseCallsBeforeAManagerIsLoaded expects.
        if (SDALMAccess.lm != null) {
            SDALMAccess.shutdown();
        }
    }

    @Test
    void licenseLoadEndsInC11AndItsMessage() throws SDAException {
        SDALMAccess.loadLicenseMgr("TI-NspireSE", "1.0", null, dataFolder.toString(), client);

        SDAException e = assertThrows(SDAException.class, SDALMAccess::loadLicense);
        assertEquals("c11", e.getMsgCode());
        assertEquals("No valid license was found on this computer.", SDAExceptionHandler.getMessage(e));
        // The failed load still creates res/settings.properties under the data folder.
        assertTrue(new File(dataFolder.toFile(), "res/settings.properties").isFile());
    }

    @Test
    void loaderRegistersAnInitializedManagerOfTheConfiguredVendor() throws SDAException {
        // The cast selects the loader overload that takes a Locale. The loader is expected to
        // register the manager it builds in SDALMAccess.lm itself.
        SDALicenseMgr lm = SDALoader.loadLicenseMgr("TI-NspireSE", "1.0", null, (java.util.Locale) null,
                dataFolder.toString(), client, null, false);

        assertTrue(lm instanceof SDAVendor1Impl);
        assertSame(lm, SDALMAccess.lm);
        assertSame(client, SDALMAccess.getSDAClientIdentifier());
        assertEquals("Vendor 1", SDALMAccess.getVersionString());
    }

    @Test
    void unknownVendorFactoryGivesLoaderException() {
        // A class that does not exist gives code c01. An existing class that is not an SDAFactory
        // also gives SDALoaderException.
        assertEquals("c01", assertThrows(SDALoaderException.class,
                () -> SDALoader.getFactory("com.ti.eps.sda.NoSuchFactory")).getMsgCode());
        assertThrows(SDALoaderException.class, () -> SDALoader.getFactory("java.lang.String"));
    }

    @Test
    void guardsRefuseCallsBeforeAManagerIsLoaded() {
        // Calls that need a manager throw IllegalStateException, while the queries return neutral
        // values: null client, not connected, 0 seats and −1 from cleanClassroom.
        assertThrows(IllegalStateException.class, SDALMAccess::loadLicense);
        assertThrows(IllegalStateException.class, SDALMAccess::hasTrialLicense);
        assertThrows(IllegalStateException.class, SDALMAccess::shutdown);
        assertNull(SDALMAccess.getSDAClientIdentifier());
        assertFalse(SDALMAccess.isConnectedToServer());
        assertEquals(0, SDALMAccess.getNavseats());
        assertEquals(-1, SDALMAccess.cleanClassroom());
    }

    @Test
    void queriesAfterARefusedLoadReportNoLicense() throws SDAException {
        SDALMAccess.loadLicenseMgr("TI-NspireSE", "1.0", null, dataFolder.toString(), client);
        // A second load is refused while the first manager is still present.
        assertThrows(IllegalStateException.class,
                () -> SDALMAccess.loadLicenseMgr("TI-NspireSE", "1.0", null, dataFolder.toString(), client));
        assertThrows(SDAException.class, SDALMAccess::loadTrialLicense);
        assertThrows(SDAException.class, SDALMAccess::loadLocalLicense);

        assertFalse(SDALMAccess.hasTrialLicense());
        assertFalse(SDALMAccess.hasSingleLicense());
        assertFalse(SDALMAccess.hasConcurrentLicense());
        assertFalse(SDALMAccess.isValidLicense());
        assertFalse(SDALMAccess.isAllowBorrowLicense());
        // After the refused load: handle −1, 0 days, no date, an empty server string, and the last
        // feature name still the one that was requested.
        assertEquals(-1, SDALMAccess.getLicenseHandle());
        assertEquals(0, SDALMAccess.getLicenseExpirationDays());
        assertNull(SDALMAccess.getLicenseExpirationDate());
        assertEquals("TI-NspireSE", SDALMAccess.getLastFeatureName());
        assertEquals("", SDALMAccess.getLicenseServer());

        // Releasing with no license loaded must not throw. shutdown sets lm to null, so
        // discardManager then skips its own shutdown.
        SDALMAccess.releaseLicense();
        SDALMAccess.shutdown();
        assertNull(SDALMAccess.lm);
    }

    @Test
    void classroomValueIsParsedIntoSeatsAndLogins() throws SDAException {
        SDALMAccess.loadLicenseMgr("TI-NspireSE", "1.0", null, dataFolder.toString(), client);
        // initClassroom returns 0. The test expects "3:10,5" to read back as 3 seats, 15 logins
        // and 5 navigator seats once getClassroomBorrowedInfo refreshes the manager's fields.
        assertEquals(0, SDALMAccess.initClassroom("3:10,5", com.ti.eps.activation.service.SfntApi.getClassroomSelector()));

        SDALMAccess.lm.getClassroomBorrowedInfo();
        assertEquals(3, SDALMAccess.lm.seats);
        assertEquals(15, SDALMAccess.lm.logins);
        assertEquals(5, SDALMAccess.getNavseats());

        // After cleaning and a fresh read, the navigator seats drop back to 0.
        assertEquals(0, SDALMAccess.cleanClassroom());
        SDALMAccess.lm.getClassroomBorrowedInfo();
        assertEquals(0, SDALMAccess.getNavseats());
    }
}
