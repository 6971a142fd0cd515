/*
 * Hashes a string with SHA-1 and returns the digest as lowercase hex text, using the byte-to-hex
 * helper below.
 */
package com.example.mls.mdspaipan.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

	public static String sha1Hex(String inputStr) throws NoSuchAlgorithmException { 
	    MessageDigest messageDigest; 
	
	    messageDigest = MessageDigest.getInstance("SHA-1"); 
	    // getBytes uses the platform default charset, so non-ASCII text can hash differently on
	    // devices with different defaults.
	    messageDigest.update(inputStr.getBytes()); 
	    return bytesToHex(messageDigest.digest()); 
	} 

	static String bytesToHex(byte[] bytes) { 
        StringBuffer hexStr = new StringBuffer(); 
        //把数组每一字节换成16进制连成字符串 
        int digital; 
        for (int i = 0; i < bytes.length; i++) { 
            digital = bytes[i]; 
            // Maps signed bytes to 0..255 and pads values below 16, e.g. -1 gives "ff" and 10
            // gives "0a".
            if (digital < 0) { 
                digital += 256; 
            } 
            if (digital < 16) { 
                hexStr.append("0"); 
            } 
            hexStr.append(Integer.toHexString(digital)); 
        } 
        return hexStr.toString(); 
    } 
}
