package app.instagram

import android.content.Context
import app.common.PrefsHelper
import com.android.volley.Header

/**
 * Keeps Instagram's session cookies in the prefs that the screens read (DS_USER_ID, DS_USER,
 * SESSION_ID, CSRFTOKEN) and sends them back with each request.
 */
class SessionCookieStore private constructor() {

    /** Stores the cookies of a "name=value; name=value" string; false when it holds no session. */
    fun saveCookieString(cookies: String?): Boolean {
        val pairs = cookies?.split(";") ?: return false
        pairs.forEach { save(it) }
        return pairs.any { it.substringBefore('=').trim() == "sessionid" && it.substringAfter('=', "").isNotBlank() }
    }

    /** Stores the cookies a response sets. */
    fun saveResponseCookies(headers: List<Header>?) {
        headers?.filter { it.name.equals("Set-Cookie", ignoreCase = true) }
            ?.forEach { save(it.value.substringBefore(';')) }
    }

    /** Adds the stored session as the Cookie header. */
    fun addCookies(headers: MutableMap<String, String>) {
        val prefs = PrefsHelper.instance
        val cookie = NAMES.entries.map { (cookie, pref) -> "$cookie=" + prefs.getString(pref, "").trim() }
        headers["Cookie"] = cookie.joinToString("; ")
    }

    private fun save(pair: String) {
        val name = pair.substringBefore('=').trim()
        val value = pair.substringAfter('=', "").trim().trim('"')
        val pref = NAMES[name] ?: return
        if (value.isNotEmpty()) PrefsHelper.instance.putString(pref, value)
    }

    companion object {
        /** Cookie name to the pref it is kept in. */
        private val NAMES = linkedMapOf(
            "ds_user_id" to "DS_USER_ID", "ds_user" to "DS_USER",
            "sessionid" to "SESSION_ID", "csrftoken" to "CSRFTOKEN")
        private val store = SessionCookieStore()

        @JvmStatic
        fun getInstance(context: Context): SessionCookieStore {
            PrefsHelper.instance.init(context)
            return store
        }
    }
}
