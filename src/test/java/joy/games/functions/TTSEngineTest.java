/*
 * Tests TTSEngine against the TextToSpeech that MainActivity's onCreate creates through
 * TTSEngine.Init. A failed init, fired by hand through the shadow's init listener, shows a prompt
 * dialog. Every way out of that dialog drops the failed engine, so the next doReadText builds a
 * new one and speaks through it.
 */
package joy.games.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import pest.games.SaoLeiNew.MainActivity;

/** Reading aloud, and a speech engine that fails to start. */
@RunWith(RobolectricTestRunner.class)
public class TTSEngineTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog failInit(TextToSpeech tts) {
        // Fires the init listener with ERROR as the engine would, then returns the prompt
        // TTSEngine shows for it.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the button posts, such as the dismiss handling,
        // before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsWithQueueFlushAndStops() {
        TTSEngine.doInitTTS();
        // The engine is fetched after doInitTTS so the checks look at whatever instance it leaves
        // current.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        TTSEngine.doReadText("你好");
        assertEquals("你好", shadowOf(tts).getLastSpokenText());
        // QUEUE_FLUSH drops any text still queued, so a new read cuts off the previous one.
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
        TTSEngine.doStopReadText();
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void failedInitOffersDroppingTheEngine() {
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // A successful init must show no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(failInit(first), AlertDialog.BUTTON_NEUTRAL);
        TTSEngine.doReadText("again");
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(first, second);
        assertEquals("again", shadowOf(second).getLastSpokenText());
        // The first engine never spoke, proving the read went only to the new one.
        assertNull(shadowOf(first).getLastSpokenText());
    }

    @Test
    public void settingsOrBackingOutAlsoDropsTheFailedEngine() {
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Unlike the neutral button, the negative one also opens the speech settings.
        click(failInit(first), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("com.android.settings.TTS_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        TTSEngine.doReadText("after settings");
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(first, second);

        // Cancelling, as the back key does, drops the failed engine as well.
        failInit(second).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        TTSEngine.doReadText("after back");
        assertNotSame(second, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
