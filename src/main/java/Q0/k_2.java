/*
 * Builds an ACTION_SEND intent, either for plain text or for files, and opens it in the system
 * share chooser from the held activity under request code 22643. Both public entry points end in
 * startChooser. startChooser adds the subject and attaches a broadcast PendingIntent, so the
 * picked app reaches SharePlusPendingIntent. Files are first turned into content URIs. The
 * activity is also the Context this object hands out as a PluginContext.
 */
package Q0;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import flutter.PluginContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import share.ShareProviderAuthority;

/** Starts the system share chooser for text, a URI or files; the result comes back as 22643. */
public final class k_2 implements PluginContext {
    public final Activity activity;

    public k_2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    public void f(String text, String subject) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startChooser(send, subject);
    }

    /** Files are shared as content URIs under ShareProviderAuthority's authority. */
    public void g(List<String> paths, List<String> mimeTypes, String text, String subject) {
        // ShareProviderAuthority is given this object as its PluginContext. The authority it
        // yields must match a FileProvider whose roots cover these paths, or getUriForFile throws
        // IllegalArgumentException.
        String authority = (String) new ShareProviderAuthority(this).value();
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(FileProvider.getUriForFile(activity, authority, new File(path)));
        }
        // One file goes as a single EXTRA_STREAM under ACTION_SEND. Zero or several files go as a
        // list under ACTION_SEND_MULTIPLE, so an empty path list still opens the chooser, with an
        // empty list.
        Intent send = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        if (uris.size() == 1) {
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // One MIME type for all files, or any type when they differ or none is given.
        HashSet<String> types = mimeTypes == null ? new HashSet<>() : new HashSet<>(mimeTypes);
        send.setType(types.size() == 1 ? types.iterator().next() : "*/*");
        if (text != null) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Without this grant the receiving app can't open the content URIs put in EXTRA_STREAM.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(send, subject);
    }

    private void startChooser(Intent send, String subject) {
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // The chooser reports the picked app to SharePlusPendingIntent before the result arrives.
        PendingIntent chosen = PendingIntent.getBroadcast(activity, 0, new Intent(activity, SharePlusPendingIntent.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Passing null as the chooser title leaves the title to the system.
        activity.startActivityForResult(Intent.createChooser(send, null, chosen.getIntentSender()), 22643);
    }
}
