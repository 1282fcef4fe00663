/*
 * Keeps the device's RSA key pair. setup either restores the private key from the hex string that
 * File returns, or generates a new 2048-bit pair, and then reports which path ran. The getters
 * expose the keys as hex for storage and as PEM-framed Base64 for the server. On any failure the
 * progress bar is hidden, an error is logged and the callback is never called.
 */
package jp.co.norratro.mosta.login

import android.content.Context
import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import jp.co.norratro.mosta.tool.Error
import jp.co.norratro.mosta.view.custom.ProgressBar

class Key {
    private val CLASS_NAME = "Key"
    private var publicKey: PublicKey? = null
    private var privateKey: PrivateKey? = null

    // Reports true when a new key pair was generated, false when the stored private key was restored
    fun setup(onSuccess: (Boolean) -> Unit, context: Context) {
        // Only the second component of the stored entry is used, as the hex PKCS#8 private key;
        // when there is no entry, a new pair is generated instead.
        val (_, key) = File.getDeviceKey(context) ?: let {
            createKey { onSuccess(true) }
            return
        }
        toPrivateKey(key) { onSuccess(false) }
    }

    private fun createKey(onSuccess: () -> Unit) {
        try {
            val keyGenerator = KeyPairGenerator.getInstance(ALGORITHM)
            keyGenerator.initialize(KEY_SIZE)
            val key = keyGenerator.generateKeyPair()
            publicKey = key.public
            privateKey = key.private
            onSuccess()
        } catch (e: Throwable) {
            ProgressBar.hidden()
            Error.logcat(CLASS_NAME,"createEncodeKey",Error.CREATE_ENCODE_KEY)
        }
    }

    private fun toPublicKey(hex: String?, onSuccess: () -> Unit) {
        try {
            val bite = toByteArray(hex!!)
            publicKey = KeyFactory.getInstance(ALGORITHM).generatePublic(X509EncodedKeySpec(bite))
            onSuccess()
        } catch (e: Throwable) {
            ProgressBar.hidden()
            Error.logcat(CLASS_NAME,"createEncodeKey",Error.CREATE_PUBLIC_KEY)
        }
    }

    private fun toPrivateKey(hex: String?, onSuccess: () -> Unit) {
        try {
            // With !!, a null hex throws, and the catch handles it like any other parse failure.
            val bite = toByteArray(hex!!)
            privateKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(PKCS8EncodedKeySpec(bite))
            onSuccess()
        } catch (e: Throwable) {
            ProgressBar.hidden()
            Error.logcat(CLASS_NAME,"createEncodeKey",Error.CREATE_PRIVATE_KEY)
        }
    }

    // Parses a hex string, two characters per byte
    private fun toByteArray(hex: String): ByteArray {
        // A string of odd length loses its last character; for example, "0aff" gives size 2 and
        // the bytes 0x0A and 0xFF, which toByte stores as -1.
        val size = hex.length / 2
        val bytes = ByteArray(size)
        for (i in 0 until size) {
            val str = hex.substring(i * 2, (i + 1) * 2)
            bytes[i] = str.toInt(16).toByte()
        }
        return bytes
    }

    val `private`: PrivateKey get() = privateKey!!
    val publicDevice get() = with(Hash) { publicKey!!.encoded.toHex() }
    val privateDevice get() = with(Hash) { privateKey!!.encoded.toHex() }
    /**
     * Wraps the Base64 X.509 encoding in the PEM header and footer constants.
     */
    val publicServer get() = PUBLIC_KEY_HERD + Base64.encodeToString(publicKey?.encoded, Base64.NO_CLOSE) + PUBLIC_KEY_TAIL
}

internal const val ALGORITHM = "RSA"
internal const val KEY_SIZE = 2048

const val PUBLIC_KEY_HERD = "-----BEGIN PUBLIC KEY-----\n"
const val PUBLIC_KEY_TAIL = "-----END PUBLIC KEY-----"
