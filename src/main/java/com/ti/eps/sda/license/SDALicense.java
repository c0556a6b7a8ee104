package com.ti.eps.sda.license;

import java.util.Date;

/**
 * A license found by the license manager. Each kind answers true to its own isX() query.
 */
public abstract class SDALicense {

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private String deviceNumber;
    private String deviceVersion;
    private String licenseServer;
    private Date expirationDate;
    private long trialPeriod;
    private boolean borrowed;
    private boolean permanent;

    public boolean isConcurrent() {
        return false;
    }

    public boolean isCompanion() {
        return false;
    }

    public boolean isSingle() {
        return false;
    }

    public boolean isTrial() {
        return false;
    }

    public boolean isVolume() {
        return false;
    }

    /**
     * A subscription is a license with an expiration date that is not permanent.
     */
    public boolean isSubscription() {
        // A permanent license with a date is no subscription, and neither is any license without a
        // date.
        return expirationDate != null && !permanent;
    }

    /**
     * @return true for a subscription with at most the given days left
     */
    public boolean isExpiring(int days) {
        // Also true once a subscription has expired, since the days left reach zero and go below.
        return isSubscription() && getExpirationDays() <= days;
    }

    /**
     * @return the whole days from now to the expiration date, 0 without one
     */
    public int getExpirationDays() {
        if (expirationDate == null) {
            return 0;
        }
        // Integer division truncates toward zero. For example, 36 hours left gives 1, 12 hours
        // past gives 0, and 36 hours past gives -1.
        return (int) ((expirationDate.getTime() - System.currentTimeMillis()) / MILLIS_PER_DAY);
    }

    public boolean isBorrowed() {
        return borrowed;
    }

    public void setBorrowedLicense(boolean borrowed) {
        this.borrowed = borrowed;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getLicenseServer() {
        return licenseServer;
    }

    public void setLicenseServer(String licenseServer) {
        this.licenseServer = licenseServer;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public long getTrialPeriod() {
        return trialPeriod;
    }

    public void setTrialPeriod(long trialPeriod) {
        this.trialPeriod = trialPeriod;
    }
}
