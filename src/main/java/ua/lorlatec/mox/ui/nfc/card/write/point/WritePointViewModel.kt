/*
 * A view model that writes a stamped object card to a Mifare tag and lets the user pick a farm
 * object through region, district and city filters. loadObservations caches farm objects whose
 * points key is neither null nor empty. The region, district and city methods then narrow that
 * cache using values stored by the earlier calls, so the order of calls matters. createCard sets
 * up the card and its stamp count, and it must run before handleTag meets a tag while the base
 * class's active flag is set. Output reaches the UI only through LiveData updated with postValue.
 */
package ua.lorlatec.mox.ui.nfc.card.write.point

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.TagViewModel
import app.bind.BindManager
import cards.StampedCard
import app.models.filterByCode
import app.models.filterByPrimaryName
import app.models.filterBySecondaryName
import app.models.sortByPrimaryName
import app.models.sortBySecondaryName
import app.models.toCodeSearchables
import app.models.toPrimarySearchables
import app.models.toSecondarySearchables
import app.models.toTertiarySearchables
import app.nfc.MifareTagHelper
import app.records.CardStatus
import app.records.FarmObject
import app.records.Point
import app.records.Stamp
import app.util.toArrayList
import app.util.booleanToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult
import ua.lorlatec.mox.core.dao.SearchableStringModel

class WritePointViewModel(private val bindManager: BindManager) : TagViewModel() {

    /**
     * Lateinit cache set by loadObservations; any filter called before it throws on access.
     */
    private lateinit var observationObjectsList: List<FarmObject>

    private val observations = MutableLiveData<List<SearchableStringModel>>()
    private val regionResults = MutableLiveData<List<SearchableStringModel>>()
    private val districtResults = MutableLiveData<List<SearchableStringModel>>()
    private val cityResults = MutableLiveData<List<SearchableStringModel>>()
    private val observationsByName = MutableLiveData<List<Point>>()
    private val message = MutableLiveData<String>()
    private val result = MutableLiveData<CardReadWriteResult>()

    fun getMessage(): LiveData<String> = message
    fun getResult(): LiveData<CardReadWriteResult> = result
    fun getObservations(): LiveData<List<SearchableStringModel>> = observations
    fun getObservationsByName(): LiveData<List<Point>> = observationsByName
    fun getBindManager(): BindManager = bindManager
    fun getRegionResults(): LiveData<List<SearchableStringModel>> = regionResults
    fun getDistrictResults(): LiveData<List<SearchableStringModel>> = districtResults
    fun getCityResults(): LiveData<List<SearchableStringModel>> = cityResults


    private lateinit var region: String
    private lateinit var district: String
    private lateinit var city: String

    private lateinit var objectCard: StampedCard

    /**
     * The coroutine runs off the main thread, hence postValue. In passive mode only a
     * StampedCard's text is shown; in active mode the tag is validated and then overwritten with
     * objectCard.
     */
    override fun handleTag(intent: Intent) = viewModelScope.launch(Dispatchers.Default) {
        val tag = MifareTagHelper().fromIntent(intent)
        if (tag.isTagPresent) {
            if (!active) {
                tag.readCard()?.also { (card) ->
                    if (card is StampedCard) {
                        message.postValue(card.toString())
                    }
                }
            } else {
                val cardInfo = tag.readCardType()
                // A zero status ends handling with an error and leaves the view model active,
                // because deactivate below is never reached.
                if(CardStatus.getStatusFor(cardInfo?.second)==0) {
                    result.postValue(CardReadWriteResult(false, R.string.inactive_card_error))
                    return@launch
                }
                // only cards of type 10 are written; a missing card type is not rejected
                if (cardInfo != null && cardInfo.first != 10) {
                    result.postValue(CardReadWriteResult(false, R.string.only_point_card_accept))
                } else {
                    // The pair returned by the helper holds the serial in first and the success
                    // flag in second; both the posted result and the binding depend on second.
                    val cardSerial = tag.writeObjectCard(objectCard)
                    result.postValue(if (cardSerial.second) {
                        CardReadWriteResult(true, R.string.point_card_written)
                    } else {
                        CardReadWriteResult(false, R.string.write_card_error)
                    })
                    // bind the written card
                    if(cardSerial.second) {
                        // Binding uses the type set by createCard; the !! throws if a successful
                        // write returns no serial.
                        bindManager.bindPoint(cardSerial.first!!, objectCard.baseCard.typeId)
                        CardStatus.removeByCard(cardInfo?.second)
                    }
                }
                // Ends write mode after a type rejection or a write attempt, whether it succeeded
                // or failed.
                deactivate()
            }

        }
    }

    suspend fun loadObservations() {
        // isNullOrEmpty drops objects whose points key is null as well as those where it is empty.
        observationObjectsList = FarmObject.listAll().filter { !it.getPointsKey().isNullOrEmpty() }
        observations.postValue(observationObjectsList.toCodeSearchables())
    }

    fun selectObservation(selectedObservation: String,isCode:Boolean)
    {
        // Posts the chosen object's points as a list of Point; if the description matches nothing
        // or the key is null, an empty ArrayList is posted.
        observationsByName.postValue(FarmObject.findByObjDescr(selectedObservation)?.getPointsKey()?.toList()?.toArrayList()
            ?: ArrayList())
    }

    fun filterByRegion(selectedRegion: String, isCode: Boolean) {
        // Only a code selection is kept: (selectedRegion "05", isCode true) stores "05", while any
        // non-code pick stores "".
        region = if (isCode) selectedRegion else ""
        regionResults.postValue(observationObjectsList.filterByCode(region).sortBySecondaryName().toSecondarySearchables())
    }

    fun filterByDistrict(selectedDistrict: String, isCode: Boolean) {
        district = if (isCode) selectedDistrict else ""
        // Depends on region from filterByRegion; district is stored here for filterByCity.
        districtResults.postValue(observationObjectsList.filterByCode(region).filterBySecondaryName(district).sortByPrimaryName().toPrimarySearchables())
    }

    fun filterByCity(selectedCity: String, isCode: Boolean) {
        city = if (isCode) selectedCity else ""
        // Chains the region, district and city filters with no sorting step, unlike the two levels
        // above.
        cityResults.postValue(observationObjectsList.filterByCode(region).filterBySecondaryName(district).filterByPrimaryName(city).toTertiarySearchables())
    }

    fun createCard(cardType:Int) {
        objectCard= StampedCard()
        objectCard.baseCard.typeId=cardType
        // A found stamp's state is turned into the count by booleanToInt; when no stamp exists for
        // cardType or its state is null, the count is 0.
        objectCard.stampCount= Stamp.findByPointId(cardType)?.state?.let(::booleanToInt)?:0
    }
}
