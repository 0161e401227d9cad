/*
 * Holds the transport screen's state and performs the two-card write that toggles a transport
 * card's state. loadCardInfo fills the transport card and the first StateEntity from the intent
 * extra and local records. handleTag reads each scanned tag on Dispatchers.IO: it stores a type 2
 * tag as the driver card and writes to a type 13 tag whose id matches the loaded card. Before that
 * write, the activity supplies the stamp list and the location and calls refreshCardState, because
 * the write needs active to be true. Outcomes reach the activity through results, and screen data
 * through the state LiveData.
 */
package ua.lorlatec.mox.ui.nfc.card.read.transport

import android.content.Intent
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.TagViewModel
import cards.OrgCard
import cards.TransportCard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.model.state.StateEntity
import app.nfc.MifareTagHelper
import app.models.PhotoRecord
import app.records.CardStatus
import app.records.DriverRecord
import app.records.Vehicle
import app.bind.SwatStateSync
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult
import app.util.DeviceUtils.toArrayList

class TransportInfoViewModel(private val swatStateManager: SwatStateSync
) : TagViewModel() {

    /**
     * Both are lateinit: transportCard is set only by loadCardInfo and driverCard only by
     * applyDriverCard, and hasBothCards checks both before a write starts.
     */
    private lateinit var transportCard: TransportCard
    private lateinit var driverCard: OrgCard

    private var lastLocation: Location? = null
    private val stateLiveData: MutableLiveData<StateEntity> = MutableLiveData()
    private val resultLiveData: MutableLiveData<CardReadWriteResult> = MutableLiveData()
    private var transportList: ArrayList<String> = ArrayList()

    val results: LiveData<CardReadWriteResult> get() = resultLiveData

    fun getStateLiveData(): LiveData<StateEntity> =
        stateLiveData

    fun hasBothCards(): Boolean {
        return ::transportCard.isInitialized && ::driverCard.isInitialized
    }

    fun refreshCardState() {
        activate()
    }

    fun setLastLocation(location: Location?) {
        lastLocation = location
    }

    fun setTransportList(list: ArrayList<String>) {
        this.transportList = list
    }

    private fun applyDriverCard(intent: Intent) {
        MifareTagHelper().fromIntent(intent)
            .readCard()?.also { pair ->
                val card = pair.first as OrgCard
                // copy() gives the observer a new object with the driver name instead of changing
                // the one it already rendered.
                stateLiveData.postValue(stateLiveData.value?.copy()?.also {
                    it.driverName = card.name
                })
                driverCard = card
            } ?: resultLiveData.postValue(CardReadWriteResult(false, R.string.tag_read_error))
    }

    // Toggles the state, writes it with the driver and stamps to the transport card and syncs it.
    private suspend fun writeTransportCard(intent: Intent) {
        // A state of 1 toggles to 0, and any other value, including no state yet, toggles to 1.
        val state = if (stateLiveData.value?.state == 1) 0 else 1
        transportCard.stamps = transportList
        // The driver card's typeId goes into transportType, which loadCardInfo later uses as the
        // driver id for the DriverRecord lookup; the new state goes into bonusBalance, which
        // loadCardInfo reads back as state.
        transportCard.transportType = driverCard.baseCard.typeId
        transportCard.bonusBalance = state
        val helper = MifareTagHelper().fromIntent(intent)
        if (helper.isTagPresent) {
            if (!active) {
                resultLiveData.postValue(CardReadWriteResult(false, R.string.write_card_error))
                return
            } else {
                // A non-null first element counts as a successful write, and only then is the
                // state posted and the sync called.
                val pair = helper.writeTransportCard(transportCard)
                // The screen shows the toggled state only once it is on the card.
                if (pair.first != null) {
                    stateLiveData.postValue(stateLiveData.value?.copy()?.also {
                        it.state = state
                    })
                    deactivate()
                    resultLiveData.postValue(CardReadWriteResult(true, R.string.state_updated))
                    swatStateManager.updateTransportState(
                        transportCard,
                        driverCard,
                        lastLocation?.longitude,
                        lastLocation?.latitude)
                } else resultLiveData.postValue(CardReadWriteResult(false, R.string.write_card_error))
            }
        }
    }

    override fun handleTag(intent: Intent) =
        viewModelScope.launch(Dispatchers.IO) {
            MifareTagHelper().fromIntent(intent).also { helper ->
            if (helper.isTagPresent) {
                helper.readCardType().also {
                    // Status -1 and 0 end with an error result; any other status moves on to the
                    // card type in the first element.
                    when (CardStatus.getStatusFor(it?.second)) {
                        -1 -> resultLiveData.postValue(CardReadWriteResult(false,
                            R.string.outdate_card_error))
                        0 -> resultLiveData.postValue(CardReadWriteResult(false,
                            R.string.inactive_card_error))
                        else -> {
                            // Tags of types other than 2 and 13 post no result.
                            when (it?.first) {
                                2 ->
                                    applyDriverCard(intent)
                                13 -> {
                                    // A type 13 tag is written only while active and when its
                                    // second element equals the loaded card's id; any other type
                                    // 13 tag is ignored without a result.
                                    if (active &&
                                        it?.second == transportCard.baseCard.cardId) {
                                        writeTransportCard(intent)
                                        deactivate()
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                resultLiveData.postValue(CardReadWriteResult(false,
                    R.string.write_card_error))
            }
        }
    }

    fun loadCardInfo(intent: Intent) {
        // Each !! throws if the extra is missing, which the activity guards against with hasExtra.
        transportCard = intent.extras!!
            .getParcelable<TransportCard>("card_data")!!
        val viewState = StateEntity().apply {
            transportState = transportCard.trips
            state = transportCard.bonusBalance
            date = transportCard.date
            stamps = toArrayList(transportCard.stamps)
            // With no matching vehicle the names stay empty and the photo is looked up with parent
            // id 0.
            Vehicle.findByTranIdAndType(transportCard.baseCard.typeId, transportCard.type).also {
                this.organizationName = it?.farmName ?: ""
                this.transportName = it?.title ?: ""
                this.transportPhoto = PhotoRecord.findFirstByParentId(it?.tranId ?: 0)
            }
            // The name is the key and the sub name joined by one space; without a driver record,
            // driverName is not set here.
            DriverRecord.findByDriverId(transportCard.transportType)?.also {
                this.driverName = it.getDriverNameKey() + " " + it.getSubName1Key()
            }
        }
        stateLiveData.postValue(viewState)
    }
}
