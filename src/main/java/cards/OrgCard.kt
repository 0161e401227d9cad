/*
 * Attaches an organisation and a person's name to a BaseCard. The class is final, so it cannot be
 * subclassed.
 */
package cards

import android.os.Parcel
import android.os.Parcelable

class OrgCard(var baseCard: BaseCard = BaseCard(),
              var organiztion: String = "",
              var name: String = ""): Parcelable {

    override fun toString(): String {
        return "$baseCard\n" +
                "Ім\u02bcя='$name'\n" +
                "Організація='$organiztion'"
    }

    //region Parcelable

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            // The write order is baseCard, organiztion, name, but toString prints name before
            // organiztion. The creator must follow this write order, not the display order.
            writeParcelable(baseCard, flags)
            writeString(organiztion)
            writeString(name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<OrgCard> = OrgCardCreator()
    }

    class OrgCardCreator: Parcelable.Creator<OrgCard> {
        override fun createFromParcel(parcel: Parcel) = OrgCard(
                parcel.readParcelable(OrgCard::class.java.classLoader),
                parcel.readString(),
                parcel.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<OrgCard>(size)
    }

    //endregion

}
