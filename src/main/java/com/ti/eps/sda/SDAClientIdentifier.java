package com.ti.eps.sda;

import java.awt.Image;

import javax.swing.Icon;

/**
 * Identifies the application that asks for a license.
 */
public class SDAClientIdentifier {

    private final String appId;
    private final String appName;
    private final String appVersion;
    private final int productId;

    /**
     * @param appId short product id
     * @param appName application name
     * @param appVersion application version
     * @param productId numeric product id
     * @param appImage the application image; the library shows none, so it is not kept
     * @param appIcon the application icon; the library shows none, so it is not kept
     */
    public SDAClientIdentifier(String appId, String appName, String appVersion, int productId,
            Icon appImage, Image appIcon) {
        // appImage and appIcon may be null; they are neither checked nor stored, so no getter
        // returns them.
        this.appId = appId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.productId = productId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getProductId() {
        return productId;
    }
}
