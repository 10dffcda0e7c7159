package com.galvitec.quyicun;

import android.os.Environment;
import android.os.Looper;

import com.entity.PathConsts;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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
            // Port 0 lets the system pick a free port; url() carries it.
            server = BackendServer.start(0);
        }
        // Reset for every test, because some tests point the host at loopback port 1.
        PathConsts.setHost(server.url());
        // Marks external storage as mounted so the app's cache and download files can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until the condition holds (network answers arrive on worker threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Posted callbacks run only when the looper is idled; the sleep lets worker threads
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Leaves in dir the cache_ file of a run that fetched the whole part at url but was stopped before
     * its rename. Asked for the bytes past its end, the backend sends the whole part again (200), which
     * must not be appended. Returns the part.
     */
    protected static byte[] leftOverCacheFile(String url, File dir, String name) throws Exception {
        byte[] whole = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        dir.mkdirs();
        Files.write(new File(dir, "cache_" + name).toPath(), whole);
        return whole;
    }
}
