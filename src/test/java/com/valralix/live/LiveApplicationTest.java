/*
 * Checks what the manifest's application class has done by the time Robolectric starts it. It has
 * installed a crash handler as the default uncaught exception handler, created the log directory
 * and written a line naming that path to app.log. It has also set up a database config named
 * zhibo_db and kept the application context. The launcher activity must resolve to Main2Activity.
 */
package com.valralix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valralix.live.util.crash.AppCrashHandler;
import com.valralix.live.util.storage.StorageType;
import com.valralix.live.util.storage.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LiveApplicationTest {

    @Test
    public void startSetsUpCrashHandlerStorageLogAndDatabase() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LiveApplication);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppCrashHandler);
        File logDir = new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG));
        assertTrue(logDir.isDirectory());
        // Reads the whole log as UTF-8; the assertion message is the log itself, so a failure
        // shows what was written.
        String log = new String(Files.readAllBytes(new File(logDir, "app.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("I/demo:  demo log path=" + logDir.getPath() + "/"));
        assertEquals("zhibo_db", LiveApplication.getDaoConfig().getDbName());
        assertEquals(RuntimeEnvironment.getApplication(), LiveApplication.getContext());
        assertEquals("com.valralix.live.actvity.Main2Activity", RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valralix.live").getComponent().getClassName());
    }
}
