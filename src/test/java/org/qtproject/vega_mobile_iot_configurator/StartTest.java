package org.qtproject.vega_mobile_iot_configurator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void launcherActivityBuildsThePermissionHelper() throws Exception {
        QtNativeSide.CALLS.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Start.launch(storage.getRoot());

        activity.requestFileSystemWritePermissionFromNative();

        assertEquals(List.of("notifyFilesystemPermission true"), QtNativeSide.CALLS);
    }
}
