package com.galvitec.quyicun;

import android.os.Environment;
import android.os.Looper;

import com.entity.PathConsts;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend replacement (stubs/backend) on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        PathConsts.setHost(server.url());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until the condition holds (network answers arrive on worker threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
