package dev.talralia.touring_yuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The share plug-in through MainActivity's share channel, the Dart side's part played here. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    /**
     * Each call gets its own Reply, so its answers stay separate from other calls' answers.
     */
    private Reply share(String method, Object arguments) {
        Reply answers = new Reply();
        activity.invokeMethod(MainActivity.SHARE_CHANNEL, method, arguments, answers);
        return answers;
    }

    @Test
    public void sharedTextAnswersOnceWithTheChosenApp() throws Exception {
        Reply answers = share("share", Map.of("text", "Ayo touring!", "subject", "Rute"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 22643 is the request code k_2 passes with the chooser.
        assertEquals(22643, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Ayo touring!", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Rute", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // The system reports the picked app to the chooser's callback, then the activity result.
        IntentSender callback = started.intent.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER, IntentSender.class);
        // The component's package name is the value SharePlusPendingIntent keeps.
        callback.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.chat", "com.chat.Send")), null, null);
        // Idling delivers the broadcast to SharePlusPendingIntent before the activity result
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // A second result for the same request must not answer the call again.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The answer is the package name the callback stored, and the call was answered only once.
        assertEquals("com.chat", answers.value);
        assertEquals(1, answers.answers);
    }

    @Test
    public void sharedFilesGoAsContentUrisWithReadPermission() throws Exception {
        // A one-byte file in the cache dir, which FileProvider is expected to map under the
        // authority checked below.
        File photo = new File(activity.getCacheDir(), "rute.png");
        Files.write(photo.toPath(), new byte[] {1});
        share("shareFiles", Map.of("paths", List.of(photo.getPath()), "mimeTypes", List.of("image/png")));
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        assertEquals("dev.talralia.touring_yuk.flutter.share_provider", uri.getAuthority());
        // A single MIME type is passed through as the intent's type.
        assertEquals("image/png", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theRulesOfPendingFailedAndUnknownCalls() {
        // Arguments that aren't a map are refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> share("share", "text"));
        Reply first = share("share", Map.of("text", "satu"));
        // A second share while the first is still pending answers the first with the unavailable
        // value and leaves the second unanswered.
        Reply second = share("shareUri", Map.of("uri", "https://touring.example/rute/1"));
        assertEquals("dev.fluttercommunity.plus/share/unavailable", first.value);
        assertEquals(0, second.answers);

        // A "share" call without text answers with the "Share failed" error code.
        assertEquals("Share failed", share("share", Map.of("subject", "tanpa teks")).code);
        // A method the handler doesn't know gets a not-implemented reply.
        assertTrue(share("shareContact", Map.of()).notImplemented);
    }
}
