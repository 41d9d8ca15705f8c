/*
 * Gives code that asks for the device keystore by name real JDK RSA keys, held only in the static
 * PAIRS map, so a key lasts only as long as the test process, unlike the device keystore, which
 * keeps keys across app restarts.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device keystore, which Robolectric doesn't install. As the device does before
 * the app runs, its caller adds it under "AndroidKeyStore" and "AndroidKeyStoreBCWorkaround":
 * the KeyPairGenerator "RSA" makes a real RSA pair under the KeyGenParameterSpec's alias, kept for
 * the process across KeyStore instances; the KeyStore gives back its private key and a certificate
 * with its public key; the Cipher "RSA/ECB/PKCS1Padding" is the JDK's own RSA.
 */
public final class DeviceKeyStore extends Provider {
    static final Map<String, KeyPair> PAIRS = new ConcurrentHashMap<>();

    public DeviceKeyStore(String name) {
        super(name, "1.0", "Device keystore stand-in");
        offer("KeyStore", "AndroidKeyStore", Store::new);
        offer("KeyPairGenerator", "RSA", Generator::new);
        // The cipher is SunJCE's software RSA, with nothing hardware-backed behind it, unlike the
        // device keystore.
        offer("Cipher", "RSA/ECB/PKCS1Padding", () -> Security.getProvider("SunJCE").getService("Cipher", "RSA").newInstance(null));
    }

    private void offer(String type, String algorithm, Callable<Object> implementation) {
        putService(new Service(this, type, algorithm, getClass().getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                try {
                    return implementation.call();
                } catch (Exception e) {
                    throw new NoSuchAlgorithmException(e);
                }
            }
        });
    }

    static UnsupportedOperationException unused() {
        return new UnsupportedOperationException("not used by the app");
    }

    static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw unused();
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Only the spec's alias and key size are read later; its purposes and paddings are not
            // enforced, as the device keystore would enforce them.
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = rsa.generateKeyPair();
                PAIRS.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A certificate that only carries the pair's public key. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }

        @Override
        public byte[] getEncoded() {
            // Gives the bare public-key encoding, not the X.509 certificate encoding that the
            // device keystore returns.
            return key.getEncoded();
        }

        @Override
        public void verify(PublicKey publicKey) {
            throw unused();
        }

        @Override
        public void verify(PublicKey publicKey, String provider) {
            throw unused();
        }

        @Override
        public String toString() {
            return "KeyCertificate[" + key.getAlgorithm() + "]";
        }
    }

    static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = PAIRS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = PAIRS.get(alias);
            return pair == null ? null : new KeyCertificate(pair.getPublic());
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[] {certificate};
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return PAIRS.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return PAIRS.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            PAIRS.remove(alias);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // The device's store is always loaded.
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            throw unused();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw unused();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw unused();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw unused();
        }

        @Override
        public Enumeration<String> engineAliases() {
            throw unused();
        }

        @Override
        public int engineSize() {
            throw unused();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            throw unused();
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            throw unused();
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw unused();
        }
    }
}
