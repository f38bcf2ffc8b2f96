/*
 * Keeps key-value settings in a concurrent in-memory map that mirrors a private SharedPreferences
 * file. A subclass must call init before save, because init opens the file named by
 * getConfigFilePath and loads every stored entry. After that, reads and writes touch only the map,
 * and save rewrites the whole file from it. The nested Encryption turns strings into Base64 text
 * holding a random IV plus AES-CBC ciphertext and back again, and gives null when either direction
 * fails.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.welnoto.ischool.App;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 键值配置文件的基类。子类给出文件名（getConfigFilePath）并调用 init() 读入；
 * setProperty 只改内存中的值，save() 才写入文件。
 */
public abstract class ConfigFileBase {

    /**
     * 子类用它加密要保存的敏感值
     */
    protected final Encryption encryption = new Encryption();

    /**
     * ConcurrentHashMap rejects null values, which is why every setter goes through put, and put
     * removes the key on null.
     */
    private final Map<String, Object> mValues = new ConcurrentHashMap<>();
    private SharedPreferences mPreferences;

    /**
     * 配置文件名，init() 时读取
     */
    protected abstract String getConfigFilePath();

    protected void init() {
        mPreferences = App.getAppContext().getSharedPreferences(getConfigFilePath(), Context.MODE_PRIVATE);
        // Clearing before putAll means a second call to init drops keys that are no longer in the
        // file.
        mValues.clear();
        mValues.putAll(mPreferences.getAll());
    }

    /**
     * 把内存中的全部值写入文件
     */
    @SuppressWarnings("unchecked")
    public void save() {
        // clear() empties the file first, so keys removed from the map also disappear on disk, and
        // the map is the whole record.
        SharedPreferences.Editor editor = mPreferences.edit().clear();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            }
        }
        // commit writes synchronously and blocks the calling thread until the write finishes; its
        // boolean result is not used.
        editor.commit();
    }

    public String getProperty(String key, String defValue) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    @SuppressWarnings("unchecked")
    public Set<String> getProperty(String key, Set<String> defValue) {
        Object value = mValues.get(key);
        // A copy is returned, so callers who change the set do not change the stored value; the
        // Set setter copies on the way in as well.
        return value instanceof Set ? new HashSet<>((Set<String>) value) : defValue;
    }

    public boolean getProperty(String key, boolean defValue) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public int getProperty(String key, int defValue) {
        Object value = mValues.get(key);
        // Number accepts both Integer and Long. A stored Long read here goes through intValue,
        // which keeps only its low 32 bits.
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public long getProperty(String key, long defValue) {
        Object value = mValues.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defValue;
    }

    /**
     * null 删除该键
     */
    public void setProperty(String key, String value) {
        put(key, value);
    }

    public void setProperty(String key, Set<String> value) {
        put(key, value == null ? null : new HashSet<>(value));
    }

    public void setProperty(String key, boolean value) {
        put(key, value);
    }

    public void setProperty(String key, int value) {
        put(key, value);
    }

    public void setProperty(String key, long value) {
        put(key, value);
    }

    private void put(String key, Object value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
    }

    /**
     * 配置值的 AES 加解密，结果为 Base64(IV + 密文)；空串加解密后仍是空串
     */
    public static class Encryption {
        /**
         * With CBC and PKCS5 padding, the ciphertext length is always a multiple of 16 bytes.
         */
        private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
        private final SecretKeySpec mKey;

        Encryption() {
            try {
                // The 32-byte SHA-256 digest of a fixed string becomes an AES-256 key, and that
                // key is the same for every instance.
                byte[] key = MessageDigest.getInstance("SHA-256").digest("ischool.config".getBytes(StandardCharsets.UTF_8));
                mKey = new SecretKeySpec(key, "AES");
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * 加密失败或 data 为 null 时返回 null
         */
        public String encryptOrNull(String data) {
            // null and empty strings are returned unchanged.
            if (data == null || data.isEmpty()) {
                return data;
            }
            try {
                byte[] iv = new byte[16];
                // A new random IV is made on every call, so the same text encrypts differently
                // each time. The IV is placed in front of the ciphertext so that decrypt can read
                // it back.
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
                byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[iv.length + encrypted.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
                // Example: a 5-byte text pads to 16 bytes, and with the 16-byte IV that makes 32
                // bytes, which Base64 encodes as 44 characters.
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }

        /**
         * 不是本类加密的值（如明文）返回 null
         */
        public String decryptOrNull(String data) {
            if (data == null || data.isEmpty()) {
                return data;
            }
            try {
                // Invalid Base64 throws IllegalArgumentException, which the catch below turns into
                // null.
                byte[] in = Base64.decode(data, Base64.NO_WRAP);
                // Input of 16 bytes or fewer cannot hold both the IV and one cipher block.
                if (in.length <= 16) {
                    return null;
                }
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, 16));
                // The first 16 bytes are the IV and the rest is ciphertext. A padding failure is a
                // GeneralSecurityException, so it ends in null.
                return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    }
}
