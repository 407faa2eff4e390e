// Stand-in for the ad SDK's campaign, which no registry serves: the fields the app shows.
package com.mobvista.msdk.out;

import java.io.Serializable;

public class Campaign implements Serializable {
    private final String appName;
    private final String iconUrl;
    private final double rating;

    public Campaign(String appName, String iconUrl, double rating) {
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.rating = rating;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public double getRating() {
        return rating;
    }
}
