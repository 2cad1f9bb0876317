/*
 * Holds app-wide settings grouped into nested singleton objects: common file names, sizes and
 * update codes, a mutable flag, mutable timestamp fields, and preference keys with their table
 * name. Flags and Timestamps hold vars rather than consts. Because they live in Kotlin objects,
 * each value is one process-wide instance that any code can read and change.
 */
package syvitec.selvolio.value

object Constant {

    object Common {
        const val IAU_HOME = "hybrid_index.html"
        /**
         * Evaluates to the Int 30000.
         */
        const val NETWORK_TIMEOUT = 1000 * 30

        const val SELVOLIO_SERVLET = "selvolio"

        const val WEBSQUAREDIR = "websquare"
        /**
         * Evaluates to 6144.
         */
        const val BUFFER = 6 * 1024
        const val NOMEDIA = ".nomedia"
        const val FONT_PATH = "native-font"

        /**
         * FCM으로부터 얻은 토큰을 등록할 서버 URL
         * */
        const val FCM_PUSH_SERVER_URL = "http://push.example/user"

        /**
         * resource 타이머 주기 (3초)
         * **/
        const val SECURITY_RESOURCE_TIMER_PERIOD = (1000 * 3).toLong()

        /**
         * 압축 파일 풀기 재시도 횟수 (5번)
         * **/
        const val UNZIP_RETRY_COUNT = 5

        /**
         * These are three distinct Int codes, 0, 1 and 2. Only their values are defined here, so
         * callers must compare against these constants rather than literals.
         */
        const val ENGINE_UPDATE_NONE = 0
        const val ENGINE_UPDATE_FROM_LOCAL = 1
        const val ENGINE_UPDATE_FROM_SERVER = 2

        const val ASSET_ZIP = "www_content.zip"
    }

    object Flags {
        /**
         * Starts false. Since Flags is a singleton, a write by any caller is seen by every reader.
         */
        var IAU_SKIP_OTHERS_JS = false
    }

    object Timestamps {
        // timestamp 기록용 변수들
        var lastUpdate = 0L
        /**
         * Every timestamp field starts at 0L and is shared process-wide through the singleton.
         */
        var lastCheck = 0L
        var lastSync = 0L
        var lastRetry = 0L
        var lastPoll = 0L
        var lastReset = 0L
        var lastSave = 0L
        var lastLoad = 0L
        var lastResume = 0L
    }

    /**
     * preferences key
     * */
    object Preference {
        //**하단의 value는 모두 string입니다.
        object Key {
            /**
             * Stored data is looked up by these exact strings, so changing a value here leaves
             * data saved under the old key unreachable.
             */
            const val DENIEDPERMISSIONS = "deniedpermissions"
            const val REFRESHHASH = "refreshTableHash"
            const val LOCALRESOURCEHASH = "localResourceHash"
            const val APPVERSION = "appVersion"
            const val ASSETZIPCHECKSUM = "assetZipCheckSum"
            const val ENGINEVERSION = "engineVersion"
            const val HYBRIDVERSION = "hybridVersion"
            const val STARTPAGEFIRSTLOADED = "startPageFirstLoaded"
            const val CUSTOMUPDATEETAG = "customUpdateEtag"
            const val DOWNLOADREFRESHZIP = "firstrefresh"
            /** patch version**/
            const val PATCHNUMBER = "patchNumber"
        }

        /**
         * preferences table name
         * */
        object Table {
            const val HYBRIDDATA = "hybridData"
        }
    }
}
