/*
 * Checks the license classes through their queries alone: each of the five kinds reports only its
 * own kind and starts as neither subscription nor borrowed, and a single license with an
 * expiration date becomes a subscription counting whole days until it is made permanent.
 */
package com.ti.eps.sda.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The kinds of license and the subscription rules.
 */
class SDALicenseTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    void eachKindAnswersOnlyForItself() {
        List<SDALicense> kinds = Arrays.asList(new SDASingleLicense(), new SDATrialLicense(),
                new SDACompanionLicense(), new SDAVolumeLicense(), new SDAConcurrentLicense());
        for (int i = 0; i < kinds.size(); i++) {
            SDALicense l = kinds.get(i);
            // True only at position i, so index 0 must answer isSingle alone, index 1 isTrial
            // alone and so on; the class name labels a failure.
            assertEquals(Arrays.asList(i == 0, i == 1, i == 2, i == 3, i == 4),
                    Arrays.asList(l.isSingle(), l.isTrial(), l.isCompanion(), l.isVolume(), l.isConcurrent()),
                    l.getClass().getSimpleName());
            assertFalse(l.isSubscription());
            assertFalse(l.isBorrowed());
        }
    }

    @Test
    void aDatedLicenseThatIsNotPermanentIsASubscriptionCountingWholeDays() {
        SDALicense license = new SDASingleLicense();
        assertEquals(0, license.getExpirationDays());
        assertFalse(license.isExpiring(30));

        // Ten and a half days ahead: a count of 10 shows the partial day is dropped, and the half
        // day keeps the count at 10 despite the milliseconds that pass before the check.
        license.setExpirationDate(new Date(System.currentTimeMillis() + 10 * DAY + DAY / 2));
        assertTrue(license.isSubscription());
        assertEquals(10, license.getExpirationDays());
        assertTrue(license.isExpiring(10));
        assertFalse(license.isExpiring(9));

        license.setPermanent(true);
        assertFalse(license.isSubscription());
        assertFalse(license.isExpiring(30));
    }
}
