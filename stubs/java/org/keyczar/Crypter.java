// Stands in for Keyczar's org.keyczar.Crypter (Keyczar is not served by any registry).
// AES-128-CBC with a random IV, authenticated with HMAC-SHA256 (JDK javax.crypto). Ciphertext is
// web-safe base64 of: format byte 0 | 4-byte key hash | IV | AES ciphertext | HMAC of all before it.
// The key hash picks the key version that decrypts; a ciphertext from another key set finds no key.
package org.keyczar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypter {
    private static final byte FORMAT_VERSION = 0;
    private static final int HEADER_SIZE = 5;
    private static final int IV_SIZE = 16;
    /**
     * Keyczar's own AES ciphertexts end in a 20-byte HMAC-SHA1 tag, so they fail this stub's
     * 32-byte HMAC-SHA256 check, and ciphertexts made here do not decrypt in Keyczar.
     */
    private static final int MAC_SIZE = 32;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<Integer, Key> keysByHash = new HashMap<>();
    private Key primary;

    /** Loads every version of the key set; the PRIMARY one encrypts. */
    public Crypter(KeyczarReader reader) throws KeyczarException {
        try {
            JsonObject meta = JsonParser.parseString(reader.getMetadata()).getAsJsonObject();
            if (!"DECRYPT_AND_ENCRYPT".equals(meta.get("purpose").getAsString())
                    || !"AES".equals(meta.get("type").getAsString())) {
                throw new KeyczarException("Key set is not an AES encryption key set");
            }
            for (JsonElement element : meta.getAsJsonArray("versions")) {
                JsonObject version = element.getAsJsonObject();
                Key key = new Key(JsonParser.parseString(reader.getKey(version.get("versionNumber").getAsInt())).getAsJsonObject());
                keysByHash.put(key.hash, key);
                if ("PRIMARY".equals(version.get("status").getAsString())) {
                    primary = key;
                }
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            throw new KeyczarException("Malformed key set", e);
        }
    }

    public String encrypt(String plaintext) throws KeyczarException {
        if (primary == null) {
            throw new KeyczarException("No primary key");
        }
        try {
            byte[] iv = new byte[IV_SIZE];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, primary.aesKey, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));

            ByteBuffer out = ByteBuffer.allocate(HEADER_SIZE + IV_SIZE + body.length + MAC_SIZE);
            out.put(FORMAT_VERSION).putInt(primary.hash).put(iv).put(body);
            out.put(primary.mac(out.array(), out.position()));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out.array());
        } catch (GeneralSecurityException e) {
            throw new KeyczarException("Encryption failed", e);
        }
    }

    public String decrypt(String ciphertext) throws KeyczarException {
        byte[] data;
        try {
            data = Base64.getUrlDecoder().decode(ciphertext);
        } catch (IllegalArgumentException e) {
            throw new KeyczarException("Ciphertext is not web-safe base64", e);
        }
        if (data.length < HEADER_SIZE + IV_SIZE + MAC_SIZE || data[0] != FORMAT_VERSION) {
            throw new KeyczarException("Bad ciphertext header");
        }
        Key key = keysByHash.get(ByteBuffer.wrap(data, 1, 4).getInt());
        if (key == null) {
            throw new KeyczarException("No key in the key set matches the ciphertext");
        }
        int macStart = data.length - MAC_SIZE;
        try {
            if (!MessageDigest.isEqual(key.mac(data, macStart), Arrays.copyOfRange(data, macStart, data.length))) {
                throw new KeyczarException("Invalid ciphertext signature");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key.aesKey, new IvParameterSpec(data, HEADER_SIZE, IV_SIZE));
            byte[] plain = cipher.doFinal(data, HEADER_SIZE + IV_SIZE, macStart - HEADER_SIZE - IV_SIZE);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new KeyczarException("Decryption failed", e);
        }
    }

    /** One key version: {"aesKeyString": .., "hmacKey": {"hmacKeyString": ..}}, both web-safe base64. */
    private static class Key {
        final SecretKeySpec aesKey;
        final SecretKeySpec hmacKey;
        final int hash;

        Key(JsonObject json) throws GeneralSecurityException {
            byte[] aes = Base64.getUrlDecoder().decode(json.get("aesKeyString").getAsString());
            byte[] hmac = Base64.getUrlDecoder().decode(json.getAsJsonObject("hmacKey").get("hmacKeyString").getAsString());
            aesKey = new SecretKeySpec(aes, "AES");
            hmacKey = new SecretKeySpec(hmac, "HmacSHA256");
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(ByteBuffer.allocate(4).putInt(aes.length).array());
            sha1.update(aes);
            sha1.update(ByteBuffer.allocate(4).putInt(hmac.length).array());
            sha1.update(hmac);
            hash = ByteBuffer.wrap(sha1.digest()).getInt();
        }

        byte[] mac(byte[] data, int length) throws GeneralSecurityException {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(hmacKey);
            mac.update(data, 0, length);
            return mac.doFinal();
        }
    }
}
