package iut.qwirkle.qwirklemobile.data.remote.interceptor

interface TokenManager {
    fun getToken(): String?
    fun getUsername(): String?
    fun saveSession(token: String, username: String?)
    fun clear()
}
