/*
 * Offers a null check that returns its argument or throws NullPointerException, and a holder that
 * writes its bytes to a Parcel.
 */
package common

import android.os.Parcel

object ArgumentChecks {
    @JvmStatic
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException()
}

/** Data sent to a bound service. */
class ParcelableData(private val bytes: ByteArray) {
    fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeByteArray(bytes)
}
