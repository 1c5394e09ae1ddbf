/*
 * Derives a local file name from a download address.
 */
package downloadlibrary.utilities;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtilities {

    /**
     * 地址的MD5值作文件名，保留地址末尾的扩展名，如 http://h/a.mp3 得到 "<md5>.mp3"
     */
    public static String getMd5FileName(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes());
            // BigInteger drops leading zero bytes, so the %032x padding keeps the name at 32 hex
            // digits.
            String name = String.format("%032x", new BigInteger(1, md5));
            // With no slash, lastIndexOf gives -1 and the whole address is searched. A query
            // string is kept, so an address ending "a.mp3?t=1" gives ".mp3?t=1".
            String last = url.substring(url.lastIndexOf('/') + 1);
            int dot = last.lastIndexOf('.');
            return dot < 0 ? name : name + last.substring(dot);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
