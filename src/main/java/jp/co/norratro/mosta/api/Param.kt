/*
 * Holds the JSON keys, status values, API paths, URLs, header names and fixed limits that the API
 * code shares, all in one companion object. It also has two functions that turn a string resource
 * ID into a path segment for the shop info API. Header reads the HEADER_ constants when it builds
 * every request. isStaffShopInfoItem matches a fixed set of resource IDs and passes every other ID
 * to isBenefitItem, which picks a bonus stage key by position. Several constants share one value,
 * so a constant's name, not its value, tells which field it stands for.
 */
package jp.co.norratro.mosta.api

import jp.co.norratro.mosta.R

//******************************************************************************
//      parameter section class.
//
//------------------------------------------------------------------------------
class Param {
    /**
     * Every value here except the two functions is a const val, so the compiler copies it into
     * each place that uses it. Changing one means rebuilding the code that reads it.
     */
    companion object {
        const val API_STATU: String = "api_status"
        const val SERVER_STATU: String = "server_status"

        const val RESULT: String = "result"
        const val STATU: String = "status"

        const val SUCCESS: String = "ok"
        const val ERROR_MESSAGE: String = "error"
        const val APP_VER_OLD: String = "app_version_too_old"

        const val NOT_LOGIN_01: String = "not_login"

        //-----------------------------------------------
        // ミドルウェアのバージョン
        //-----------------------------------------------
        const val VER: String = "version"

        /**
         * QR_CODE_URL ends with a slash and the three segment values below have none, so putting
         * one right after it leaves exactly one slash between them.
         */
        const val QR_CODE_URL: String = "https://service.example/qr/"
        const val QR_CODE_SHOP: String = "shop"
        const val QR_CODE_CHARGE: String = "add"
        const val QR_CODE_USE: String = "use"

        //******************************************************************************
        // セッション＋ログイン(スタッフ)
        //------------------------------------------------------------------------------
        const val LOGIN_KEY: String = "hash"
        /**
         * The auto and save flag keys differ only by a trailing 2, and LOGIN_SHOP_ID has the same
         * value as ID below, so mixing them up still compiles.
         */
        const val LOGIN_AUTO_FLAG: String = "keepId2"
        const val LOGIN_SAVE_FLAG: String = "keepId"
        const val LOGIN_SHOP_CODE: String = "shopCode"
        const val LOGIN_SHOP_ID: String = "id"
        const val LOGIN_SHOP_PASSWORD: String = "password"

        const val ACCOUNT_ADDRESS: String = "mail"
        /**
         * ACCOUNT_PASSWORD has the same value as LOGIN_SHOP_PASSWORD, so both name one key.
         */
        const val ACCOUNT_PASSWORD: String = "password"

        const val TERMS_FLAG:String = "use_user_terms"
        const val TERMS_AGREE_VER:String = "accepted_user_terms_version"
        const val TERMS_SHOP_VER:String = "user_terms_version"

        //******************************************************************************
        // スタンプ
        //------------------------------------------------------------------------------
        const val SHOP_ID: String = "shop_id"
        /**
         * USER_ID is snake_case, while USER_KEY further down is the camelCase userId, so the two
         * user keys are not interchangeable.
         */
        const val USER_ID: String = "user_id"

        const val UU_ID: String = "uu_id"
        const val SHOP_NAME: String = "shop_name"
        /**
         * The from and to keys are the two ends of a member number range and share their stem with
         * ASHIKARADA_ID further down.
         */
        const val MOSTA_ID_FROM: String = "member_no_from"
        const val MOSTA_ID_TO: String = "member_no_to"

        // 汎用
        const val ID: String = "id"
        const val DATA: String = "data"
        const val COUNT: String = "count"
        const val FLAG: String = "flag"
        const val DATE: String = "date"
        const val VALUE: String = "value"
        const val POINT: String = "point"
        const val RANK: String = "rank"
        const val USE: String = "use"
        const val CHAIN_SHOP: String = "chain_shops"
        /**
         * ONE_POINT_FLAG has no declared type; as a const val it takes String from the literal.
         */
        const val ONE_POINT_FLAG = "single_point_only"

        //******************************************************************************
        // 顧客リスト
        //------------------------------------------------------------------------------
        const val LIST: String = "list"
        const val POINT_LIST: String = "saved_stamps"
        const val ROLE_PUSH: String = "role_push"
        const val ROLE_USER: String = "user_role"

        // 共通
        const val PERIOD: String = "expiration"
        /**
         * USER_NUMBER and ASHIKARADA_ID are different keys, and each has its own search flag
         * further down.
         */
        const val USER_NUMBER: String = "custom_user_id"
        const val ASHIKARADA_ID: String = "member_no"
        const val USER_NAME: String = "user_name"
        const val REMARKS: String = "comment"

        const val UNREARD: String = "unread"
        const val TYPE: String = "type"

        const val USER_KEY: String = "userId"

        // ユーザー情報関係
        const val POST_USER_INFO_PATH: String = "/api/shop_admin/custom_user_id/"
        const val GET_USER_INFO_PATH: String = "/api/shop_admin/custom_user_id"


        const val SESSION_ID: String = "session_id"

        //******************************************************************************
        // 会社情報
        //------------------------------------------------------------------------------
        const val NAME: String = "name"
        /**
         * Several company info values differ from their constant names: OUTLINE is catch, TITLE is
         * subject and TIME is business_hours. Match fields by value.
         */
        const val OUTLINE: String = "catch"
        const val AREA_01: String = "address"
        const val AREA_02: String = "address2"
        const val TEL: String = "tel"
        const val HOLIDAY: String = "holiday"
        const val TIME: String = "business_hours"
        const val TITLE: String = "subject"
        const val CONTEENT: String = "contents"
        const val SHOP: String = "shop"
        const val NOTICE_ID: String = "notice_id"

        //******************************************************************************
        // 会社詳細
        //------------------------------------------------------------------------------
        const val MAIN: String = "main"
        /**
         * POINT_CONDITION and the staged BENEFIT_ keys below contain slashes under BENEFIT's bonus
         * value, and the two functions below add one more leading slash.
         */
        const val POINT_CONDITION: String = "bonus/text"
        const val BENEFIT: String = "bonus"

        const val POINT_TYPE: String = "kind"
        const val POINT_TYPE_USED: String = "use"

        const val CARD: String = "card"

        // 管理者からのお知らせ未読フラグ
        const val ADMIN_UNREAD_FLAG: String = "unread_admin_notice_flag"

        // 未読お知らせの件数
        const val UNREARD_NOTICE_COUNT: String = "unread_news_count"

        // IDのフラグEX)店ID
        const val SHOP_CODE: String = "code"

        //******************************************************************************
        // PUSH通知
        //------------------------------------------------------------------------------
        const val PUSH_CHANNEL_NAME: String = "プッシュ通知"
        /**
         * Its value is the same string as HEADER_APP_NAME_ASHIKARADA, though no code links the two
         * constants.
         */
        const val PUSH_CHANNEL_ID: String = "ashikarada"

        /**
         * These three values equal the segment after push/ in the push API paths below.
         * PUSH_REPEAT is revisit, as in the revisit check path, so the repeat kind's name and
         * segment differ.
         */
        const val PUSH_ALL: String = "all"
        const val PUSH_LOYAL: String = "loyal"
        const val PUSH_REPEAT: String = "revisit"

        const val PUSH_RANK_GOLD: String = "gold"
        const val PUSH_RANK_SILVER: String = "silver"
        const val PUSH_RANK_BRONZE: String = "bronze"
        const val PUSH_RANK_OTHER: String = "other"

        const val PUSH_ID: String = "push_id"
        const val PUSH_FROM: String = "from"
        const val PUSH_TO: String = "to"
        const val PUSH_REPEAT_FLAG: String = "inclusion_flag"

        /**
         * PUSH_TOKEN's key is reg_id; the bare token key belongs to STAMP_TOKEN further down.
         */
        const val PUSH_TOKEN: String = "reg_id"
        const val PUSH_BODY: String = "body"
        const val PUSH_IMAGE_SHOP: String = "thumbnail"
        const val PUSH_IMAGE_MAIN: String = "main_image"

        //------------------------------------------------------------------------------
        // Push用API
        //------------------------------------------------------------------------------
        const val GET_PUSH_REMAINING_TIME_ALL: String = "/api/shop_admin/push/all/availability"
        /**
         * The availability, check and history paths each come in all, loyal and revisit forms that
         * differ only in that segment, and only history has an individual form.
         */
        const val GET_PUSH_REMAINING_TIME_LOYAL: String =
            "/api/shop_admin/push/loyal/availability"
        const val GET_PUSH_REMAINING_TIME_REPEAT: String =
            "/api/shop_admin/push/revisit/availability"

        // 一斉配信プッシュ
        const val GET_PUSH_SEND_COUNT_ALL: String = "/api/shop_admin/push/all/check"

        // ロイヤルカスタマープッシュ
        const val GET_PUSH_SEND_COUNT_LOYAL: String = "/api/shop_admin/push/loyal/check"

        //リピートプッシュ
        const val GET_PUSH_SEND_COUNT_REPEAT: String =
            "/api/shop_admin/push/revisit/check"

        // 配信履歴
        const val GET_PUSH_HISTORY_ALL_LIST: String = "/api/shop_admin/push/all/history"
        const val GET_PUSH_HISTORY_LOYAL_LIST: String = "/api/shop_admin/push/loyal/history"
        const val GET_PUSH_HISTORY_REPEAT_IST: String =
            "/api/shop_admin/push/revisit/history"
        const val GET_PUSH_HISTORY_INDIVIDUAL_LIST: String =
            "/api/shop_admin/push/individual/history"

        // 店舗個別を検索（店舗ID）
        const val GET_SHOP_DETAIL_ID_PATH: String = "/api/shop/info/"

        // スタンプ店舗ID
        const val STAMP_ID: String = "merchant_id"

        // スタンプ店舗TOKEN
        const val STAMP_TOKEN: String = "token"

        // 店舗個別を検索（スタンプ）
        const val GET_SHOP_DETAIL_TOKEN_PATH: String = "/api/shop/info/stamp/"

        // 店舗個別を検索（店舗QRコード）
        const val GET_SHOP_DETAIL_QR_PATH: String = "/api/shop/info/code/"

        // server public key
        const val PUBLIC_KEY: String = "public_key"

        // スタンプIMAGE
        const val IMAGE: String = "image"
        const val IMAGE_LIST: String = "image/list"
        const val IMAGE_DETAIL: String = "image/main"
        const val IMAGE_FILE = "file"

        // push個別配信 API tag
        const val POST_PUSH_INDIVIDUAL: String = "/api/shop_admin/user_push"
        /**
         * POST_PUSH_DEFAULT ends with a slash and POST_PUSH_INDIVIDUAL does not; the brackets in
         * PUSH_INDIVIDUAL_TARGET are part of the key string.
         */
        const val POST_PUSH_DEFAULT: String = "/api/shop_admin/push/"
        const val PUSH_INDIVIDUAL_TARGET: String = "member_list[]"

        // ポイントプラス付与+
        const val POST_POINT_PLUS_PATH: String = "/api/shop_admin/point/add"

        // ポイント使用
        const val POST_POINT_MINUS_PATH: String = "/api/shop_admin/point/use"

        // mailto
        const val MAIL_TO: String = "mailto:"

        const val REST: String = "rest"
        const val TEXT: String = "text"
        const val SHEET: String = "sheet"
        const val WEB: String = "url"

        // STATIC
        const val SEARCH_COUNT: String = "10000"
        /**
         * SEARCH_COUNT above is a String, so using it as a number needs parsing, while these three
         * limits are Ints.
         */
        const val SPINNER_MAX_POINT_SHOP_INFO_BENEFIT: Int = 999
        const val SPINNER_MAX_POINT_SHOP_INFO_DAY: Int = 12
        const val SPINNER_MAX_POINT_CHARGE: Int = 1998
        const val ABC: String = "abc_analysis"
        const val ABC_RANK: String = "color"
        const val ABC_MONEY: String = "purchase"
        const val ABC_COUNT: String = "visit"

        const val SHOW_STAMP_PANEL: String = "stamp"
        const val SHOW_USED_PANEL: String = "used"

        const val TERMS_URL: String = "https://service.example/app/agreement/"

        // 問い合わせ先TEL
        const val INFO_TEL = "reservation_tel"

        // 問い合わせ先WEB
        const val INFO_WEB = "reservation_url"

        // 問い合わせ先MAIL
        const val INFO_ADDRESS = "info@service.example"

        // お店登録URL
        const val SHOP_REGIST_URL = "https://service.example/shop_petitions"

        // ログインURL
        const val SHOP_LOGIN_URL = "https://service.example/login"

        const val EMERGENCY: String = "emergency"

        // 非対応端末リストPDF
        const val GOOGLE_DRIVE_PDF_URL:String = "http://docs.google.com/viewer?url=https://service.example/pdf/unsupported_devices_list.pdf"

        // 顧客検索
        const val SEARCH_FLAG_USER_ID: String = "custom_user_id_search_flag"
        /**
         * Each search flag key is its field's key plus _search_flag: custom_user_id, member_no,
         * comment and user_name.
         */
        const val SEARCH_FLAG_MOSTA_ID: String = "member_no_search_flag"
        const val SEARCH_FLAG_REMARKS: String = "comment_search_flag"
        const val SEARCH_FLAG_USER_NAME: String = "user_name_search_flag"

        // 特典設定
        const val BENEFIT_POINT_01: String = "bonus/stage1/point"
        /**
         * There are five stages, each with a point key and a text key; isBenefitItem maps position
         * 0 to stage1, so positions run from 0 to 4.
         */
        const val BENEFIT_POINT_02: String = "bonus/stage2/point"
        const val BENEFIT_POINT_03: String = "bonus/stage3/point"
        const val BENEFIT_POINT_04: String = "bonus/stage4/point"
        const val BENEFIT_POINT_05: String = "bonus/stage5/point"

        const val BENEFIT_TEXT_01: String = "bonus/stage1/text"
        const val BENEFIT_TEXT_02: String = "bonus/stage2/text"
        const val BENEFIT_TEXT_03: String = "bonus/stage3/text"
        const val BENEFIT_TEXT_04: String = "bonus/stage4/text"
        const val BENEFIT_TEXT_05: String = "bonus/stage5/text"

        // 管理者認識コード
        const val NOT_TERMINAL_ID: String = "user_not_found"

        // 特典選択フラグ
        const val BENEFIT_PLUS_POINT_FLAG: String = "plus_point_flag"
        const val BENEFIT_LIST: String = "stage"
        const val BENEFIT_NUMBER: String = "posi"

        // 特殊フラグ
        const val BENEFIT_SELECT_POINT: String = "select_point"


        //******************************************************************************
        //      特典API保存項目.
        //------------------------------------------------------------------------------
        private fun isBenefitItem(path: Int, benefitItemPosi: Int): String {
            // The two lists run in parallel by stage, so benefitItemPosi indexes both the same
            // way; a position outside 0 to 4 throws IndexOutOfBoundsException.
            val point:List<String> = mutableListOf(BENEFIT_POINT_01, BENEFIT_POINT_02, BENEFIT_POINT_03, BENEFIT_POINT_04, BENEFIT_POINT_05)
            val text:List<String> = mutableListOf(BENEFIT_TEXT_01, BENEFIT_TEXT_02, BENEFIT_TEXT_03, BENEFIT_TEXT_04, BENEFIT_TEXT_05)
            // Only text_155 picks a text key, and every other ID gets a point key. For example,
            // text_155 with position 2 gives /bonus/stage3/text, and any other ID with 2 gives
            // /bonus/stage3/point.
            return when(path){
                R.string.text_155 ->{
                    "/${text[benefitItemPosi]}"
                }
                else -> {
                    "/${point[benefitItemPosi]}"
                }
            }
        }

        //******************************************************************************
        //      店情報APIのパスを取得する.
        //------------------------------------------------------------------------------
        fun isStaffShopInfoItem(path: Int, benefitItemPosi: Int): String {
            // benefitItemPosi matters only when no branch matches and the call falls through to
            // isBenefitItem; text_104 gives /name whatever the position.
            return when(path){
                R.string.text_104 -> "/$NAME"
                R.string.text_105 -> "/$OUTLINE"
                R.string.text_106 -> "/$AREA_01"
                R.string.text_107 -> "/$AREA_02"
                R.string.text_108 -> "/$TEL"
                R.string.text_110 -> "/$HOLIDAY"
                R.string.text_111 -> "/$TIME"
                // 画像項目は先頭にスラッシュを付けない
                R.string.text_112 -> IMAGE_LIST
                R.string.text_113 -> IMAGE_DETAIL
                // This is the single bonus text key, apart from the staged text keys that text_155
                // selects through isBenefitItem.
                R.string.text_152 -> "/${POINT_CONDITION}"
                else ->              isBenefitItem(path, benefitItemPosi)
            }
        }

        const val MONTH:String="month"


        // APIヘッダ
        const val HEADER_API_VERSION = "DGST-API-version"
        /**
         * All header names share the DGST- prefix; only the API version, OS and app name have
         * fixed values here, and Header pairs each value with its name.
         */
        const val HEADER_API_VERSION_NUMBER = "0.001"
        const val HEADER_OS = "DGST-APP-OS"
        const val HEADER_OS_ANDROID = "android"
        const val HEADER_APP_VERSION = "DGST-APP-Version"
        const val HEADER_APP_NAME = "DGST-EP-Name"
        const val HEADER_APP_NAME_ASHIKARADA = "ashikarada"
        const val HEADER_SESSION_ID = "DGST-Session-Id"
        const val HEADER_TERMINAL_ID = "DGST-Terminal-Id"
    }
}
