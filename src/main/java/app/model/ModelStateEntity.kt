/*
 * Holds mutable model state with a default for every field, so it can be built empty and filled in
 * later.
 */
package app.model

import cards.TransportCard

/**
 * Equality compares all ten properties, list contents included; agrotoolList cannot be reassigned,
 * only its contents changed.
 */
data class ModelStateEntity(
    var lastReadCardType: Int = 0,
    var driverName: String = "",
    var wialonId: Long = 0,
    var transportState: Int = 0,
    var state: Int = 0,
    var transportName: String = "",
    var stampsList: ArrayList<String> = ArrayList(),
    var fuelStampsList: ArrayList<String> = ArrayList(),
    var ttnsList: ArrayList<String> = ArrayList(),
    val agrotoolList: ArrayList<TransportCard> = ArrayList()
)
