// Stand-in for Qt's native side: the C++ code behind the JNI methods of GetPermission and
// DfuProgressListener. Registered as Robolectric shadows in robolectric.properties, it records each
// call (name and arguments, in order) in CALLS, where the start and the tests read it, and prints it.
package org.qtproject.vega_mobile_iot_configurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class QtNativeSide {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            call.append(' ').append(arg);
        }
        CALLS.add(call.toString());
        System.out.println("native: " + call);
    }

    @Implements(GetPermission.class)
    public static class Permission {
        @Implementation
        protected void notifyLocationPermission(boolean isGranted) {
            record("notifyLocationPermission", isGranted);
        }

        @Implementation
        protected void notifyCameraPermission(boolean isGranted) {
            record("notifyCameraPermission", isGranted);
        }

        @Implementation
        protected void notifyFilesystemPermission(boolean isGranted) {
            record("notifyFilesystemPermission", isGranted);
        }
    }

    @Implements(DfuProgressListener.class)
    public static class Dfu {
        @Implementation
        protected void updateProgressNotify(int progress) {
            record("updateProgressNotify", progress);
        }

        @Implementation
        protected void firmwareCompletedNotify(String deviceAddress) {
            record("firmwareCompletedNotify", deviceAddress);
        }

        @Implementation
        protected void firmwareAbortedNotify(String deviceAddress) {
            record("firmwareAbortedNotify", deviceAddress);
        }

        @Implementation
        protected void firmwareErrorNotify(String deviceAddress, String error, int errorCode) {
            record("firmwareErrorNotify", deviceAddress, error, errorCode);
        }
    }
}
