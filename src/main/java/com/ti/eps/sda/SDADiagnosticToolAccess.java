/*
 * Collects the product id and app version from the client, the default locale, and a license-type
 * code derived from SDALMAccess, then starts an external diagnostic program with those values. On
 * Mac it runs a shell script at a fixed path under /Applications; elsewhere it runs an executable
 * at a path relative to the working directory. If the target file is missing, a message dialog is
 * shown instead. A failure to start the process is only logged, so neither case throws.
 */
package com.ti.eps.sda;

import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Launches the external diagnostic tool.
 */
public class SDADiagnosticToolAccess
{
  private static final Logger LOG = Logger.
     getLogger(SDADiagnosticToolAccess.class.getName());

  private static final String  diagnosticLocation = "./TI-Diagnostics/TI-Diagnostic.exe";

  private SDADiagnosticToolAccess()
  {

  }

  /**
   * Executes the diagnostics tool.
   *
   * @param client Used to retrieve product information.
   */
  public static void executeTool(
                                  SDAClientIdentifier client)
  {
    String os = null;
    boolean isMac = false;
    try
    {
        // If os.name is absent, startsWith throws a NullPointerException. The catch absorbs it,
        // isMac stays false, and the non-Mac branch is taken.
        os = System.getProperty("os.name");
        if(os.startsWith("Mac OS")) {isMac = true;}
    } catch (Exception e)
    {
        LOG.severe("Cannot determine OS...");
    }

    String pId = String.valueOf(client.getProductId());
    String pVersion = String.valueOf(client.getAppVersion());
    Locale locale = Locale.getDefault();
    String licenseType = "0";// 0=single, 1=client, 2=server, 3=grace
    LOG.info("has grace license:  " + SDALMAccess.hasGraceLicense());
    // Grace takes precedence over concurrent. A concurrent license gives 1 with a subscription and
    // 2 without, and any other case keeps 0.
    if(SDALMAccess.hasGraceLicense())
    {
        licenseType = "3";
    }
    else if(SDALMAccess.hasConcurrentLicense())
    {
      if(SDALMAccess.hasSubscriptionLicense())
        {
            licenseType = "1";
        }
        else
        {
            licenseType = "2";
        }
    }
    if(isMac)
    {
        if(new File("/Applications/TI-Diagnostic.App/Contents/Resources/Java/diagnostic.sh").exists())
       {
            try
            {
                // Built as one command string, which exec splits on whitespace, e.g. sh
                // .../diagnostic.sh 42 3.1 en_US 0. The process is started and not waited for.
                Runtime.getRuntime().exec("sh /Applications/TI-Diagnostic.App/Contents/Resources/Java/diagnostic.sh " +
                        pId + " " + pVersion + " " + locale.toString() + " " + licenseType);
            }
            catch(IOException ioe)
            {
                LOG.severe("Unable to launch Diagnostic Tool");
            }
        }
        else
        {
                JOptionPane.showMessageDialog(null,
                    ActivationMessageUtils.lookupMessage("error.diag.notfound"));
        }
    }
    else
    {
        // Relative path, resolved against the working directory.
        String diagnosticApp = getDiagnosticLocation();
        if(new File(diagnosticApp).exists())
        {
            try
            {
                // Array form passes each element as a separate argument. Each flag value begins
                // with a space, e.g. " -p=42".
                String[] runTimeArgs = {diagnosticApp,
                                        " -p=".concat(pId),
                                        " -v=".concat(pVersion),
                                        " -l=".concat(locale.toString()),
                                        " -c=".concat(licenseType)};
                LOG.info("SDADiagnostic Tool args: " + Arrays.toString(runTimeArgs));
                Runtime.getRuntime().exec(runTimeArgs);
            }
            catch(IOException ioe)
            {
                LOG.severe("Unable to launch Diagnostic Tool");
            }
        }
        else
        {
                JOptionPane.showMessageDialog(null,
                    ActivationMessageUtils.lookupMessage("error.diag.notfound"));
        }
    }
  }

    private static String getDiagnosticLocation()
    {
        return diagnosticLocation;
    }
}
