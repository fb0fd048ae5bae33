/*
 * Checks that the manifest's launch intent resolves to MainActivity and that starting it attaches
 * its window, creates a speech engine bound to the activity itself, and registers the shared
 * functions receiver for package installs with the package data scheme.
 */
package pest.games.SaoLeiNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTextToSpeech;

import joy.games.functions.functions;

/** The launcher starts and binds the helpers to itself. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsAndBindsHelpers() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Building from the launch intent checks the manifest's launcher entry, not just that the
        // class can start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch)
                .setup().get();

        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(activity.getWindow().getDecorView().isAttachedToWindow());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        // The engine's context must be the activity, not the application.
        assertEquals(activity, shadowOf(tts).getContext());
        boolean registered = false;
        // Any one registration matching the same receiver instance, action and scheme is enough to
        // pass.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            registered |= w.getBroadcastReceiver() == functions.getInstance()
                    && w.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED)
                    && w.getIntentFilter().hasDataScheme("package");
        }
        assertTrue(registered);
    }
}
