/*
 * Builds a KeyedCipher as a CryptoVault whose storage and key scheme depend on numericSdk, always
 * with a fresh DefaultCodec. create is static, so callers do not need the INSTANCE singleton.
 */
package crypt.vault;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class CryptoVaultFactory {
    public static final CryptoVaultFactory INSTANCE = new CryptoVaultFactory();

    public static final KeyedCipher create(Context context, String name, String pass, String salt, int numericSdk) {
        CryptoVault legacy;
        // Any null argument throws before anything is built.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(pass, "pass");
        Intrinsics.checkParameterIsNotNull(salt, "salt");
        // There are three bands: below 10 uses LegacyStorage with LegacyKey, 10 to 18 uses
        // LegacyStorage with Pbkdf2Key, and 19 or more uses CurrentStorage with Pbkdf2Key. For
        // example, 15 gives LegacyStorage plus Pbkdf2Key.
        if (numericSdk < 10) {
            storage.LegacyStorage legacyStorage = new storage.LegacyStorage();
            codec.DefaultCodec defaultCodec = new codec.DefaultCodec();
            crypto.LegacyKey legacyKey = new crypto.LegacyKey(pass, salt);
            legacy = new CryptoVault(context, name, legacyStorage, defaultCodec, legacyKey);
        } else if (numericSdk < 19) {
            storage.LegacyStorage legacyStorage2 = new storage.LegacyStorage();
            codec.DefaultCodec defaultCodec2 = new codec.DefaultCodec();
            crypto.Pbkdf2Key pbkdf2Key = new crypto.Pbkdf2Key(pass, salt);
            legacy = new CryptoVault(context, name, legacyStorage2, defaultCodec2, pbkdf2Key);
        } else {
            storage.CurrentStorage currentStorage = new storage.CurrentStorage();
            codec.DefaultCodec defaultCodec3 = new codec.DefaultCodec();
            crypto.Pbkdf2Key pbkdf2Key2 = new crypto.Pbkdf2Key(pass, salt);
            legacy = new CryptoVault(context, name, currentStorage, defaultCodec3, pbkdf2Key2);
        }
        return legacy;
    }
}
