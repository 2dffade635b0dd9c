package crypt.vault;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import codec.DefaultCodec;
import crypto.KeySource;
import storage.LegacyStorage;

/**
 * SharedPreferences whose values are kept encrypted with AES under the key source's key. Each value
 * is stored as the codec's text of a random IV followed by the cipher text; the keys stay plain.
 */
public final class CryptoVault implements KeyedCipher {
    private static final int IV_LENGTH = 16;
    private final SharedPreferences prefs;
    private final DefaultCodec codec;
    private final SecretKeySpec key;

    public CryptoVault(Context context, String name, LegacyStorage storage, DefaultCodec codec, KeySource keySource) {
        this.prefs = storage.open(context, name);
        this.codec = codec;
        this.key = new SecretKeySpec(keySource.get().getEncoded(), "AES");
    }

    /** Stores value under key. */
    @Override
    public KeyedCipher withKey(String key, String value) {
        prefs.edit().putString(key, seal(value)).apply();
        return this;
    }

    /** Removes key. */
    @Override
    public KeyedCipher withTag(String key) {
        prefs.edit().remove(key).apply();
        return this;
    }

    /** The value under key, or def when there is none or it cannot be read. */
    @Override
    public String encrypt(String key, String def) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return def;
        }
        try {
            return open(stored);
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public String getString(String key, String def) {
        return encrypt(key, def);
    }

    private String seal(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return codec.encode(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String open(String stored) throws Exception {
        byte[] in = codec.decode(stored);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
