/*
 * Static helpers that hash a byte array with MD5 or SHA through java.security.MessageDigest.
 */
package org.welnovel.messenger;

import java.security.MessageDigest;

/**
 * Simple hashing utility class
 */
public abstract class HashUtils {

	/**
	 * Algorithm names that are used throughout this util class.
	 */
	public static final String SHA_ALGORITHM = "SHA";

	public static final String MD5_ALGORITHM = "MD5";

	public static final String HMAC_MD5_ALGORITHM = "HmacMD5";

	/**
	 * Each call builds a fresh MessageDigest, so calls share no state. An unsupported algorithm
	 * name surfaces as the declared exception.
	 */
	public static byte[] md5Digest(final byte[] input) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance(MD5_ALGORITHM);
		md5.update(input);
		return md5.digest();
	}

	public static byte[] shaDigest(final byte[] input) throws Exception {
		MessageDigest sha = MessageDigest.getInstance(SHA_ALGORITHM);
		sha.update(input);
		return sha.digest();
	}
}
