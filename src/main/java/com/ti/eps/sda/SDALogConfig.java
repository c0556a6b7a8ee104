package com.ti.eps.sda;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Simple class to configure the log at start up.
 * It uses SDAProperties internally to configure the logger.
 */
public final class SDALogConfig
{
    private static final Logger LOG = Logger.getLogger("com.ti.eps.sda");
    protected static final String SDA_LOG_PATH = "setSDALogPath";
    
    /**
     * Don't allow the class to be created.
     */
    private SDALogConfig() { }
    
    /**
     * Called internally to configure the logger.
     * only exposes to package.
     */
    static void initialize()
    {
        Handler handler;
        // Configures handlers only when the parent is the root logger, whose name is empty.
        Logger parent = LOG.getParent();
        if (parent != null) {
            String pn = parent.getName();
            if (pn == null || pn.length() == 0) {
                try {
                    // Throws SecurityException when a security manager denies logging control;
                    // that case is caught below.
                    LogManager.getLogManager().checkAccess();
                    
                    // get the log details
                    String pattern = SDAProperties.getLoggerPattern();
                    int limit = SDAProperties.getLoggerLimit();
                    int count = SDAProperties.getLoggerCount();
                    boolean append = SDAProperties.getLoggerAppend();
                    Level level = SDAProperties.getLoggerLevel();
                    
                    // Retrieve the folder set in the VM to create the log file within this path
                    String prefix = getPrefixForSDALogs();
                    String logPath = pattern;
                    if (prefix != null && prefix.length() != 0) {
                        // The prefix is used only if the folder exists; otherwise the pattern is
                        // resolved against the working directory.
                        logPath = prefix + File.separator + pattern;
                    }
                    
                    // setup the file handler and set logging
                    handler = new FileHandler(logPath, limit, count, append);
                    handler.setLevel(level);
                    LOG.addHandler(handler);
                    
                    // setup the stdout handler                    
                    handler = new ConsoleHandler();
                    handler.setLevel(level);
                    LOG.addHandler(handler);
                    
                    // The logger's own level is set too, so records are filtered before they reach
                    // either handler.
                    LOG.setLevel(level);  
                    LOG.fine("Log has been configured with level " + LOG.getLevel());
                }
                catch (IOException ioe) {
                    LOG.warning("Error setting log configuration: " + ioe);
                }
                catch (SecurityException se) {
                    LOG.fine("No permission to set log configuration: " + se);
                }
            }
        }
    }
    
    /**
     * Method to retrieve the parameter set in VM that indicates the folder where the SDA logs should be created
     * 
     * @return Prefix given by VM to log files
     */
    protected static String getPrefixForSDALogs() {

        // Retrieve property set in VM environment
        String logPath = System.getProperty(SDA_LOG_PATH);
        // Returns null when the property names a missing folder, and an empty string when it is
        // unset. The caller treats both as no prefix.
        if (logPath != null && logPath.length() != 0) {
            
            // Verify that the folder exist, if not return null
            File path = new File(logPath);
            if (path.exists()) {
                return logPath;
            }
            else {
                return null;
            }
        }
        else {
            logPath = "";
        }
        return logPath;
    }
}
