@file:JvmName("KeyKt")

package jp.co.norratro.mosta.login

internal const val ALGORITHM = "RSA"
internal const val KEY_SIZE = 2048

/**
 * The header ends with a newline so the Base64 body starts on its own line.
 */
const val PUBLIC_KEY_HERD = "-----BEGIN PUBLIC KEY-----\n"
const val PUBLIC_KEY_TAIL = "-----END PUBLIC KEY-----"
