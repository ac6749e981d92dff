/*
 * Stores the login token, user id, user name and password as strings in one private
 * SharedPreferences file. init must run before any other call, because sp is lateinit. Each save
 * writes with commit(), which blocks until the write finishes. Each load returns "" when its key
 * was never saved.
 */
package com.galrolor.wanourhy.store

import android.content.Context
import android.content.SharedPreferences

import com.galrolor.wanourhy.base.AppApplication

object PreferenceUtil {
    private lateinit var sp: SharedPreferences

    fun init(application: AppApplication) {
        sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    fun saveToken(token: String) {
        sp.edit().putString("token", token).commit()
        // Keeps the in-memory token on the application in step with the stored one, so readers of
        // AppApplication.instance.token see the new value without reading the preferences again.
        AppApplication.instance.token = token
    }

    fun loadUserId() = sp.getString("user_id", "")


    fun saveUserId(userId: String) {
        sp.edit().putString("user_id", userId).commit()
    }

    fun loadToken() = sp.getString("token", "")


    fun saveUserName(userName: String) {
        sp.edit().putString("user_name", userName).commit()
    }

    fun loadUserName() = sp.getString("user_name", "")

    fun savePsd(password: String) {
        sp.edit().putString("password", password).commit()
    }

    fun loadPsd() = sp.getString("password", "")


    private const val SP_NAME = "sp"
    private const val FIRE_BASE_TOKEN = "fire_base_token"
}
