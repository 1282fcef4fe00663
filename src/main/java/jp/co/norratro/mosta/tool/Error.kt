/*
 * Holds the fixed Japanese message strings that callers pass to logcat, such as UNKNOWN_CONTEXT
 * from Device.setup. It also has a logger that prints a framed banner with class, method and
 * message to standard output. checkLineNumber is a pass-through extension that counts calls in the
 * shared lineNumber or resets it, so it can be dropped into a call chain without changing any
 * value.
 */
package jp.co.norratro.mosta.tool

import jp.co.norratro.mosta.view.custom.ProgressBar

// エラーヘルパーのロギング
class Error {
    companion object {

        // 文言
        const val CALL =                    "通信エラーが発生しました。"
        const val UNKNOWN_CONTEXT =         "contextがnullです"
        const val UNKNOWN_DIALOG =          "ダイアログの表示に失敗"
        const val UNKNOWN_LAYOUT =          "レイアウトの表示に失敗"
        const val UNKNOWN_LISTENER =        "リスナーが未設定"
        const val UNKNOWN_ADAPTER =         "アダプターが未設定"
        const val UNKNOWN_TRANSACTION =     "画面遷移に失敗"
        const val UNKNOWN_VALUE =           "存在しない値"
        const val CREATE_ENCODE_KEY =       "エンコードした公開秘密鍵の作成に失敗しました"
        const val GET_ENCODE_KEY =          "エンコードした公開秘密鍵の取得に失敗しました"
        const val SAVE_ENCODE_KEY =         "エンコードした公開秘密鍵の保存に失敗しました"
        const val CREATE_PRIVATE_KEY =      "秘密鍵の作成に失敗しました"
        const val CREATE_PUBLIC_KEY =       "公開鍵の作成に失敗しました"
        const val CREATE_HASH =             "ハッシュの作成に失敗しました"
        const val GET_USER_ID =             "ユーザーIDの取得に失敗しました"
        const val SAVE_USER_ID =            "ユーザーIDの保存に失敗しました"
        const val GET_SHOP_LOGIN =          "店舗ログイン情報の取得に失敗しました"
        const val SAVE_SHOP_LOGIN =         "店舗ログイン情報の保存に失敗しました"
        const val GET_SHOP_AUTO_LOGIN =     "店舗自動ログイン情報の取得に失敗しました"
        const val CREATE_JSON =             "JSONの作成に失敗しました"
        const val DELETE =                  "削除に失敗しました"
        const val CHECK_PHP =               "PHPの管理画面からエラーログを確認して下さい"

        // ロギング用
        private const val ERROR_LINE_TOP =     "-----------------------------------------------------------------------------------"
        private const val ERROR_LINE_BOTTOM =  "-----------------------------------------------------------------------------------"
        private const val ERROR_CLASS =     "CLASS ／ "
        private const val ERROR_METHOD =    "METHOD ／ "
        private const val ERROR_MESSAGE =   "MESSAGE ／ "

        // エラー発生箇所のライン指定用
        var lineNumber = 0
            private set

        // ロギング
        fun logcat(className: String, methodName: String, message: String?) {
            // Every error reported here also runs ProgressBar.hidden() before anything is printed,
            // including the null-context case in Device.setup.
            ProgressBar.hidden()

            // trimIndent drops the blank first and last lines and removes the smallest indent
            // shared by the non-blank lines, so more deeply indented lines keep their extra
            // spaces. A null message prints as the text "null".
            println("""
                    $ERROR_LINE_TOP
                    ■■■■■■■■  ■■■■■■■■   ■■■■■■■■      ■■■    ■■■■■■■■
                    ■■        ■■     ■■  ■■     ■■   ■■  ■■   ■■     ■■
                    ■■        ■■     ■■  ■■     ■■  ■■    ■■  ■■     ■■
                    ■■■■■■■■  ■■■■■■■    ■■■■■■■    ■■    ■■  ■■■■■■■
                    ■■        ■■    ■■   ■■    ■■   ■■    ■■  ■■    ■■
                    ■■        ■■     ■■  ■■     ■■   ■■  ■■   ■■     ■■
                     ■■■■■■■■  ■■     ■■  ■■     ■■    ■■■     ■■     ■■
                     
                                  /ヽ　　　　　/ヽ
                                 / 　ヽ　 　　 / ヽ
                                / 　 　 ヽ＿＿/　 ヽ ?？?
                    |　＿＿＿＿　／　　　 　 　  .::::＼ 
                    | |　　　　/／　　　　　＼　  .::::|
                    | |　　　  |　 ●　　　 ● 　    .::|
                    | |　　　　|　　　　　　　　   .::|
                    | |　　　　|　 （__人__丿    ..::/
                    | |＿＿＿＿ヽ　　　　　　  ...:::< 
                    └＿＿＿／￣￣　　　　　　　  ..::|       $ERROR_CLASS $className
                    |＼   |　　　　　　　　　　 ..::|       $ERROR_METHOD $methodName
                    ＼ ＼　＼＿＿＿　　　　　 ..:::::|      $ERROR_MESSAGE ${message ?: "null"}
                  $ERROR_LINE_BOTTOM
                """.trimIndent())
        }

        // ロジックのチェック用
        fun <T> T.checkLineNumber(resetFlag: Boolean = false): T {
            // Starting from a reset, three calls without the flag leave lineNumber at 3. The
            // receiver is returned unchanged, so it can sit inside an expression.
            if (resetFlag) lineNumber = 0
            else lineNumber++
            return this
        }
    }
}
