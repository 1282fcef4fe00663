/*
 * Produces a hex MD5 hash, either of login data decrypted with the device's RSA private key or,
 * when no data is given, of a random number.
 */
package jp.co.norratro.mosta.login

import android.util.Base64

import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher

import jp.co.norratro.mosta.tool.Device
import jp.co.norratro.mosta.tool.Error

class Hash {

    companion object {

        /**
         * ハッシュの作成
         * @param data ログイン用の暗号化データ
         * @return 作成したハッシュ
         */
        fun create(data: String = ""): String? = try {
            // An empty input yields an uppercase hash of random bytes, while decrypted data yields
            // lowercase hex; any failure, such as a bad Base64 string or a wrong key, returns
            // null.
            toLoginData(data)
                .run { MessageDigest.getInstance(ALGORITHM_HASH).apply { update(this@run) }.digest().toHex() }
                .run { if (data.isNotEmpty()) this else uppercase() }
        } catch (exception: Throwable) {
            Error.logcat(CLASS_NAME, "create", Error.CREATE_HASH)
            null
        }

        // 空ならランダム値、それ以外は秘密鍵で復号したデータ
        private fun toLoginData(data: String): ByteArray = when {
            data.isEmpty() -> SecureRandom().nextLong().toString().toByteArray()
            else -> Base64.decode(data, Base64.NO_PADDING).let { Cipher.getInstance(ALGORITHM_LOGIN_KEY).apply { init(Cipher.DECRYPT_MODE, Device.device.key.private) }.doFinal(it) }
        }

        /**
         * Each byte becomes two hex digits, high nibble first, and the mask drops sign bits, so
         * byte 0xAB (-85) gives 'a' then 'b'.
         */
        fun ByteArray.toHex(): String = StringBuilder().apply { this@toHex.forEach { append(Character.forDigit((it.toInt() shr 4) and 0xF, 16)); append(Character.forDigit(it.toInt() and 0xF, 16)) } }.toString()

    }

}

private const val ALGORITHM_HASH = "MD5"
private const val ALGORITHM_LOGIN_KEY = "RSA/ECB/PKCS1Padding"

private const val CLASS_NAME = "Hash"
