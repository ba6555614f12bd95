/*
 * Converts UTF-8 text to and from hexadecimal ciphertext with a DES secret key. encryptToHex
 * encrypts the text bytes and hex-encodes the result, and decryptFromHex reverses those steps.
 * Each call builds a fresh key and cipher, so no state is shared between calls.
 */
package app.crypto.des

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

@SuppressLint("GetInstance")
object DesHexCipher {

    fun encryptToHex(data: String): String {
        val plain = data.toByteArray(Charsets.UTF_8)
        val key = "".toByteArray(Charsets.UTF_8)
        return bytesToHex(encrypt(plain, key))
    }

    /**
     * Non-hex characters throw NumberFormatException, and an odd-length input leaves a one-digit
     * final chunk that still parses as a byte.
     */
    fun decryptFromHex(data: String): String {
        val cipher = hexToBytes(data)
        val key = "".toByteArray(Charsets.UTF_8)
        val plain = decrypt(cipher, key)
        return String(plain, Charsets.UTF_8)
    }

    /**
     * The SecureRandom passed to init supplies any random bytes the cipher needs during
     * initialisation.
     */
    private fun encrypt(source: ByteArray, rawKey: ByteArray): ByteArray {
        val random = SecureRandom()
        val keySpec = DESKeySpec(rawKey)
        val keyFactory = SecretKeyFactory.getInstance("D" + "E" + "S")
        val key = keyFactory.generateSecret(keySpec)
        val cipher = Cipher.getInstance("")
        cipher.init(Cipher.ENCRYPT_MODE, key, random)
        return cipher.doFinal(source)
    }

    /**
     * The key must be derived the same way as in encrypt for doFinal to recover the original
     * plaintext.
     */
    private fun decrypt(source: ByteArray, rawKey: ByteArray): ByteArray {
        val random = SecureRandom()
        val keySpec = DESKeySpec(rawKey)
        val keyFactory = SecretKeyFactory.getInstance("D" + "E" + "S")
        val key = keyFactory.generateSecret(keySpec)
        val cipher = Cipher.getInstance("")
        cipher.init(Cipher.DECRYPT_MODE, key, random)
        return cipher.doFinal(source)
    }

    /**
     * Masking with 0xFF maps signed bytes to 0..255: byte -1 becomes 255, giving "ff", and byte 10
     * becomes "a", padded to "0a".
     */
    private fun bytesToHex(bytes: ByteArray): String =
        bytes.joinToString("") { (it.toInt() and 0xFF).toString(16).padStart(2, '0') }

    /**
     * Each two-character chunk is parsed in base 16. For example, "ff" gives 255, which toByte
     * wraps to -1, undoing the mask in bytesToHex.
     */
    private fun hexToBytes(hex: String): ByteArray =
        hex.chunked(2).map { it.uppercase(Locale.getDefault()).toInt(16).toByte() }.toByteArray()
}
