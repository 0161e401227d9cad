/*
 * Attaches a name to a BaseCard. The base card is parcelled as a nested Parcelable, the name
 * follows as a string, and toString adds one name line.
 */
package cards

import android.os.Parcel
import android.os.Parcelable

/**
 * Card with a name.
 */
open class NamedCard(var baseCard: BaseCard = BaseCard(),
          var name: String = ""): Parcelable {

    override fun toString(): String {
        return "$baseCard\n" +
                "Имя='$name'"
    }

    //region Parcelable

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeParcelable(baseCard, flags)
            writeString(name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<NamedCard> = NamedCardCreator()
    }

    class NamedCardCreator: Parcelable.Creator<NamedCard> {
        /**
         * The read order must match writeToParcel, with the nested card first and then the name.
         * Reordering either side shifts every later value.
         */
        override fun createFromParcel(parcel: Parcel) = NamedCard(
                parcel.readParcelable(NamedCard::class.java.classLoader),
                parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<NamedCard>(size)
    }

    //endregion

}
