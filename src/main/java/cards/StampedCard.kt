/*
 * Extends a BaseCard with a date, two stamp counters, a last-update string and a list of stamp
 * strings, and round-trips all six through a Parcel in declaration order. toString shows only the
 * base card, the date and the stamps joined by a comma and space. stampCount, stampLimit and
 * lastUpdate are left out of it.
 */
package cards

import android.os.Parcel
import android.os.Parcelable

/**
 * Card with a date and a list of stamps.
 */
open class StampedCard(var baseCard: BaseCard = BaseCard(),
                  var date: String = "",
                  var stampCount: Int = 0,
                  var stampLimit: Int = 0,
                  var lastUpdate: String = "",
                  var stamps: ArrayList<String> = ArrayList()
): Parcelable {

    override fun toString(): String {
        return "$baseCard\n" +
                "Дата='$date'\n" +
                "Stamps='${stamps.joinToString{ it }}'"
    }

    //region Parcelable

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeParcelable(baseCard, flags)
            writeString(date)
            writeInt(stampCount)
            writeInt(stampLimit)
            writeString(lastUpdate)
            // writeStringList stores the list length and then each string. createStringArrayList
            // in the creator rebuilds a new ArrayList from them.
            writeStringList(stamps)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<StampedCard> = StampedCardCreator()
    }

    class StampedCardCreator: Parcelable.Creator<StampedCard> {
        override fun createFromParcel(parcel: Parcel) = StampedCard(
                parcel.readParcelable(StampedCard::class.java.classLoader),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.createStringArrayList()
        )
        override fun newArray(size: Int) = arrayOfNulls<StampedCard>(size)
    }

    //endregion

}
