/*
 * Stores and checks the keyguard lock type and password through the BasePreference singleton. The
 * type is saved as the int value of PasswordType and read back by indexing values(). The password
 * is never stored as entered. passwordToHash turns it into a string built from its SHA-1 and MD5
 * digests, and verifyPassword recomputes that string and compares it. Saving a password and saving
 * its type are separate calls that callers must both make, while clearPassword resets the type
 * first and then drops the stored string.
 */
package com.dalvono.cma.keyguard.setting;

import android.content.Context;
import android.text.TextUtils;

import com.dalvono.cma.BasePreference;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Password settings for keyguard
 * 
 */
public class KeyguardPasswordSetting {

	public enum PasswordType {
		/**
		 * Nothing saved
		 */
		NONE(0),
		/**
		 * Number password
		 */
		DIGITAL(1),
		/**
		 * Pattern password
		 */
		PATTERN(2);
		
		/**
		 * Each value equals its constant's ordinal, which getPasswordType relies on when it maps
		 * the stored int back.
		 */
		private int value;
		
		private PasswordType(int value) {
			this.value = value;
		}
	}
	
	/**
	 * When set, only the test password is accepted by {@link #verifyPassword(Context, String)}.
	 */
	static boolean isTest = false;
	
	/**
	 * Checks whether the saved emergency unlock type is 2.
	 * @return
	 */
	public static boolean isEmergencyUnlockEnabled() {
		boolean result = false;
		
		BasePreference pref = BasePreference.getInstance();
		if (null != pref) {
			// Without a preference instance this returns false. Otherwise it is true only when the
			// stored emergency type equals 2.
			result = (pref.getKeyguardEmergencyType() == 2);
		}
		
		return result;
	}
	
	/**
	 * Checks whether there is a password. not distincting the type
	 * @return
	 */
	public static boolean hasPassword() {
		return (getPasswordType() != PasswordType.NONE);
	}
	
	/**
	 * Saves current password type to {@link BasePreference}
	 * @param context
	 * @param type
	 * @see PasswordType
	 * @return
	 */
	public static boolean savePasswordType(Context context, PasswordType type) {
		boolean result = false;
		
		BasePreference pref = BasePreference.getInstance();
		// A null type or a missing preference returns false without writing anything.
		if (null != pref && null != type) {
			pref.setKeyguardPasswordType(type.value);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Gets current password type from {@link BasePreference}. <br/>
	 * <p>If you need to make sure that the password/pattern is correct,
	 * use {@link #verifyPassword(Context, String)} this method. <br/>
	 * @return
	 */
	public static PasswordType getPasswordType() {
		PasswordType type = PasswordType.NONE;
		
		BasePreference pref = BasePreference.getInstance();
		if (null != pref) {
			int value = pref.getKeyguardPasswordType();
			// Indexes by ordinal, so the stored int must be 0, 1 or 2. Any other value throws
			// ArrayIndexOutOfBoundsException. Without a preference instance, the result is NONE.
			type = PasswordType.values()[value];
		}
		
		return type;
	}
	
	/**
	 * Checks whether the password is correct.
	 * @param context
	 * @param pwd
	 * @return
	 */
	public static boolean verifyPassword(Context context, String pwd) {
		boolean result = true;
		
		// In test mode the result is decided before BasePreference is consulted, so the stored
		// hash plays no part.
		if(isTest) {
			//test digital
			String szTestPwd = "1234";
			if(szTestPwd.equals(pwd)) {
				return result;
			} else {
				result = false;
				return result;
			}
		}
		
		BasePreference pref = BasePreference.getInstance();
		if (null != pref) {
			String savedPwd = pref.getKeyguardPassword();
			// A null pwd hashes to null and fails the comparison. An empty stored value always
			// fails, so nothing verifies before a password has been saved.
			if ( TextUtils.isEmpty(savedPwd) || !savedPwd.equals(passwordToHash(pwd))) {
				result = false;
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Saves the hash of the password to {@link BasePreference}
	 * @param context
	 * @param pwd
	 * @return
	 */
	public static boolean savePassword(Context context, String pwd) {
		boolean result = false;
		
		BasePreference pref = BasePreference.getInstance();
		if (null != pref) {
			// The hash is null when pwd is null or a digest algorithm is missing. In that case
			// nothing is written and false is returned. The password type is not touched here.
			String hash = passwordToHash(pwd);
			if ( !TextUtils.isEmpty(hash) ) {
				pref.setKeyguardPassword(hash);
				result = true;
			}
		} 
		
		return result;
	}
	
	/**
	 * Resets the password type to {@code PasswordType.NONE} and removes the saved password
	 * @param context
	 * @return 
	 */
	public static boolean clearPassword(Context context) {
		// The stored password is removed only when the type reset succeeded, so the type is never
		// left set while the password is gone.
		boolean result = savePasswordType(context, PasswordType.NONE);
		if(result) {
			BasePreference pref = BasePreference.getInstance();
			if (null != pref) {
				pref.setKeyguardPassword(null);
			}
		}
		return result;
	}
	
	/**
	 * calculates the password hash from SHA-1 and MD5 digests.<br/>
	 * @param passwordToHash
	 * @return
	 */
	private static String passwordToHash(String passwordToHash) {
		if(null == passwordToHash) {
			return null;
		}
		
		String result = null;
		
		final String kSHA1 = "SHA-1";
		final String kMD5 = "MD5";
		try {
			// getBytes uses the platform default charset, so the same text must be hashed under
			// the same charset to verify.
			byte[] toHash = passwordToHash.getBytes();
			
			MessageDigest sha1 = MessageDigest.getInstance(kSHA1);
			byte[] sha1Result = sha1.digest(toHash);
	        
			MessageDigest md5 = MessageDigest.getInstance(kMD5);
			byte[] md5Result = md5.digest(toHash);
			
			// SHA-1 gives 20 bytes, which is 40 hex characters, and MD5 gives 16 bytes, which is
			// 32, for 72 characters in all. Arrays.toString then rewrites these as a bracketed
			// list of their byte values. For example, "A7" becomes "[65, 55]". That list is the
			// string stored and compared.
			result = new StringBuilder(toHex(sha1Result)).append(toHex(md5Result)).toString();
			result = Arrays.toString(result.getBytes());
			
		} catch (NoSuchAlgorithmException e) {
		}
		
		return result;
	}
	
	/**
	 * Converts byte array to an upper case hex string.<br/>
	 * @param value
	 * @return
	 */
	private static String toHex(byte[] value) {
		String result = "";
        for (int i = 0; i < value.length; i++) {
            // Each byte gives its high nibble and then its low nibble. The masks also cover
            // negative bytes: -89 (0xA7) shifts to -6, and -6 masked with 0x0f is 0xA, giving "A"
            // and then "7".
            result += "0123456789ABCDEF".charAt((value[i] >> 4) & 0x0f);
            result += "0123456789ABCDEF".charAt(value[i] & 0x0f);
        }
        return result;
	}

}
