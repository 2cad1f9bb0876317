/*
 * Stores and reads SharedPreferences entries whose names are AESUtil ciphertexts of the given
 * keys. String values are encrypted too, while int and boolean values are stored as they are.
 * Reads find the entry only because encrypting the same key again yields the same name. Exceptions
 * are swallowed, so a setter may silently write nothing and a getter falls back to a value.
 */
package com.garrara.oksavingbank.util

import android.content.Context

/**
 * SharedPreference에 데이터를 암호화 저장, 복호화 처리
 */
object BasePref {

    fun setInt(context: Context, prefName: String, defKey: String, defValue: Int) {
        val pref = context.getSharedPreferences(prefName, 0)
        val editor = pref.edit()
        try {
            val aes = AESUtil()
            // If encryption throws, commit still runs with an empty edit.
            editor.putInt(aes.encrypt(defKey), defValue)
        } catch (e: Exception) {
        }
        editor.commit()
    }

    fun setString(context: Context, prefName: String?, defKey: String, defValue: String) {
        val pref = context.getSharedPreferences(prefName, 0)
        val editor = pref.edit()
        try {
            val aes = AESUtil()
            editor.putString(
                aes.encrypt(defKey),
                aes.encrypt(defValue)
            )
        } catch (e: Exception) {
        }
        editor.commit()
    }

    fun setBoolean(context: Context, prefName: String, defKey: String, defValue: Boolean) {
        try {
            val aes = AESUtil()
            val key = aes.encrypt(defKey)

            // Unlike setInt and setString, a failure here skips commit entirely.
            val pref = context.getSharedPreferences(prefName, 0)
            val editor = pref.edit()
            editor.putBoolean(key, defValue)
            editor.commit()
        } catch (e: Exception) {
        }
    }

    fun getInt(context: Context, prefName: String, defKey: String, defValue: Int): Int {
        val pref = context.getSharedPreferences(prefName, 0) ?: return defValue
        try {
            val aes = AESUtil()
            return pref.getInt(aes.encrypt(defKey), defValue)
        } catch (e: Exception) {
        }
        // Reached only when encrypting the key throws.
        return defValue
    }

    fun getString(context: Context, prefName: String, defKey: String, defValue: String): String {
        try {
            val aes = AESUtil()
            val encKey = aes.encrypt(defKey)
            val pref = context.getSharedPreferences(prefName, 0)
            // A missing key returns defValue as given, without decrypting it.
            val stored = pref.getString(encKey, null) ?: return defValue
            return aes.decrypt(stored)
        } catch (e: Exception) {
        }
        // A decryption failure returns an empty string, not defValue.
        return ""
    }

    fun getBoolean(context: Context, prefName: String, defKey: String, defValue: Boolean): Boolean {
        try {
            val aes = AESUtil()
            val encKey = aes.encrypt(defKey)
            val pref = context.getSharedPreferences(prefName, 0)
            return pref.getBoolean(encKey, defValue)
        } catch (e: Exception) {
        }
        // A failure returns false whatever defValue was given.
        return false
    }
}
