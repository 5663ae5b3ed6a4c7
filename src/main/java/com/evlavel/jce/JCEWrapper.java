package com.evlavel.jce;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * JCEWrapper encrypts and decrypts the values that XMLEncoder and XMLDecoder
 * write and read, with AES through the JDK's javax.crypto. A cipher text is the
 * Base64 form of a random initialisation vector followed by the encrypted text.
 * The key is derived from the passphrase in the system property
 * evlavel.jce.passphrase; without it, from the built-in default passphrase, with
 * which values written before remain readable.
 */
public class JCEWrapper {
  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
  private static final String PASSPHRASE_PROPERTY = "evlavel.jce.passphrase";
  private static final String PASSPHRASE = "com.evlavel.jce.JCEWrapper";
  private static final int IV_LENGTH = 16;

  private final SecretKeySpec key;
  private final SecureRandom random = new SecureRandom();

  public JCEWrapper() {
    try {
      // The key is the first 16 bytes of the SHA-256 digest of the UTF-8 passphrase, an AES-128
      // key. Text encrypted under one passphrase fails to decrypt under another.
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(System.getProperty(PASSPHRASE_PROPERTY, PASSPHRASE).getBytes(StandardCharsets.UTF_8));
      key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    } catch (GeneralSecurityException gse) {
      throw new IllegalStateException(gse);
    }
  }

  public String encrypt(String text) throws JCEException {
    try {
      byte[] iv = new byte[IV_LENGTH];
      // A new IV for every call, so the same text gives a different cipher text each time.
      random.nextBytes(iv);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
      byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
      // Layout: 16 IV bytes, then the cipher bytes. A 5-byte text pads to 16 cipher bytes, giving
      // 32 bytes and 44 Base64 characters.
      byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
      System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
      return Base64.getEncoder().encodeToString(out);
    } catch (GeneralSecurityException gse) {
      throw new JCEException("encrypt_failed", gse);
    }
  }

  public String decrypt(String cipherText) throws JCEException {
    try {
      byte[] in = Base64.getDecoder().decode(cipherText);
      // Anything of 16 bytes or fewer holds no cipher block after the IV.
      if (in.length <= IV_LENGTH) {
        throw new JCEException("not_a_cipher_text", null);
      }
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
      return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      throw new JCEException("decrypt_failed", e);
    }
  }
}
