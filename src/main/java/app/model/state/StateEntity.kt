/*
 * A mutable holder of transport state values with empty defaults; stamps starts as an empty list
 * with room for ten.
 */
package app.model.state

import app.models.PhotoRecord

data class StateEntity(
    var transportState: Int = 0,
    var state: Int = 0,
    var date: String = "",
    var stamps: ArrayList<String> = ArrayList(10),
    var organizationName: String = "",
    var transportName: String = "",
    var driverName: String = "",
    var transportPhoto: PhotoRecord? = null
)
