/*
 * Points SDAUtil at a temporary shared data folder once for the whole class, then checks the
 * settings, license and device paths resolved under it. It also checks how the device file is
 * read, how a migration license number is formatted, the write-access check, and that the EULA is
 * saved as RTF in the res folder only when that folder exists.
 */
package com.ti.eps.sda;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.text.DefaultStyledDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data folder's files, the migration license format, write access and the EULA.
 */
class SDAUtilTest {

    @TempDir
    static Path dataFolder;

    @BeforeAll
    static void useDataFolder() {
        SDAUtil.setSharedDataFolder(dataFolder.toString());
    }

    @Test
    void filesAreResolvedUnderTheDataFolder() throws Exception {
        // Setup and user preferences resolve to the same res/settings.properties file; the license
        // file is license/lservrc.
        String root = dataFolder.toString() + File.separator;
        assertEquals(root + "res" + File.separator + "settings.properties", SDAUtil.getSetupPrefsFile());
        assertEquals(SDAUtil.getSetupPrefsFile(), SDAUtil.getUserPrefsFile());
        assertEquals(root + "license" + File.separator + "lservrc", SDAUtil.getLicenseFile());

        Path device = Files.createDirectories(dataFolder.resolve("device")).resolve("device.id");
        // Lines are trimmed: the first gives the device number, the second the version. A
        // 55-character first line gives nulls for both, and for the device number.
        Files.writeString(device, "  1234ABCD  \n5.2.0\n");
        assertArrayEquals(new String[] {"1234ABCD", "5.2.0"}, SDAUtil.getDeviceInfo());
        Files.writeString(device, "X".repeat(55) + "\n");
        assertArrayEquals(new String[] {null, null}, SDAUtil.getDeviceInfo());
        assertEquals(null, SDAUtil.getDeviceNumber());
    }

    @Test
    void migrationLicenseWithoutDashesIsGroupedByFive() {
        // Input is trimmed. A 31-character number without dashes is grouped into fives, with
        // "123456" left as the last group. A number that already has dashes is kept as given, and
        // a 10-character number is left ungrouped.
        SDAUtil.setSingleMigrationCurrentLicense(" ABCDE12345FGHIJ67890KLMNO123456 ");
        assertEquals("ABCDE-12345-FGHIJ-67890-KLMNO-123456", SDAUtil.getSingleMigrationCurrentLicense());
        SDAUtil.setSingleMigrationCurrentLicense("ABCDE-12345-FGHIJ-67890-KLMNO-1234567");
        assertEquals("ABCDE-12345-FGHIJ-67890-KLMNO-1234567", SDAUtil.getSingleMigrationCurrentLicense());
        SDAUtil.setSingleMigrationCurrentLicense("ABCDE12345");
        assertEquals("ABCDE12345", SDAUtil.getSingleMigrationCurrentLicense());
    }

    @Test
    void writeAccessIsCheckedOnTheGivenFileOrFolder() throws Exception {
        // Null file and folder count as writable. An existing folder is writable. A missing file
        // in an existing folder is not, and a missing folder is not.
        assertTrue(SDAUtil.hasWriteAccess(null, null));
        assertTrue(SDAUtil.hasWriteAccess(dataFolder.toString()));
        assertFalse(SDAUtil.hasWriteAccess(dataFolder.toString(), "missing.txt"));
        assertFalse(SDAUtil.hasWriteAccess(dataFolder.resolve("missing").toString()));
        // the default is the folder of the settings file, which does not exist yet
        assertFalse(SDAUtil.hasWriteAccess(null));
    }

    @Test
    void eulaIsSavedAsRtfInTheResFolder() throws Exception {
        DefaultStyledDocument eula = new DefaultStyledDocument();
        eula.insertString(0, "You agree to the terms.", null);
        // saveDataForEULA keeps the document, and saveLicenseAgreement writes it. Until res exists
        // nothing is written, because the folder is not created.
        SDAUtil.saveDataForEULA(eula);
        Path rtf = dataFolder.resolve("res").resolve("License Agreement.rtf");

        SDAUtil.saveLicenseAgreement();
        assertFalse(Files.exists(rtf));

        Files.createDirectories(dataFolder.resolve("res"));
        SDAUtil.saveLicenseAgreement();
        String text = Files.readString(rtf);
        assertTrue(text.startsWith("{\\rtf"), text);
        assertTrue(text.contains("You agree to the terms."), text);
    }
}
