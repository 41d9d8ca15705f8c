/*
 * One class serves many unrelated roles. Each constructor sets kind and gives data and holder a
 * meaning for that kind, and each method casts those two fields to the types its role expects, so
 * calling a method on an instance built for another kind ends in a ClassCastException. The Context
 * constructor makes an RSA key pair in the Android keystore under a per-package alias, and
 * unwrapKey later uses it to recover an AES key. Other roles forward key events as maps, dispatch
 * share calls, post font results to a handler, match motion events to timestamps, fail pending
 * task sources and collect name=value pairs.
 */
package app.plugins;

import C1.d_2;
import C1.e_2;
import C1.f_2;
import C1.p_2;

import D1.m_2;

import I1.k_2;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.LongSparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.provider.FontsContractCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

import o2.i_2;

import share.ShareResultListener;

import t1.u_2;
import t1.z_2;

/**
 * kind is fixed at construction and only toString reads it; the other methods trust the field
 * types instead.
 */
public class PluginHandler implements m_2, u_2, OnCompleteListener {
    public static PluginHandler instance;

    public final int kind;
    public Object data;
    public Object holder;

    public PluginHandler(Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        this.kind = 1;
        this.holder = context;
        String storageKeyAlias = getStorageKeyAlias();
        // The alias must be stored before buildKeySpec runs, because buildKeySpec reads it back
        // from data.
        this.data = storageKeyAlias;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore has to be loaded, with a null parameter, before getKey can query
        // it.
        keyStore.load(null);
        // If a key already exists under the alias it is reused, so the pair is generated only once
        // per package.
        if (keyStore.getKey(storageKeyAlias, null) != null) {
            return;
        }
        // The current default is saved so the finally block can restore it even when key
        // generation throws.
        Locale locale = Locale.getDefault();
        try {
            setLocale(Locale.ENGLISH);
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The certificate is valid from now until 25 years from now.
            end.add(Calendar.YEAR, 25);
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            keyPairGenerator.initialize(buildKeySpec(start, end));
            // The generated pair is kept by the keystore under the alias; the returned object is
            // not needed.
            keyPairGenerator.generateKeyPair();
        } finally {
            setLocale(locale);
        }
    }

    /**
     * flags is ignored; only holder and data are kept.
     */
    public PluginHandler(d1.m_2 holder, u0.h_2 data, int flags) {
        this.kind = 8;
        this.holder = holder;
        this.data = data;
    }

    public PluginHandler(int kind, Object holder, Object data) {
        this.kind = kind;
        this.holder = holder;
        this.data = data;
    }

    public PluginHandler(FontsContractCompat.FontRequestCallback callback, Handler handler) {
        this.kind = 12;
        this.data = callback;
        this.holder = handler;
    }

    public PluginHandler(e_2 channel) {
        this.kind = 4;
        this.data = channel;
        this.holder = new i_2();
    }

    public PluginHandler(Q0.k_2 share, ShareResultListener manager) {
        this.kind = 2;
        this.data = share;
        this.holder = manager;
    }

    /**
     * extra is ignored.
     */
    public PluginHandler(String holder, D0.f_2 data, l0.g_2 extra) {
        this.kind = 3;
        this.holder = holder;
        this.data = data;
    }

    public PluginHandler(Object owner) {
        this.kind = 10;
        this.holder = owner;
        this.data = new ArrayList();
    }

    /**
     * Only kinds 5, 7 and 11 get containers here; any other kind leaves data and holder null.
     */
    public PluginHandler(final int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                this.data = new LongSparseArray();
                this.holder = new PriorityQueue();
                return;
            case 7:
                // Both maps are wrapped as synchronized, and notifyListeners locks each one while
                // copying it. Weak keys drop out once nothing else refers to them.
                this.data = Collections.synchronizedMap(new WeakHashMap());
                this.holder = Collections.synchronizedMap(new WeakHashMap());
                return;
            case 11:
                this.data = new SparseIntArray();
                this.holder = s0.d_2.d;
                return;
            default:
                return;
        }
    }

    @Override
    public void a(KeyEvent keyEvent, k_2 callback) {
        String action;
        // Only ACTION_DOWN and ACTION_UP are forwarded. Any other action is answered as not handled
        // and never reaches the channel.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN && keyEvent.getAction() != KeyEvent.ACTION_UP) {
            callback.a(false);
            return;
        }
        // The translated character is sent as the "character" entry further down.
        Character character = ((i_2) this.holder).a(keyEvent.getUnicodeChar());
        boolean keyDown = keyEvent.getAction() == KeyEvent.ACTION_DOWN;
        d_2 handledReply = new d_2(8, callback);
        e_2 channel = (e_2) this.data;
        HashMap hashMap = new HashMap();
        if (keyDown) {
            action = "keydown";
        } else {
            action = "keyup";
        }
        hashMap.put("type", action);
        hashMap.put("keymap", "android");
        hashMap.put("flags", Integer.valueOf(keyEvent.getFlags()));
        // plainCodePoint ignores modifier keys, while codePoint uses the event's meta state. With
        // Shift held on the A key these are 97 and 65.
        hashMap.put("plainCodePoint", Integer.valueOf(keyEvent.getUnicodeChar(0)));
        hashMap.put("codePoint", Integer.valueOf(keyEvent.getUnicodeChar()));
        hashMap.put("keyCode", Integer.valueOf(keyEvent.getKeyCode()));
        hashMap.put("scanCode", Integer.valueOf(keyEvent.getScanCode()));
        hashMap.put("metaState", Integer.valueOf(keyEvent.getMetaState()));
        hashMap.put("character", character.toString());
        hashMap.put("source", Integer.valueOf(keyEvent.getSource()));
        hashMap.put("deviceId", Integer.valueOf(keyEvent.getDeviceId()));
        hashMap.put("repeatCount", Integer.valueOf(keyEvent.getRepeatCount()));
        // The callback is not answered here; it is passed on inside the two reply wrappers and
        // answered when the reply arrives.
        channel.a.i(hashMap, new d_2(0, handledReply));
    }

    /**
     * holder is another PluginHandler whose holder map is the one notifyListeners fails. Removing
     * this source once its task completes keeps it out of later notifications.
     */
    @Override
    public void onComplete(Task completed) {
        ((Map) ((PluginHandler) this.holder).holder).remove((TaskCompletionSource) this.data);
    }

    /**
     * Each pair is stored as one string, so addParam(3, "size") adds "size=3" for toString to
     * join.
     */
    public void addParam(Object value, String name) {
        ((ArrayList) this.data).add(name + "=" + value);
    }

    public String getStorageKeyAlias() {
        // The package name makes the alias differ between apps sharing the keystore.
        return ((Context) this.holder).getPackageName() + ".FlutterSecureStoragePluginKey";
    }

    public AlgorithmParameterSpec getKeyParameterSpec() {
        // Returning null lets unwrapKey initialise the cipher with no explicit parameters.
        return null;
    }

    public Cipher getRsaCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        // The transformation has to match the ECB mode and PKCS1Padding that buildKeySpec allows
        // for the key.
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
    }

    public KeyGenParameterSpec buildKeySpec(Calendar start, Calendar end) {
        String alias = (String) this.data;
        // The subject is CN= followed by the alias, and the serial number is always 1.
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setCertificateSubject(new X500Principal(Intrinsics.stringPlus("CN=", alias))).setDigests("SHA-256").setBlockModes("ECB").setEncryptionPaddings("PKCS1Padding").setCertificateSerialNumber(BigInteger.ONE).setCertificateNotBefore(start.getTime()).setCertificateNotAfter(end.getTime()).build();
    }

    /**
     * RESULT_OK posts the success path with the payload, and any other code posts the failure with
     * that code. Both run on the handler's thread, not the caller's.
     */
    public void dispatchResult(y.e_2 result) {
        int code = result.b;
        Handler handler = (Handler) this.holder;
        FontsContractCompat.FontRequestCallback callback = (FontsContractCompat.FontRequestCallback) this.data;
        if (code == FontsContractCompat.FontRequestCallback.RESULT_OK) {
            handler.post(new P0.g_2(callback, result.a, 10, false));
        } else {
            handler.post(new G.b_2(code, callback));
        }
    }

    public MotionEvent takeEventAt(z_2 event) {
        PriorityQueue priorityQueue = (PriorityQueue) this.holder;
        LongSparseArray longSparseArray = (LongSparseArray) this.data;
        long time = event.a;
        // Timestamps older than the requested one are discarded along with their events. With a
        // queue of 10, 20 and 30 and a request for 20, entry 10 is dropped, 20 is polled and its
        // event returned, and 30 stays.
        while (!priorityQueue.isEmpty() && ((Long) priorityQueue.peek()).longValue() < time) {
            longSparseArray.remove(((Long) priorityQueue.poll()).longValue());
        }
        if (!priorityQueue.isEmpty() && ((Long) priorityQueue.peek()).longValue() == time) {
            priorityQueue.poll();
        }
        // If no event was stored for this time, get returns null and the caller receives null.
        MotionEvent motionEvent = (MotionEvent) longSparseArray.get(time);
        longSparseArray.remove(time);
        return motionEvent;
    }

    public void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Context context = (Context) this.holder;
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // The context returned here is not used.
        context.createConfigurationContext(configuration);
    }

    public Key unwrapKey(byte[] wrappedKey) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String alias = (String) this.data;
        // The key pair is the one created by the Context constructor under the same alias.
        Key key = keyStore.getKey(alias, null);
        if (key != null) {
            if (key instanceof PrivateKey) {
                PrivateKey privateKey = (PrivateKey) key;
                Cipher rsaCipher = getRsaCipher();
                // The bytes come back as an AES secret key.
                rsaCipher.init(Cipher.UNWRAP_MODE, privateKey, getKeyParameterSpec());
                // The unwrapped bytes are returned as an AES secret key.
                return rsaCipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
            }
            throw new Exception("Not an instance of a PrivateKey");
        }
        // A missing alias and a key that is not private raise two separate exceptions, so callers
        // can tell them apart by message.
        throw new Exception(Intrinsics.stringPlus("No key found under alias: ", alias));
    }

    @Override
    public void l(f_2 call, p_2 result) {
        // Arguments that are not a Map are rejected before any share state is touched.
        if (!(call.h instanceof Map)) {
            throw new IllegalArgumentException("Map arguments expected");
        }
        ShareResultListener manager = (ShareResultListener) this.holder;
        AtomicBoolean handled = manager.handled;
        // If the previous share was already marked handled, only the new callback is stored.
        // Otherwise a still-pending earlier callback is first passed the share-unavailable string,
        // then replaced.
        if (handled.compareAndSet(true, false)) {
            SharePlusPendingIntent.result = "";
            handled.set(false);
            manager.resultCallback = result;
        } else {
            p_2 previous = manager.resultCallback;
            if (previous != null) {
                previous.c("dev.fluttercommunity.plus/share/unavailable");
            }
            SharePlusPendingIntent.result = "";
            handled.set(false);
            manager.resultCallback = result;
        }
        Q0.k_2 share = (Q0.k_2) this.data;
        try {
            String method = call.g;
            // A null method name and any name not listed below both go to result.b().
            if (method == null) {
                result.b();
                return;
            }
            switch (method) {
                case "share":
                    // A missing "text" makes requireNonNull throw, and the catch block then
                    // reports "Share failed" with that message.
                    share.f((String) Objects.requireNonNull(call.k("text"), "null cannot be cast to non-null type kotlin.String"), (String) call.k("subject"));
                    return;
                case "shareUri":
                    share.f((String) Objects.requireNonNull(call.k("uri"), "null cannot be cast to non-null type kotlin.String"), null);
                    return;
                case "shareFiles":
                    share.g((List) Objects.requireNonNull(call.k("paths")), (List) call.k("mimeTypes"), (String) call.k("text"), (String) call.k("subject"));
                    return;
                default:
                    result.b();
                    return;
            }
        } catch (Throwable th) {
            // Marking the request handled and clearing the callback means the next call takes the
            // first branch and does not answer this failed result a second time.
            handled.set(true);
            manager.resultCallback = null;
            result.a("Share failed", th.getMessage(), th);
        }
    }

    public void notifyListeners(boolean all, Status status) {
        HashMap hashMap;
        // Each map is copied under its own lock, and the loops run on the copies, so no lock is
        // held while listeners are called.
        synchronized ((Map) this.data) {
            hashMap = new HashMap((Map) this.data);
        }
        HashMap hashMap2;
        synchronized ((Map) this.holder) {
            hashMap2 = new HashMap((Map) this.holder);
        }
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            // With all set, every entry is processed; otherwise only entries whose value is true.
            if (all || (Boolean) entry.getValue()) {
                // The keys of this map never have the listener type expected here, so this always fails.
                entry.getKey().getClass();
                throw new ClassCastException();
            }
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) hashMap2.entrySet()) {
            // trySetException leaves any source whose task has already completed unchanged.
            if (all || (Boolean) entry2.getValue()) {
                ((TaskCompletionSource) entry2.getKey()).trySetException(new ApiException(status));
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 10:
                // 100 is only the starting capacity; longer output still fits.
                StringBuilder sb = new StringBuilder(100);
                // With holder class Foo and pairs "a=1" and "b=2" the result is "Foo{a=1, b=2}".
                sb.append(this.holder.getClass().getSimpleName()).append('{');
                int size = ((ArrayList) this.data).size();
                for (int i = 0; i < size; i++) {
                    sb.append((String) ((ArrayList) this.data).get(i));
                    if (i < size - 1) {
                        sb.append(", ");
                    }
                }
                sb.append('}');
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
