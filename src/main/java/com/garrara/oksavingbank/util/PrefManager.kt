package com.garrara.oksavingbank.util

import android.content.Context

/**
 * SharedPreference 사용을 위한 Mediator
 */
object PrefManager {

    /**
     * All entries share this one file, and the names below are encrypted before being stored.
     */
    private const val PREFERENCE_NAME = "okSavingsBank_pref" // 공통 프리퍼런스 이름
    private const val KEY_INSTALL_CHECK = "KEY_INSTALL_CHECK" // 최초 실행 여부
    private const val KEY_UUID = "KEY_UUID" // Device UUID
    private const val KEY_MEMBERSHIP_EMAIL = "KEY_MEMBERSHIP_EMAIL" // 회원가입한 사용자의 이메일
    private const val KEY_PERMISSION_GUIDE = "KEY_PERMISSION_GUIDE" // 최초 권한 안내 알림창 표시 여부
    private const val KEY_PERMISSION_BEFORE_DEL = "KEY_PERMISSION_BEFORE_DEL" // 권한정보 선삭제
    private const val KEY_PUSH_BADGE_COUNT = "KEY_PUSH_BADGE_COUNT" // 푸시 카운트

    // Device UUID 가져오기
    fun getDeviceUUID(context: Context, defValue: String): String {
        // Returns "" rather than defValue if decryption fails.
        return BasePref.getString(context, PREFERENCE_NAME, KEY_UUID, defValue)
    }

    // 최초 실행 여부 확인
    fun getInstallCheck(context: Context, defValue: Boolean): Boolean {
        // Returns false on failure, whatever defValue is.
        return BasePref.getBoolean(context, PREFERENCE_NAME, KEY_INSTALL_CHECK, defValue)
    }

    // 데이터 설정
    fun setDeviceStorage(context: Context, key: String, value: String) {
        BasePref.setString(context, PREFERENCE_NAME, key, value)
    }

    /**
     * Caller keys share a namespace with the KEY_ constants, e.g. key "KEY_UUID" reads the same
     * entry as getDeviceUUID.
     */
    fun getDeviceStorage(context: Context, key: String, defValue: String): String {
        return BasePref.getString(context, PREFERENCE_NAME, key, defValue)
    }

    // 회원가입한 사용자의 이메일 주소 설정
    fun setMembershipEmail(context: Context, value: String) {
        BasePref.setString(context, PREFERENCE_NAME, KEY_MEMBERSHIP_EMAIL, value)
    }

    /**
     * An entry stored as a string makes getInt throw ClassCastException; BasePref catches it and
     * defValue is returned.
     */
    fun getDeviceStorage(context: Context, key: String, defValue: Int): Int {
        return BasePref.getInt(context, PREFERENCE_NAME, key, defValue)
    }

    fun setDeviceStorage(context: Context, key: String, value: Int) {
        BasePref.setInt(context, PREFERENCE_NAME, key, value)
    }

    // Device UUID 세팅하기
    fun setDeviceUUID(context: Context, value: String) {
        BasePref.setString(context, PREFERENCE_NAME, KEY_UUID, value)
    }

    // 최초 권한 안내 알림창 표시 여부
    fun setPermissionGuide(context: Context, value: Boolean) {
        BasePref.setBoolean(context, PREFERENCE_NAME, KEY_PERMISSION_GUIDE, value)
    }

    // 권한정보 선삭제 여부
    fun getPermissionBeforeDel(context: Context, defValue: Boolean): Boolean {
        return BasePref.getBoolean(context, PREFERENCE_NAME, KEY_PERMISSION_BEFORE_DEL, defValue)
    }

    fun setPermissionBeforeDel(context: Context, value: Boolean) {
        BasePref.setBoolean(context, PREFERENCE_NAME, KEY_PERMISSION_BEFORE_DEL, value)
    }

    // 회원가입한 사용자의 이메일 가져오기
    fun getMembershipEmail(context: Context, defValue: String): String {
        return BasePref.getString(context, PREFERENCE_NAME, KEY_MEMBERSHIP_EMAIL, defValue)
    }

    // 최초 실행 설정
    fun setInstallCheck(context: Context, value: Boolean) {
        BasePref.setBoolean(context, PREFERENCE_NAME, KEY_INSTALL_CHECK, value)
    }

    // 푸시 카운트 설정
    fun setBadgeCount(context: Context, value: Int) {
        // The count is stored unencrypted, under an encrypted key.
        BasePref.setInt(context, PREFERENCE_NAME, KEY_PUSH_BADGE_COUNT, value)
    }

    // 최초 권한 안내 알림창 표시 여부 가져오기
    fun getPermissionGuide(context: Context, defValue: Boolean): Boolean {
        return BasePref.getBoolean(context, PREFERENCE_NAME, KEY_PERMISSION_GUIDE, defValue)
    }

    // 푸시 카운트 리턴
    fun getBadgeCount(context: Context, defValue: Int): Int {
        return BasePref.getInt(context, PREFERENCE_NAME, KEY_PUSH_BADGE_COUNT, defValue)
    }
}
