package iut.qwirkle.qwirklemobile.data.remote.interceptor

import android.content.Context

/** Keeps the session token and username in the app's shared preferences, across starts. */
class SharedPrefsTokenManager(context: Context) : TokenManager {
    private val prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    override fun getToken(): String? = prefs.getString("token", null)

    override fun getUsername(): String? = prefs.getString("username", null)

    override fun saveSession(token: String, username: String?) {
        prefs.edit().putString("token", token).putString("username", username).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }
}
