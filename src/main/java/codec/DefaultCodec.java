package codec;

import android.util.Base64;

/**
 * Turns the vault's bytes into prefs text and back.
 */
public class DefaultCodec {
    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
