package crypto;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * For platforms without PBKDF2: the key is the SHA-256 digest of the salt and the pass.
 */
public final class LegacyKey implements KeySource {
    private final Key key;

    public LegacyKey(String pass, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance(tag());
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest.digest(pass.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Key get() {
        return key;
    }

    @Override
    public String tag() {
        return "SHA-256";
    }
}
