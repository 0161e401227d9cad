/*
 * Holds the three fields that the other card classes here nest inside themselves. It writes them
 * into an Android Parcel as one string followed by two ints, and each wrapper card writes its
 * BaseCard first.
 */
package cards

import android.os.Parcel
import android.os.Parcelable

/**
 * Base card: card ID, type ID and flags.
 */
open class BaseCard(
        var cardId: String = "",
        var typeId: Int = 0,
        var flags: Int = -1) : Parcelable {

    override fun toString(): String {
        return "ID карты='$cardId'\n" +
                "ID='$typeId'"
    }

    //region Parcelable

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(cardId)
            writeInt(typeId)
            // The qualified this is needed because the method's flags parameter shadows the
            // property. The card's own flags are written, not the parcel flags.
            writeInt(this@BaseCard.flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseCard> = BaseCardCreator()
    }

    class BaseCardCreator: Parcelable.Creator<BaseCard> {
        /**
         * Reads the values back in the order they were written: cardId, typeId, then flags.
         */
        override fun createFromParcel(parcel: Parcel) = BaseCard(
                parcel.readString(), parcel.readInt(), parcel.readInt())
        override fun newArray(size: Int) = arrayOfNulls<BaseCard>(size)
    }

    //endregion

}
