/*
 * Holds one page's image path, size, caption, aeIds and timestamp, and turns the page into request
 * entries. toPageItems expands a page into one CheckObjectResult per aeId, and toPagePayload wraps
 * the image as compressed JPEG data. Both force remoteId with !!, so it must be set before either
 * is called.
 */
package app.document

import app.realm.model.CheckObjectResult
import app.realm.model.DocumentPhoto
import app.util.DeviceUtils
import io.realm.RealmList
import io.realm.RealmObject
import java.io.File
import java.io.Serializable
import java.util.Date

/**
 * Represents a page of a document: an image with its size, caption and AE ids
 */
open class Page : Serializable, RealmObject() {

    var remoteId: Int? = null
    var aeIds: RealmList<Int> = RealmList()
    var caption: String? = null
    var imagePath: String? = null               // file path to the image on filesystem
    var width: Float = 0f
    var height: Float = 0f
    var synced: Boolean = false
    /**
     * Records the local time at construction in millisecond form with no zone. updateTimestamp
     * stamps it again.
     */
    var createdAt: String = String.format("%tY-%<tm-%<tdT%<tH:%<tM:%<tS.%<tL",
        Date() // yyyy-MM-ddTHH:mm:ss.SSS
    )

    fun updateTimestamp() {
        createdAt = String.format("%tY-%<tm-%<tdT%<tH:%<tM:%<tS.%<tL",
            Date() // yyyy-MM-ddTHH:mm:ss.SSS
        )
    }

    companion object {

        fun toPageItems(page: Page): List<CheckObjectResult> {
            val checkObjResultLst = mutableListOf<CheckObjectResult>()
            for (aeId in page.aeIds) {

                checkObjResultLst.add(
                    CheckObjectResult().apply {
                        apId = page.remoteId!!
                        this.aeId = aeId
                        // The page's width and height are sent in the latitude and longitude
                        // fields.
                        latitude = page.width
                        longitude = page.height
                        // A null caption is sent as an empty string.
                        comment = page.caption ?: ""
                        valStr = ""
                        dateR = page.createdAt
                    }
                )
            }
            return checkObjResultLst
        }

        fun toPagePayload(page: Page, docGuid: String): DocumentPhoto =
            DocumentPhoto().apply {
                apId = page.remoteId!!
                // Reads and decodes the image file with DeviceUtils.decodeSampledBitmap, then
                // compresses it, so each call does file input and output.
                photo = DeviceUtils.compressToJpeg(DeviceUtils.decodeSampledBitmap(File(page.imagePath.toString())))
                this.docGuid = docGuid
            }

    }
}
