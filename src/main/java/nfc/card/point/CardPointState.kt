package nfc.card.point

import ua.lorlatec.mox.core.dao.CardReadWriteResult
import ua.lorlatec.mox.ui.nfc.card.read.point.PointScreenState

/**
 * All fields have defaults, so CardPointState() starts at POINT_INFO; copy() shares the same
 * mutable lists.
 */
data class CardPointState(
    var lockState: Int = 0,
    var pointDescription: String = "",
    var pointsStatePointId: MutableList<Pair<Int, Int>> = mutableListOf(),

    var location: String = "",
    var objectDescription: String = "",
    var managerDescription: String = "",
    var newManagerDescription: String = "",
    var stampsList : ArrayList<String> = arrayListOf(),
    var stampsMaxQuantity : Int = 0,
    var date: String = "",
    var cardReadWriteResult: CardReadWriteResult? = null,
    var step : PointScreenState = PointScreenState.POINT_INFO
)
