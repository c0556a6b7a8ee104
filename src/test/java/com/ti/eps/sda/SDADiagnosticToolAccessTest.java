/*
 * Loads a license manager, then puts a shell script named TI-Diagnostic.exe in TI-Diagnostics
 * under the current working directory, so executeTool runs it. The script records its arguments,
 * and the test expects the product number, version, default locale and "-c=0", each with a leading
 * space. With the script deleted, executeTool is expected to show a "not found" dialog, which
 * throws HeadlessException when there is no display.
 */
package com.ti.eps.sda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starting the diagnostic tool from the working directory.
 */
class SDADiagnosticToolAccessTest {

    @TempDir
    Path dataFolder;

    @Test
    void toolIsStartedWithTheProductArgumentsOrReportedMissing() throws Exception {
        SDAClientIdentifier client = new SDAClientIdentifier("nonCAS", "TI-Nspire", "1.0", 33, null, null);
        SDALMAccess.loadLicenseMgr("TI-NspireSE", "1.0", null, dataFolder.toString(), client);
        Path folder = Files.createDirectories(Path.of("TI-Diagnostics"));
        Path tool = folder.resolve("TI-Diagnostic.exe");
        Path args = folder.resolve("args.txt");
        Files.deleteIfExists(args);
        // The script writes args.part and then renames it to args.txt, so the polling loop never
        // reads a half-written file.
        Files.writeString(tool, "#!/bin/sh\nprintf '%s\\n' \"$@\" > \"$(dirname \"$0\")/args.part\"\n"
                + "mv \"$(dirname \"$0\")/args.part\" \"$(dirname \"$0\")/args.txt\"\n");
        assertTrue(tool.toFile().setExecutable(true));
        try {
            SDADiagnosticToolAccess.executeTool(client);
            // Polls up to 100 times at 50 ms, about five seconds, because the tool's output may
            // appear after executeTool returns.
            for (int i = 0; i < 100 && !Files.exists(args); i++) {
                Thread.sleep(50);
            }
            assertEquals(List.of(" -p=33", " -v=1.0", " -l=" + Locale.getDefault(), " -c=0"), Files.readAllLines(args));
        } finally {
            // Deleted in finally, so the second half finds no tool even if the argument check
            // failed.
            Files.delete(tool);
        }

        // without the tool the "not found" message is shown, which needs a display
        assertTrue(!new File("TI-Diagnostics/TI-Diagnostic.exe").exists());
        assertThrows(HeadlessException.class, () -> SDADiagnosticToolAccess.executeTool(client));
    }
}
