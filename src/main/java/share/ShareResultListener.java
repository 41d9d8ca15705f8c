/*
 * Claims only request code 22643, returning true; other codes return false so other listeners can
 * handle them. The reported value is SharePlusPendingIntent.result, not the returned Intent.
 */
package share;

import flutter.ActivityResultListener;

import C1.p_2;

import android.content.Intent;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reports the share result to the waiting callback once, when the share activity returns.
 */
public final class ShareResultListener implements ActivityResultListener {
    public p_2 resultCallback;
    public AtomicBoolean handled;

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 22643){
            String result = SharePlusPendingIntent.result;
            // compareAndSet lets only the first result through. Clearing the callback afterwards
            // drops the reference once it has been used.
            if (handled.compareAndSet(false, true)) {
                if (resultCallback != null) {
                    resultCallback.c(result);
                    resultCallback = null;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
