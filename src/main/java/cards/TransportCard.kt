/*
 * Describes one transport unit as a card: a BaseCard plus a name, a type, dates, counters,
 * balances and three string lists. Instances come either from fromItem, which copies fields from a
 * TransportRecord, or from the Parcel creator, which reads all fifteen fields in the order
 * writeToParcel writes them. Equality and hashing use only baseCard.typeId. toString looks up
 * vehicle and driver records to build a readable summary.
 */
package cards

import android.os.Parcel
import android.os.Parcelable
import app.models.TransportRecord
import app.records.DriverRecord
import app.records.Vehicle
import app.util.DeviceUtils

/**
 * Transport card.
 */
class TransportCard(var baseCard: BaseCard = BaseCard(),
                var name: String = "",
                var type: String = "",
                var date: String = "",
                var trips: Int = 0,
                var transportType: Int = -1,
                var stamps: ArrayList<String> = ArrayList(10),
                var dateReg: String = "",
                var balance: Int = -1,
                var bonusBalance: Int = 0,
                var cashBalance: Int = 0,
                var validityDays: Int = 0,
                var cardLimit: Int = 0,
                var ttns: ArrayList<String> = ArrayList(10),
                var stampsFuel: ArrayList<String> =  ArrayList(10)
): Parcelable {

    /**
     * Equality looks only at baseCard.typeId; name, stamps, balances and the other fields do not
     * take part. Anything that is not a TransportCard, null included, is not equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is TransportCard && baseCard.typeId == other.baseCard.typeId
    }

    /**
     * Returning typeId keeps hashCode consistent with equals. Cards with the same typeId therefore
     * collapse into one entry in hash-based sets and maps.
     */
    override fun hashCode(): Int = baseCard.typeId

    override fun toString(): String {
        // The vehicle is found by typeId together with type, and the driver by transportType,
        // which fromItem fills from the record's driverId. Either lookup may give null, and then
        // the template prints the text null on that line.
        val vehicle = Vehicle.findByTranIdAndType(baseCard.typeId, type)
        val driver = DriverRecord.findByDriverId(transportType)
        return "$baseCard\n" +
                "'$name'\n" +
                "Гос. №: '${vehicle?.stateNumber}'\n" +
                "Инв. №: '${vehicle?.invNumber}'\n" +
                "Орг:'${vehicle?.farmName}'\n" +
                "Перев:'${driver?.getDriverNameKey()}'\n" +
                "Пломбы:${stamps.joinToString(";")}"
    }

    //region Parcelable

    override fun writeToParcel(out: Parcel, parcelFlags: Int) {
        out.apply {
            writeParcelable(baseCard, parcelFlags)
            writeString(name)
            writeString(type)
            writeString(date)
            writeInt(trips)
            writeInt(transportType)
            writeStringList(stamps)
            writeString(dateReg)
            writeInt(balance)
            writeInt(bonusBalance)
            writeInt(cashBalance)
            writeInt(validityDays)
            writeInt(cardLimit)
            writeStringList(ttns)
            writeStringList(stampsFuel)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TransportCard> = TransportCardCreator()

        // Create transport card from a transport record
        fun fromItem(item: TransportRecord): TransportCard {
            val card = TransportCard()
            // Set base card fields
            card.baseCard.cardId = item.transportTag
            card.baseCard.typeId = item.objectId
            card.baseCard.flags = 13
            // Set card fields
            card.name = item.tranName
            card.type = item.objectType
            card.date = DeviceUtils.formatIso8601(item.dateR)
            // The record's state goes into bonusBalance and its driverId into transportType.
            // balance keeps its default of -1.
            card.bonusBalance = item.state
            card.transportType = item.driverId
            // The stamp string is split on semicolons. For example, "A;B" appends two entries, A
            // and B, and a string without a semicolon becomes a single entry.
            card.stamps.addAll(item.stampNo.split(";"))
            return card
        }
    }

    class TransportCardCreator: Parcelable.Creator<TransportCard> {
        /**
         * Reads in write order. The three string lists are read as the seventh, fourteenth and
         * fifteenth values, matching the writeStringList calls.
         */
        override fun createFromParcel(parcel: Parcel): TransportCard = TransportCard(
                parcel.readParcelable(TransportCard::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.createStringArrayList(),
                parcel.createStringArrayList()
        )
        override fun newArray(size: Int) = arrayOfNulls<TransportCard>(size)
    }

    //endregion

}
