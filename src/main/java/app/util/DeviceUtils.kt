/*
 * Top-level helpers for device identity, connectivity, bitmap encoding and decoding, date
 * formatting and Realm persistence, plus a DeviceUtils object that forwards to them. The emulator
 * flag and the sentinel empty date are each computed lazily once and then shared by every caller.
 * getDeviceId hashes a platform identifier with md5 and hex-encodes it, and storeDeviceId caches
 * that result in GlobalPreference. formatIso8601 compares a date against the sentinel date to
 * choose between a formatted string and an empty marker.
 */
package app.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.nfc.CardBytes
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmModel
import retrofit2.Response
import ua.lorlatec.mox.core.dao.BaseBindModel
import ua.lorlatec.mox.core.preference.GlobalPreference
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Runs EmulatorDetector only on the first isEmulator call, and later calls reuse that result.
 */
private val emulatorCheck: Lazy<Boolean> = lazy(EmulatorDetector)

/**
 * Built once from EmptyDateProvider, so every getEmptyDate caller gets the same Date instance.
 */
private val emptyDate: Lazy<Date> = lazy(EmptyDateProvider)

public val secondMillis: Long = 1000

private val alphanumerics: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')

/**
 * Returns an empty array for null. Otherwise the bitmap is recycled after encoding, so callers
 * must not draw or reuse it afterwards.
 */
public fun compressToJpeg(bitmap: Bitmap?): ByteArray {
  if (bitmap == null) return ByteArray(0)

  val stream: ByteArrayOutputStream = ByteArrayOutputStream()
  bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
  bitmap.recycle()
  return stream.toByteArray()
}

public fun getDeviceName(): String {
  val manufacturer: String = Build.MANUFACTURER
  val model: String = Build.MODEL
  // Example: manufacturer "abc" and model "x1" give "ABC X1".
  return "${manufacturer.uppercase(Locale.getDefault())} ${model.uppercase(Locale.getDefault())}"
}

public fun getEmptyDate(): Date = emptyDate.value

public fun isEmulator(): Boolean = emulatorCheck.value

public fun Activity.isNetworkAvailable(): Boolean {
  // Throws if the service is unavailable. Returns true whenever some active network is reported.
  val connectivityManager: ConnectivityManager? = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
  return connectivityManager!!.getActiveNetworkInfo() != null
}

public fun Fragment.isFragmentNetworkAvailable(): Boolean {
  // Throws when the fragment is not attached to an activity.
  return getActivity()!!.isNetworkAvailable()
}

public fun ByteArray.md5(): ByteArray {
  try {
    val md5: MessageDigest = MessageDigest.getInstance("MD5")
    return md5.digest(this)
  } catch (e: NoSuchAlgorithmException) {
    // An empty result signals that MD5 is unavailable, and getDeviceId checks for it.
    return ByteArray(0)
  }
}

@SuppressLint("HardwareIds")
public fun getDeviceId(context: Context): String {
  var s: String? = null
  // From Android 10 the ANDROID_ID setting is read without any permission check. Older releases
  // need READ_PHONE_STATE and return "" without it.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
  } else {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      return ""
    }

    // Below Android 8 the legacy device ID is used, otherwise the IMEI. A null manager or a null
    // ID yields "".
    val manager: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      if (manager != null) {
        s = manager.getDeviceId()
      }
    } else if (manager != null) {
      s = manager.getImei()
    }

    if (s == null) {
      return ""
    }
  }

  val deviceId: ByteArray = s!!.toByteArray(Charsets.UTF_8).md5()
  // Guards the byte swaps below, which index up to 7 and would fail on the empty array md5 returns
  // on error.
  if (deviceId.size == 0) {
    return ""
  }
  // Swap byte pairs of the digest before encoding it
  var tmp: Byte = deviceId[0]
  deviceId[0] = deviceId[3]
  deviceId[3] = tmp
  tmp = deviceId[1]
  deviceId[1] = deviceId[2]
  deviceId[2] = tmp
  tmp = deviceId[4]
  deviceId[4] = deviceId[5]
  deviceId[5] = tmp
  tmp = deviceId[6]
  deviceId[6] = deviceId[7]
  deviceId[7] = tmp
  // Only bytes 0-7 move: digest b0..b15 becomes b3 b2 b1 b0 b5 b4 b7 b6 b8..b15.
  // Uppercased with the default locale.
  return CardBytes.toHex(deviceId).uppercase(Locale.getDefault())
}

/**
 * Opens the default Realm, upserts the body in one transaction and always closes the instance.
 * Exceptions are printed and swallowed, so callers cannot tell whether the write happened.
 */
public fun <T : RealmModel> saveListToRealm(response: Response<ArrayList<T>>?) {
  // Does nothing when the response or its body is null.
  if (response != null && response.body() != null) {
    val realm: Realm = Realm.getDefaultInstance()

    try {
      realm.executeTransaction { transactionRealm -> saveListToRealm(response, transactionRealm) }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      if (!realm.isClosed) {
        realm.close()
      }
    }
  }
}

public fun Context.storeDeviceId() {
  // Requires the phone-state permission even on Android 10 and later, and writes only when no ID
  // is stored yet. An empty result leaves the length at 0, so a later call tries again.
  if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
    if (GlobalPreference.deviceId.length == 0) {
      GlobalPreference.deviceId = getDeviceId(this)
    }
  }
}

public fun decodeSampledBitmap(file: File?): Bitmap? {
  if (file == null) return null

  val options: BitmapFactory.Options = BitmapFactory.Options()
  // The first pass reads only the dimensions, not the pixels.
  options.inJustDecodeBounds = true
  BitmapFactory.decodeFile(file.getAbsolutePath(), options)
  val width: Int = options.outWidth
  val height: Int = options.outHeight
  // Example: 4000x3000 gives min(5, 5) = 5. An image smaller than 800x600 gives 0, which the
  // decoder treats like 1, meaning full size.
  if (width > height) {
    options.inSampleSize = Math.min(width / 800, height / 600)
  } else {
    options.inSampleSize = Math.min(width / 600, height / 800)
  }

  options.inJustDecodeBounds = false
  return BitmapFactory.decodeFile(file.getAbsolutePath(), options)
}

public fun Date.formatIso8601(): String {
  // The sentinel date and anything earlier map to BaseBindModel.EMPTY_C_DATE. Later dates are
  // formatted in local time with no zone offset.
  if (after(getEmptyDate())) {
    val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    df.setTimeZone(TimeZone.getDefault())
    return df.format(this)
  }
  return BaseBindModel.EMPTY_C_DATE
}

/**
 * Copies into a new ArrayList, so later adds or removes on the source do not show in the result.
 */
public fun <T> RealmList<T>.toArrayList(): ArrayList<T> = ArrayList(this)

public fun <T> List<T>.toArrayList(): ArrayList<T> = ArrayList(this)

public fun booleanToInt(check: Boolean): Int {
  return if (check) 1 else 0
}

/**
 * body() is non-null here because the public overload checks it before opening the transaction.
 */
private fun <T : RealmModel> saveListToRealm(response: Response<ArrayList<T>>, realm: Realm) {
  realm.insertOrUpdate(response.body()!!)
}

/** The functions above under one name, for the DeviceUtils.x(...) callers. */
object DeviceUtils {
  fun storeDeviceId(context: Context) = context.storeDeviceId()
  /**
   * The call is qualified because an unqualified isEmulator() here would resolve to this member
   * and recurse.
   */
  fun isEmulator(): Boolean = app.util.isEmulator()
  fun isNetworkAvailable(activity: Activity): Boolean = activity.isNetworkAvailable()
  fun formatIso8601(date: Date): String = date.formatIso8601()
  fun compressToJpeg(bitmap: Bitmap?): ByteArray = app.util.compressToJpeg(bitmap)
  fun decodeSampledBitmap(file: File?): Bitmap? = app.util.decodeSampledBitmap(file)
  fun getDeviceName(): String = app.util.getDeviceName()
  fun getSecondMillis(): Long = secondMillis
  fun <T> realmToArrayList(list: RealmList<T>): ArrayList<T> = list.toArrayList()
  fun <T> toArrayList(list: List<T>): ArrayList<T> = list.toArrayList()
}
