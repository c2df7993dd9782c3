package org.qtproject.vega_mobile_iot_configurator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity launched as the start launches it, over a fresh storage folder, with no native calls yet. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    protected MainActivity activity;

    @Before
    public void launch() throws Exception {
        QtNativeSide.CALLS.clear();
        activity = Start.launch(storage.getRoot());
    }
}
