/*
 * Tests compat.ReceiverRegistration's receiver registration and service start against
 * Robolectric's shadow application, and HexByteFormatter's byte encoding. The shared receiver
 * records each delivered action in received. A test can then prove delivery after idling the main
 * looper.
 */
package compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import app.recording.HexByteFormatter;

import dev.talralia.touring_yuk.RecordingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The library calls: compat.ReceiverRegistration and HexByteFormatter, from their callers' side. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverRegistrationTest {
    /**
     * The permission that registration attaches to receivers registered as not exported, when the
     * app holds it.
     */
    private static final String DYNAMIC = "dev.talralia.touring_yuk.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction());
        }
    };

    @Test
    public void aNotExportedReceiverIsGuardedByTheGrantedDynamicPermission() {
        // The permission is granted first, so registration succeeds and attaches it to the
        // receiver.
        shadowOf(app).grantPermissions(DYNAMIC);
        ReceiverRegistration.registerReceiverCompat(app, receiver, new IntentFilter("ping"), null, null, Context.RECEIVER_NOT_EXPORTED);
        // The shadow keeps every registration, and this one is picked out by receiver identity.
        ShadowApplication.Wrapper registered = shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver == receiver).findFirst().get();
        assertEquals(DYNAMIC, registered.broadcastPermission);

        // After the permission is denied, the same call throws, and its message names the
        // permission to declare in the manifest.
        shadowOf(app).denyPermissions(DYNAMIC);
        RuntimeException denied = assertThrows(RuntimeException.class, () -> ReceiverRegistration.registerReceiverCompat(
                app, receiver, new IntentFilter("ping"), null, null, Context.RECEIVER_NOT_EXPORTED));
        assertEquals("Permission " + DYNAMIC + " is required by your application to receive broadcasts, please add it to your manifest",
                denied.getMessage());
    }

    @Test
    public void aReceiverWithAPermissionGetsBroadcastsSentWithIt() {
        // An exported receiver keeps the caller's own permission and the RECEIVER_EXPORTED flag
        // exactly as given.
        ReceiverRegistration.registerReceiverCompat(app, receiver, new IntentFilter("ping"), "dev.example.SEND", null, Context.RECEIVER_EXPORTED);
        assertEquals(List.of(Context.RECEIVER_EXPORTED), shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver == receiver).map(wrapper -> wrapper.flags).toList());
        // The broadcast is sent with the same permission and reaches received only after the main
        // looper runs.
        app.sendBroadcast(new Intent("ping"), "dev.example.SEND");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ping"), received);
    }

    @Test
    public void startForegroundServiceCompatStartsTheService() {
        // The service counts as started once the shadow application records an intent naming
        // RecordingService.
        ReceiverRegistration.startForegroundServiceCompat(app, new Intent(app, RecordingService.class));
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void hexByteFormatterGivesTwoLowercaseDigits() {
        // Each byte becomes two lowercase hex digits. -1 is 0xff as an unsigned byte, giving "ff",
        // and 10 is zero-padded to "0a".
        assertEquals("ff", new HexByteFormatter().encode((byte) -1));
        assertEquals("0a", new HexByteFormatter().encode((byte) 10));
    }
}
