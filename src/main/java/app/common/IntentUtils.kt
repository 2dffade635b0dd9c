package app.common

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.telephony.TelephonyManager
import com.selsaro.velnodor.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Intent checks, the messaging topics that depend on the device, and the download folder with the
 * names of the files saved in it.
 */
object IntentUtils {
    val instance: IntentUtils get() = this

    /** The country of the network or SIM, lower case, or null when the device does not tell. */
    fun getCountry(context: Context): String? {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = telephony?.networkCountryIso?.ifEmpty { telephony.simCountryIso }
        return if (country.isNullOrEmpty()) null else country.lowercase(Locale.ROOT)
    }

    /**
     * The topic to leave: the fallback subscribed while the country was unknown. It throws while
     * the country is still unknown.
     */
    fun getTopic(context: Context): String {
        checkNotNull(getCountry(context)) { "country unknown" }
        return "unknown_country"
    }

    fun canResolve(context: Context, intent: Intent): Boolean =
        intent.resolveActivity(context.packageManager) != null

    /** DCIM/<app name>, made when missing. */
    fun getDownloadPath(context: Context): String {
        val dcim = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM)
        val folder = File(dcim, context.getString(R.string.app_name))
        folder.mkdirs()
        return folder.absolutePath
    }

    fun getImageFileName(username: String): String = username + "_I_" + timestamp() + ".jpg"

    fun getVideoFileName(username: String): String = username + "_V_" + timestamp() + ".mp4"

    private fun timestamp(): String =
        SimpleDateFormat("yyyy_MMM_dd_hh_mm_ss", Locale.US).format(Calendar.getInstance().time)
}
