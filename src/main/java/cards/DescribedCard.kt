/*
 * Wraps a BaseCard with a free-text description. toString adds the description line after the base
 * card's text, and the parcel holds the base card followed by descr.
 */
package cards

import android.os.Parcel
import android.os.Parcelable

/**
 * Card with a description.
 */
open class DescribedCard(var baseCard: BaseCard = BaseCard(),
                    var descr: String = "" ): Parcelable {

    override fun toString(): String {
        return "$baseCard\n" +
                "Описание='$descr'"
    }

    //region Parcelable

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            // The incoming parcel flags are passed unchanged to the nested card.
            writeParcelable(baseCard, flags)
            writeString(descr)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DescribedCard> = DescribedCardCreator()
    }

    class DescribedCardCreator: Parcelable.Creator<DescribedCard> {
        /**
         * Reads the nested base card and then the description, mirroring writeParcelable followed
         * by writeString.
         */
        override fun createFromParcel(parcel: Parcel) = DescribedCard(
                parcel.readParcelable(DescribedCard::class.java.classLoader),
                parcel.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<DescribedCard>(size)
    }

    //endregion

}
