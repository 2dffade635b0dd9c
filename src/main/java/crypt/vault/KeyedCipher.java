/*
 * Cipher contract whose withKey and withTag calls return a KeyedCipher for chaining.
 */
package crypt.vault;

public interface KeyedCipher {
    KeyedCipher withKey(String key, String tag);

    KeyedCipher withTag(String tag);

    String encrypt(String value, String tag);

    String getString(String key, String defValue);
}
