package com.elteren.common.core.lde;

/**
 * Device position handed to the LDE with its init parameters.
 */
public class GeoLocation {

    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
