/*
 * Stores login state in one private SharedPreferences file: the device key pair, the user ID and
 * the shop staff login fields. Every method opens the same file by EDIT_KEY and writes with
 * commit, so each write is finished when the call returns. Save methods take their values from
 * Device.device or a StaffModel, and the get methods hand values back by return value or callback.
 * delete clears only the two key entries, so getDeviceKey returns null afterwards until
 * saveDeviceKey runs again. A null context is logged and ends the call early, and a thrown error
 * is logged and turned into a fallback result.
 */
package jp.co.norratro.mosta.login

import android.content.Context
import android.content.SharedPreferences

import jp.co.norratro.mosta.tool.Device
import jp.co.norratro.mosta.tool.Error
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.model.StaffModel

class File {

    companion object {

        /**
         * デバイスキーの取得
         * @param context コンテキスト
         * @return 公開鍵,秘密鍵
         */
        fun getDeviceKey(context: Context?): Pair<String, String>? = try {
            // The non-local return leaves the whole function with null before any preference is
            // read.
            context ?: run {
                Error.logcat(CLASS_NAME, "getDeviceKey", Error.UNKNOWN_CONTEXT)
                return null
            }

            // The pair is returned only when both entries exist, so a stored public key with no
            // private key still gives null.
            context
                .getSharedPreferences(EDIT_KEY, EDIT_MODE)
                .run { getString(PUBLIC_ENCODE_KEY, null)?.let { public: String -> getString(PRIVATE_ENCODE_KEY, null)?.let { private: String -> public to private } } }
        } catch (exception: Throwable) {
            // On failure the progress indicator is hidden before logging, and the caller gets the
            // same null as for missing keys.
            ProgressBar.hidden()
            Error.logcat(CLASS_NAME, "getDeviceKey", Error.GET_ENCODE_KEY)
            null
        }

        /**
         * デバイスキーの保存
         * @param context コンテキスト
         * @return 保存できたかどうか
         */
        fun saveDeviceKey(context: Context?): Boolean? = try {
            context ?: run {
                Error.logcat(CLASS_NAME, "saveDeviceKey", Error.UNKNOWN_CONTEXT)
                return null
            }

            // Both halves come from the current Device key; a null half removes that entry, which
            // makes getDeviceKey return null later.
            val deviceKey: Pair<String?, String?> = Device.device.key.publicDevice to Device.device.key.privateDevice

            // The Boolean from commit is the result, while null means there was no context or an
            // error was thrown.
            context
                .getSharedPreferences(EDIT_KEY, EDIT_MODE)
                .edit()
                .apply { putString(PUBLIC_ENCODE_KEY, deviceKey.first);  putString(PRIVATE_ENCODE_KEY, deviceKey.second) }
                .commit()
        } catch (exception: Throwable) {
            Error.logcat(CLASS_NAME, "saveDeviceKey", Error.SAVE_ENCODE_KEY)
            null
        }

        /**
         * The result type is Any: Unit after the callback ran, or an empty string when the context
         * is null or reading failed, and in those cases onSuccess is not called.
         */
        fun getUserId(onSuccess: (String) -> Unit, context: Context?): Any = try {
            context ?: run {
                Error.logcat(CLASS_NAME, "getUserId1", Error.UNKNOWN_CONTEXT)
                return ""
            }

            (context
                .getSharedPreferences(EDIT_KEY, EDIT_MODE)
                .getString("userId", "") ?: "")
                .also(onSuccess)
            Unit
        } catch (exception: Throwable) {
            ProgressBar.hidden()
            Error.logcat(CLASS_NAME, "getUserId2", Error.GET_USER_ID)
            ""
        }

        /**
         * ユーザーIDの保存
         * @param context コンテキスト
         * @return 保存できたかどうか
         */
        fun saveUserId(context: Context?): Any = try {
            context ?: run {
                Error.logcat(CLASS_NAME, "saveUserId", Error.UNKNOWN_CONTEXT)
                return Unit
            }

            val userId: String = Device.device.userId
            // This returns the Boolean from commit on success and Unit otherwise, so callers must
            // check the type to tell a write from a skip.
            context
                .getSharedPreferences(EDIT_KEY, EDIT_MODE)
                .edit()
                .apply { putString("userId", userId) }
                .commit()
        }
        catch (exception: Throwable) {
            Error.logcat(CLASS_NAME, "saveUserId", Error.SAVE_USER_ID)
            Unit
        }

        /**
         * 店舗ログイン情報の取得
         * @param onGet 取得後に呼ばれる関数
         * @param context コンテキスト
         */
        fun getStaffLogin(onGet: (StaffModel) -> Unit, context: Context?) {
            try {
                if (context == null) {
                    Error.logcat(CLASS_NAME, "getShopLogin", Error.UNKNOWN_CONTEXT)
                    return
                }

                // Missing entries fall back to empty strings and false, so a fresh install yields
                // a StaffModel of blanks.
                context
                    .getSharedPreferences(EDIT_KEY, EDIT_MODE)
                    .run { StaffModel(getString("shopCode", "") ?: "", getString("id", "") ?: "", getString("password", "") ?: "", getBoolean("keepId", false), getBoolean("keepId2", false)) }
                    .also(onGet)
            }
            catch (exception: Throwable) {
                Error.logcat(CLASS_NAME, "getShopLogin", Error.GET_SHOP_LOGIN)
                // After a read error the callback still runs with a default StaffModel, while a
                // null context skips the callback entirely.
                onGet(StaffModel())
            }
        }

        /**
         * 店舗ログイン情報の保存
         * @param onSuccess 成功時に呼ばれる関数
         * @param staff 店舗ログインモデル
         * @param context コンテキスト
         */
        fun saveStaffLogin(onSuccess: () -> Unit, staff: StaffModel, context: Context?) {
            try {
                if (context == null) {
                    Error.logcat(CLASS_NAME, "saveStaffLogin", Error.UNKNOWN_CONTEXT)
                    return
                }

                // The writes, the commit and onSuccess all happen inside the lambda given to
                // staff.isRemoveLoginData, so nothing is stored and onSuccess does not run unless
                // that method invokes it.
                context
                    .getSharedPreferences(EDIT_KEY, EDIT_MODE)
                    .edit()
                    .apply { staff.isRemoveLoginData { code: String, id: String, password: String, keepId: Boolean, keepId2: Boolean -> putString("shopCode", code); putString("id", id); putString("password", password); putBoolean("keepId", keepId); putBoolean("keepId2", keepId2); commit(); onSuccess() } }
            }
            catch (exception: Throwable) {
                // The callback runs even after an exception so the caller can continue, unlike the
                // null-context path, which skips it.
                onSuccess()
                Error.logcat(CLASS_NAME, "getShopLogin", Error.SAVE_SHOP_LOGIN)
            }
        }

        fun delete(onSuccess: () -> Unit, context: Context?) {
            try {
                if (context == null) {
                    Error.logcat(CLASS_NAME, "delete", Error.UNKNOWN_CONTEXT)
                    return
                }

                // Only the two key entries are cleared, since a null value removes an entry;
                // userId and the staff login fields stay.
                context
                    .getSharedPreferences(EDIT_KEY, EDIT_MODE)
                    .edit()
                    .apply { putString(PUBLIC_ENCODE_KEY, null);  putString(PRIVATE_ENCODE_KEY, null) }
                    .commit()

                onSuccess()
            }
            catch (exception: Throwable) {
                // onSuccess runs whether or not the commit succeeded.
                onSuccess()
                Error.logcat(CLASS_NAME, "delete", Error.DELETE)
            }
        }

    }

}

private const val EDIT_MODE: Int = Context.MODE_PRIVATE

/**
 * This is the preference file name used by every method here, so all values live in one file.
 */
private const val EDIT_KEY: String = "jp.m_page.digista.state"
private const val PUBLIC_ENCODE_KEY: String = "pubkey"
private const val PRIVATE_ENCODE_KEY: String = "prvkey"

private const val CLASS_NAME: String = "File"
