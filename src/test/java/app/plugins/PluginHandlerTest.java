/*
 * Tests PluginHandler, one class whose role is chosen by its constructor. The roles are
 * secure-storage key holder, key-event sender, motion-event tracker, task-listener map, parameter
 * printer and font-result dispatcher. Each test builds only the instance it needs. It casts the
 * public data and holder fields to the type that role uses. Tests run under Robolectric, so
 * Android classes and the main looper are available.
 */
package app.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.provider.FontsContractCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import keystore.DeviceKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PluginHandler's roles, each called from its caller's side. */
@RunWith(RobolectricTestRunner.class)
public class PluginHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void secureStorageKeepsItsKeyPairAndUnwrapsAnAesKey() throws Exception {
        // The device's keystore, installed before the app runs.
        for (String name : new String[] {"AndroidKeyStore", "AndroidKeyStoreBCWorkaround"}) {
            Security.removeProvider(name);
            Security.addProvider(new DeviceKeyStore(name));
        }
        KeyStore device = KeyStore.getInstance("AndroidKeyStore");
        device.load(null);
        String alias = "dev.talralia.touring_yuk.FlutterSecureStoragePluginKey";
        // Deleting the entry first makes the first constructor create the key pair instead of
        // finding one left by another test.
        device.deleteEntry(alias);
        // The default is set to German so that the check below sees any change the storage
        // constructor makes to the default locale.
        Locale.setDefault(Locale.GERMAN);

        PluginHandler storage = new PluginHandler(context);
        assertEquals(Locale.GERMAN, Locale.getDefault());
        Key first = device.getKey(alias, null);
        // A second instance must reuse the stored pair: the key under the alias stays equal to the
        // first one.
        new PluginHandler(context);
        assertEquals(first, device.getKey(alias, null));

        SecretKey aes = KeyGenerator.getInstance("AES").generateKey();
        // Wraps a fresh AES key with the pair's public key using RSA with PKCS#1 padding.
        // unwrapKey must return the same key bytes, so it decrypts with the private key under the
        // same alias.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.WRAP_MODE, device.getCertificate(alias).getPublicKey());
        assertArrayEquals(aes.getEncoded(), storage.unwrapKey(rsa.wrap(aes)).getEncoded());

        device.deleteEntry(alias);
        // With the entry deleted, unwrapKey fails at the key lookup, and its message names the
        // alias.
        Exception missing = assertThrows(Exception.class, () -> storage.unwrapKey(new byte[256]));
        assertEquals("No key found under alias: " + alias, missing.getMessage());
    }

    @Test
    public void keyEventsReachTheChannelAndTheDartReplyReachesTheCallback() {
        // sent records each message passed to the channel lambda, and handled records each boolean
        // given to the callback.
        List<Object> sent = new ArrayList<>();
        List<Boolean> handled = new ArrayList<>();
        // The lambda answers every message with handled=true, as a Dart reply would.
        PluginHandler keys = new PluginHandler(new C1.e_2(message -> {
            sent.add(message);
            return Map.of("handled", true);
        }));
        keys.a(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), handled::add);
        keys.a(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A), handled::add);
        // The first message is the ACTION_DOWN event, sent as a map holding the type, the keymap,
        // the key code and the typed character.
        Map<?, ?> down = (Map<?, ?>) sent.get(0);
        assertEquals("keydown", down.get("type"));
        assertEquals("android", down.get("keymap"));
        assertEquals(KeyEvent.KEYCODE_A, down.get("keyCode"));
        assertEquals("a", down.get("character"));
        assertEquals("keyup", ((Map<?, ?>) sent.get(1)).get("type"));
        // Both handled=true replies reach the callback as true, in send order.
        assertEquals(List.of(true, true), handled);

        // An ACTION_MULTIPLE event with repeat count 2 is never sent (sent stays at 2), and its
        // callback gets false.
        keys.a(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 2), handled::add);
        assertEquals(2, sent.size());
        assertEquals(List.of(true, true, false), handled);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void takeEventAtReturnsTheStoredEventAndDropsOlderOnes() {
        // The test casts data to a LongSparseArray of events keyed by event time in ms, and holder
        // to a PriorityQueue of those times.
        PluginHandler tracker = new PluginHandler(5);
        LongSparseArray<MotionEvent> events = (LongSparseArray<MotionEvent>) tracker.data;
        // Events at times 10, 20 and 30 are stored and queued.
        for (long time : new long[] {10, 20, 30}) {
            events.put(time, MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 0f, 0f, 0));
            ((PriorityQueue<Long>) tracker.holder).add(time);
        }
        // Asking for time 20 returns that event and drops the older event at 10, while the event
        // at 30 stays.
        assertEquals(20, tracker.takeEventAt(new t1.z_2(20)).getEventTime());
        assertNull(events.get(10));
        assertEquals(30, events.get(30).getEventTime());
        // No event was stored at time 25, so the lookup returns null.
        assertNull(tracker.takeEventAt(new t1.z_2(25)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void notifyListenersFailsTheFlaggedTaskSourcesAndOnCompleteRemovesOne() {
        // holder maps task sources to a flag, and notifyListeners fails only the sources flagged
        // true.
        PluginHandler pending = new PluginHandler(7);
        TaskCompletionSource<Object> waiting = new TaskCompletionSource<>();
        TaskCompletionSource<Object> other = new TaskCompletionSource<>();
        ((Map<Object, Boolean>) pending.holder).put(waiting, true);
        ((Map<Object, Boolean>) pending.holder).put(other, false);
        Status status = new Status(15, "timeout");
        // Example: status code 15 reaches waiting as an ApiException carrying 15, while other,
        // flagged false, stays incomplete.
        pending.notifyListeners(false, status);
        assertEquals(15, ((ApiException) waiting.getTask().getException()).getStatusCode());
        assertFalse(other.getTask().isComplete());

        // A second PluginHandler built over pending and other removes other from the map when its
        // completion arrives, and waiting stays in the map.
        new PluginHandler(7, pending, other).onComplete(null);
        assertFalse(((Map<?, ?>) pending.holder).containsKey(other));
        assertTrue(((Map<?, ?>) pending.holder).containsKey(waiting));
    }

    @Test
    public void toStringListsTheParamsUnderTheOwnersName() {
        // The StringBuilder is the owner, and its simple class name prefixes the output.
        PluginHandler params = new PluginHandler(new StringBuilder());
        params.addParam(3, "size");
        params.addParam(true, "on");
        // Params appear in the order they were added, joined by ", " inside braces.
        assertEquals("StringBuilder{size=3, on=true}", params.toString());
    }

    @Test
    public void fontResultsAreDeliveredOnTheHandlersThread() {
        List<Object> delivered = new ArrayList<>();
        FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                delivered.add(typeface);
            }

            @Override
            public void onTypefaceRequestFailed(int reason) {
                delivered.add(reason);
            }
        };
        // The Handler bound to the main looper decides which thread the callback runs on.
        PluginHandler fonts = new PluginHandler(callback, new Handler(Looper.getMainLooper()));
        fonts.dispatchResult(new y.e_2(Typeface.DEFAULT, 0));
        fonts.dispatchResult(new y.e_2(null, 3));
        // Nothing has arrived before the looper runs, so dispatchResult only posts the work.
        assertTrue(delivered.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Typeface.DEFAULT, delivered.get(0));
        // The result with a typeface went to onTypefaceRetrieved. The one without a typeface went
        // to onTypefaceRequestFailed with reason 3. Both arrived in dispatch order.
        assertEquals(List.of(Typeface.DEFAULT, 3), delivered);
    }
}
