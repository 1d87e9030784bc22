/*
 * Stands in for VpnService.Builder on the JVM for tests that list it in their shadows config.
 * Address and route calls are accepted and ignored. Each allowed package is appended to a static
 * list. establish opens a new temporary file read-only and keeps that descriptor in a static
 * field, so the test can read both afterwards.
 */
package com.cydedor;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The device's part of VpnService.Builder, which the JVM cannot run: records the set-up, and establishes a file. */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    static final List<String> allowedApplications = new ArrayList<>();
    static ParcelFileDescriptor established;

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        allowedApplications.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // Each call replaces the kept descriptor with a new one on a fresh temporary file.
        established = ParcelFileDescriptor.open(File.createTempFile("vpn", null), ParcelFileDescriptor.MODE_READ_ONLY);
        return established;
    }
}
