/*
 * Holds one image linked to a transport object, with Gson names for its JSON fields and the image
 * bytes serialized through ByteArrayAdapter. Equality, hashing and text output are written by hand
 * so that the byte array is compared, hashed and printed by its content rather than by its
 * reference.
 */
package app.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import ua.lorlatec.mox.core.api.adapters.ByteArrayAdapter
import ua.lorlatec.mox.core.dao.BaseBindModel
import java.util.Arrays

class BindTransportImageModel(
        @SerializedName("dev_ID")
        var devId: String = "",

        @SerializedName("Object_ID")
        var transportId: Int = 0,

        @SerializedName("ObjectType")
        var transportType: String = "",

        @SerializedName("ImageOrder")
        var imageOrder: Int = 0,

        @JsonAdapter(ByteArrayAdapter::class)
        @SerializedName("image")
        var image: ByteArray = ByteArray(0)
): BaseBindModel() {
        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as BindTransportImageModel

                if (devId != other.devId) return false
                if (transportId != other.transportId) return false
                if (transportType != other.transportType) return false
                if (imageOrder != other.imageOrder) return false
                // contentEquals compares the arrays byte by byte. Plain != on a ByteArray compares
                // references, so two models holding the same bytes would count as different.
                if (!image.contentEquals(other.image)) return false

                return true
        }


        /**
         * This must agree with equals. Each field is folded in with the multiplier 31; for
         * example, with only transportId 5 and imageOrder 2 differing, swapping them changes the
         * hash.
         */
        override fun hashCode(): Int {
                var result = devId.hashCode()
                result = 31 * result + transportId
                result = 31 * result + transportType.hashCode()
                result = 31 * result + imageOrder
                // contentHashCode pairs with the contentEquals check in equals, so equal bytes
                // give equal hashes.
                result = 31 * result + image.contentHashCode()
                return result
        }

        override fun toString(): String {


                // Arrays.toString lists every byte, for example [1, -2, 3], so the string grows
                // with the image size.
                return "BindTransportImageModel(devId=$devId, transportId=$transportId, transportType=$transportType, imageOrder=$imageOrder," +
                        " image=${Arrays.toString(image)})"
        }


}
