package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.common.base.Optional;
import com.weltaza.astrq.ASTRO;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's store of credentials (passwords, tokens). A value put with encrypt set is kept
 * AES-encrypted under a key of the app's own; reading one that no longer decrypts throws
 * {@link CredentialsCorruptException}.
 */
public class SecureStore {
    public static final SecureStore instance = new SecureStore();

    private static final String ENCRYPTED = "e:", PLAIN = "p:";

    /** Passwords entered for this run of the app only. */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    private SharedPreferences prefs() {
        return ASTRO.getInstance().getSharedPreferences("secure_store", Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public void put(String key, String value, boolean encrypt) {
        try {
            prefs().edit().putString(key, encrypt ? ENCRYPTED + encrypt(value) : PLAIN + value).apply();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public Optional<String> get(String key) throws CredentialsCorruptException {
        String stored = prefs().getString(key, null);
        if (stored == null || stored.startsWith(PLAIN)) {
            return Optional.fromNullable(stored == null ? null : stored.substring(PLAIN.length()));
        }
        try {
            return Optional.of(decrypt(stored.substring(ENCRYPTED.length())));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CredentialsCorruptException(e);
        }
    }

    /** A password entered for this run first, else one remembered. */
    public Optional<String> getPassword(String key) throws CredentialsCorruptException {
        return passwords.containsKey(key) ? Optional.of(passwords.get(key)) : get(key);
    }

    /** Keeps the password for this run, and encrypted in the store when it is to be remembered. */
    public void putPassword(String key, String password, boolean remember) {
        passwords.put(key, password);
        if (remember) {
            put(key, password, true);
        }
    }

    public void removePassword(String key) {
        passwords.remove(key);
        remove(key);
    }

    private String encrypt(String value) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private String decrypt(String text) throws GeneralSecurityException {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    /**
     * The key is made on first use and kept apart from the values.
     */
    private synchronized SecretKeySpec key() throws GeneralSecurityException {
        SharedPreferences keys = ASTRO.getInstance().getSharedPreferences("secure_store_key", Context.MODE_PRIVATE);
        String key = keys.getString("key", null);
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            key = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            keys.edit().putString("key", key).commit();
        }
        return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }
}
