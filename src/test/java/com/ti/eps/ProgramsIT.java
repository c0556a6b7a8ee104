/*
 * Starts each packaged program in its own headless JVM from the build's target folder and checks
 * the exit status and the text it prints. Every test goes through run, which builds the java
 * command, merges stderr into stdout, reads all output and waits up to 60 seconds for the process
 * to end. The JUnit temporary folder dataFolder is new for each test and is passed as
 * app.slas.licDir, so no test sees license data left by another. count tallies how often a message
 * occurs, for programs expected to report the same error more than once.
 */
package com.ti.eps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The four programs, run from target/ on the packaged jar as README says, headless.
 */
class ProgramsIT {

    /**
     * Depends on the build setting the basedir property; if it is missing, the null parent makes
     * File fall back to a "target" path relative to the current directory.
     */
    private static final File TARGET = new File(System.getProperty("basedir"), "target");
    private static final String SIGNED_CLASSPATH = "security.jar" + File.pathSeparator + "lib/*";

    @TempDir
    Path dataFolder;

    /** Exit status and everything the program printed. */
    private record Run(int status, String output) {
    }

    /**
     * The given properties are placed before -cp and the main class, so the child JVM treats them
     * as system properties and not as program arguments.
     */
    private static Run run(File workDir, String classpath, String mainClass, String... properties)
            throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true",
                "-Djava.library.path=" + new File(TARGET, "native").getAbsolutePath()));
        command.addAll(Arrays.asList(properties));
        command.addAll(Arrays.asList("-cp", classpath, mainClass));
        // Merging the error stream brings the logger's SEVERE lines into the captured output the
        // tests search.
        Process p = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
        // Reads until the child closes its output, so the child never blocks on a full pipe while
        // the test is waiting for it.
        byte[] output = p.getInputStream().readAllBytes();
        // If the timeout passes, the assertion fails here, before exitValue would throw on a
        // process that is still running.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), mainClass + " did not end");
        return new Run(p.exitValue(), new String(output, StandardCharsets.UTF_8));
    }

    private String licDir() {
        return "-Dapp.slas.licDir=" + dataFolder;
    }

    @Test
    void testClientVerifiesItsSignedClassesAndEndsAfterC11() throws Exception {
        // The signed run uses security.jar. It is expected to end with status 0, log the
        // missing-license message and still reach "done".
        Run signed = run(TARGET, SIGNED_CLASSPATH, "com.ti.eps.host.SDATestClient", licDir());
        assertEquals(0, signed.status(), signed.output());
        assertTrue(signed.output().contains("SEVERE: No valid license was found on this computer."), signed.output());
        assertTrue(signed.output().contains("SDATestClient done."), signed.output());

        // Uses the plain classes folder instead of security.jar. The client is expected to reject
        // it with status 255 before it reaches "done".
        Run unsigned = run(TARGET, "classes" + File.pathSeparator + "lib/*", "com.ti.eps.host.SDATestClient", licDir());
        assertEquals(255, unsigned.status(), unsigned.output());
        assertTrue(unsigned.output().contains("Error verifying SDA classes. Exiting."), unsigned.output());
        assertFalse(unsigned.output().contains("SDATestClient done."), unsigned.output());
    }

    @Test
    void testFlowCreatesSettingsCopiesTheAdminNumberAndExitsOnRefusedActivation() throws Exception {
        // The program is expected to copy license.number from this admin preferences file into the
        // settings.properties it creates beside it.
        Path res = Files.createDirectories(dataFolder.resolve("res"));
        Files.writeString(res.resolve("admin-license-prefs.properties"), "license.number=ABCDE12345FGHIJ67890KLMNO12345Z\n");
        File workDir = dataFolder.toFile();

        // The working directory is the temporary folder, so res/ and the log file are created
        // there. The SAFENET vendor and silent activation are what make the flow try, and fail, to
        // activate.
        Run run = run(workDir, classpath(), "com.ti.eps.sda.flow.controller.TestFlow", licDir(),
                "-Dlicense.vendor=SAFENET", "-Dapp.nspire.silentActivation=true");

        assertEquals(251, run.status(), run.output());
        assertTrue(run.output().contains("SEVERE: No valid license was found on this computer."), run.output());
        assertTrue(run.output().contains("Activation of TI-NspireSE for TI-Nspire refused"), run.output());
        String settings = Files.readString(res.resolve("settings.properties"));
        assertTrue(settings.contains("#Primary license server for "), settings);
        assertTrue(settings.contains("license.number=ABCDE12345FGHIJ67890KLMNO12345Z"), settings);
        // The flow's log file is written in the working directory and must not be empty.
        assertTrue(new File(workDir, "sda-0.log.0").length() > 0);
    }

    @Test
    void testFlowWithoutTheSafenetVendorChecksNothing() throws Exception {
        Run run = run(dataFolder.toFile(), classpath(), "com.ti.eps.sda.flow.controller.TestFlow", licDir());

        assertEquals(0, run.status(), run.output());
        // Without the vendor property the flow is expected to exit with 0 and never create the
        // settings file.
        assertFalse(Files.exists(dataFolder.resolve("res/settings.properties")));
    }

    @Test
    void smartviewFlowChecksAgainAfterTheRefusedActivation() throws Exception {
        Run run = run(dataFolder.toFile(), classpath(), "com.ti.eps.sda.flow.controller.SmartviewTestFlow", licDir());

        assertEquals(252, run.status(), run.output());
        // Two occurrences of c11 show the license check runs a second time after activation is
        // refused.
        assertEquals(2, count(run.output(), "Error code: c11"), run.output());
        assertTrue(run.output().contains("Activation of TI-SmartView84 for TI-Nspire refused"), run.output());
    }

    @Test
    void errorDialogTestShowsEightErrorsWithTheirCodes() throws Exception {
        Run run = run(dataFolder.toFile(), classpath(), "com.ti.eps.sda.flow.controller.ErrorDialogTest");

        assertEquals(0, run.status(), run.output());
        assertEquals(8, count(run.output(), "Error code: "), run.output());
        assertTrue(run.output().contains("The license number is not valid for this product.\nError code: P22"), run.output());
        assertTrue(run.output().contains("No license was found.\nError code: c16"), run.output());
        assertTrue(run.output().contains("Error code in the form of [A1]\nError code: [A1]"), run.output());
    }

    /**
     * Absolute paths, unlike SIGNED_CLASSPATH, because these programs run with the temporary
     * folder as their working directory.
     */
    private static String classpath() {
        return new File(TARGET, "security.jar") + File.pathSeparator + new File(TARGET, "lib") + "/*";
    }

    /**
     * The limit of -1 keeps trailing empty strings, so a match at the very end still counts.
     * Example: "a c11 b c11" split on "c11" gives ["a ", " b ", ""], and 3 − 1 = 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
