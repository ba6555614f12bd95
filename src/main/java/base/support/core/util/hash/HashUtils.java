/*
 * Computes the MD5 of a stream by reading it in 8 KB chunks and writing the digest as 32
 * lower-case hex digits.
 */
package base.support.core.util.hash;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of streams.
 */
public final class HashUtils {

    public static final HashUtils INSTANCE = new HashUtils();

    private HashUtils() {
    }

    /** The MD5 of the rest of the stream, in lower-case hex. */
    public String hash(InputStream stream) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] buffer = new byte[8192];
        // Reads until end of stream; the stream is left open for the caller to close.
        for (int n; (n = stream.read(buffer)) > 0; ) {
            md5.update(buffer, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            // %02x pads each byte to two digits and prints it unsigned, e.g. 0x0a as "0a" and -1
            // as "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
