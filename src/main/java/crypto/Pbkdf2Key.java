/*
 * Derives a 256-bit secret key from a password and salt with PBKDF2 (HMAC-SHA1, 1000 iterations).
 * The key is derived once, at construction, kept, and handed out by get(). tag() supplies the
 * algorithm name both for the SecretKeyFactory lookup and to callers. Any failure during
 * derivation is rethrown unchanged without being declared.
 */
package crypto;

import android.annotation.TargetApi;

import java.security.Key;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@TargetApi(10)
public final class Pbkdf2Key implements KeySource {
    public static final Companion Companion = new Companion(null);
    public final PBEKeySpec keySpec;
    public final SecretKey secretKey;

    public Pbkdf2Key(String pass, String salt) {
        try {
            Intrinsics.checkParameterIsNotNull(pass, "pass");
            Intrinsics.checkParameterIsNotNull(salt, "salt");
            char[] charArray = pass.toCharArray();
            Intrinsics.checkExpressionValueIsNotNull(charArray, "(this as java.lang.String).toCharArray()");
            byte[] bytes = salt.getBytes(kotlin.text.Charsets.UTF_8);
            Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
            // The salt is the UTF-8 bytes of the string; 1000 is the iteration count and 256 is
            // the key length in bits.
            this.keySpec = new PBEKeySpec(charArray, bytes, 1000, 256);
            this.secretKey = SecretKeyFactory.getInstance(tag()).generateSecret(this.keySpec);
        } catch (Throwable thrown) {
            // rethrow always throws, so this statement never completes normally; it lets the
            // constructor end here without assigning the final fields.
            throw rethrow(thrown);
        }
    }

    @Override
    public Key get() {
        SecretKey secretKey = this.secretKey;
        Intrinsics.checkExpressionValueIsNotNull(secretKey, "saltedKey");
        return secretKey;
    }

    @Override
    public String tag() {
        return "PBKDF2WithHmacSHA1";
    }

    // Rethrows checked exceptions from the key factory without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast erases to Throwable, so the original exception, checked or not,
        // escapes as it was.
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
