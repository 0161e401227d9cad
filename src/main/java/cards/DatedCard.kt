/*
 * Pairs a nested BaseCard with a description and a date and prints them as labelled lines. In the
 * parcel the base card comes first, then descr, then date.
 */
package cards

import android.os.Parcel
import android.os.Parcelable

/**
 * Card with a date and description.
 */
open class DatedCard(var baseCard: BaseCard = BaseCard(),
          var descr: String = "",
          var date: String = ""
): Parcelable {

    override fun toString(): String {
        return "$baseCard\n" +
                "Дата='$date'\n" +
                "Описание='$descr'"
    }

    //region Parcelable

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeParcelable(baseCard, flags)
            writeString(descr)
            writeString(date)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DatedCard> = DatedCardCreator()
    }

    class DatedCardCreator: Parcelable.Creator<DatedCard> {
        /**
         * Fields must be read in exactly the order writeToParcel wrote them. This class's loader
         * is passed so that the nested BaseCard class can be resolved while reading.
         */
        override fun createFromParcel(parcel: Parcel): DatedCard = DatedCard(
                parcel.readParcelable(DatedCard::class.java.classLoader),
                parcel.readString(),
                parcel.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<DatedCard>(size)
    }

    //endregion

}
