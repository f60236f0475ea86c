// Stand-in for the Facebook Audience Network ad SDK (an ad service, not rebuilt): only what the app calls.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {

    private static final List<String> testDevices = new ArrayList<>();

    /** Keeps the device id as a test device; no ad is ever served here. */
    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
