/*
 * Checks that an install broadcast reaching the receiver MainActivity registered shows the speech
 * prompt only when delivered with the activity as its context. It also checks that the prompt's
 * neutral button then opens the speech settings.
 */
package pest.games.SaoLeiNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A package install prompts for the speech settings. */
@RunWith(RobolectricTestRunner.class)
public class PackageAddedTest {
    @Test
    public void packageAddedThroughTheActivityPromptsForTtsSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The package: URI matches the filter's data scheme, so the lookup below finds the
        // activity's registration.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tts"));
        List<BroadcastReceiver> receivers = shadowOf(activity.getApplication())
                .getReceiversForIntent(added);
        assertFalse(receivers.isEmpty());

        // A device hands a receiver registered on the activity that activity as its context.
        for (BroadcastReceiver receiver : receivers) {
            // The application context goes first to show that onReceive ignores it: no dialog
            // appears.
            receiver.onReceive(activity.getApplicationContext(), added);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (BroadcastReceiver receiver : receivers) {
            receiver.onReceive(activity, added);
        }

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        // Here the neutral button leads to the settings, whereas in TTSEngine's failed-init prompt
        // it only drops the engine.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.android.settings.TTS_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
