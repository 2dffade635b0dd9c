/*
 * Lazily builds one KeyedCipher with CryptoVaultFactory.create on the first call and caches it in
 * a static field; later calls return it and ignore their context.
 */
package app.common;

import android.content.Context;

import crypt.vault.CryptoVaultFactory;
import crypt.vault.KeyedCipher;

import kotlin.jvm.internal.Intrinsics;

public final class SecurePrefs {
    public static KeyedCipher encryptedPrefs;

    public static final SecurePrefs instance = new SecurePrefs();

    public final KeyedCipher getEncryptedPrefs(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (encryptedPrefs == null) {
            // The store name and other arguments are fixed, so every caller shares the same store.
            encryptedPrefs = CryptoVaultFactory.create(context, "secured_prefs", "PREFS_PASSWORD_PLACEHOLDER", "PREFS_SALT_PLACEHOLDER", 16);
        }
        KeyedCipher keyedCipher = encryptedPrefs;
        Intrinsics.checkNotNull(keyedCipher);
        return keyedCipher;
    }
}
