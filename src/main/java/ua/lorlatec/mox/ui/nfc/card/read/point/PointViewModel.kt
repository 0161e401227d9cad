/*
 * Drives the screen for one object's security card and the NFC tags scanned while it is shown.
 * initFromIntent must run first: it takes the StampedCard from the intent, looks up the object,
 * point and manager records, and posts a CardPointState. handleTag runs on the IO dispatcher for
 * each scanned tag and routes it by card type. A point card read while not active sets cardInfo,
 * but only if its holder manages the chosen point. An object card matching the loaded card,
 * scanned while active, is rewritten with a toggled lock state, the pending stamps and the current
 * date; that write needs cardInfo to be set already. Every screen update posts a modified copy of
 * the current CardPointState, and showPointInfo fills the separate stateLiveData.
 */
package ua.lorlatec.mox.ui.nfc.card.read.point

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.TagViewModel
import app.bind.SwatStateSync
import cards.NamedCard
import cards.StampedCard
import nfc.card.point.CardPointState
import app.util.booleanToInt
import app.nfc.CardBytes
import app.nfc.MifareTagHelper
import app.notification.Notification
import app.records.CardStatus
import app.records.Employee
import app.records.FarmObject
import app.records.Point
import app.records.Stamp
import io.realm.RealmList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import java.util.Locale
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult
import ua.lorlatec.mox.core.preference.GlobalPreference

class PointViewModel (private val objectStateManager: SwatStateSync) : TagViewModel() {

    /**
     * Display strings for one point built by showPointInfo; statusStringResId holds a string
     * resource id, not text.
     */
    data class ObjectStateEntity(
        var statusStringResId: Int = 0,
        var dateR: String = "",
        var stamps: String = "",
        var pointDescription: String = ""
    )
    /**
     * Public and not set in this class; when it is initialized, a card write is tied to this task
     * (stId for persisting, state as the target lock state).
     */
    lateinit var taskPointEntity: TaskPointEntity
    /**
     * Set by initFromIntent and changed in place by writeSecurityPointCard, so it always reflects
     * the last write.
     */
    private lateinit var objectCard: StampedCard
    /**
     * Set only by readPointCard after a permitted manager card; writeSecurityPointCard
     * dereferences it with !!, so a manager card must be read before any object card write.
     */
    private var cardInfo: NamedCard? = null
    private var objectRecord: FarmObject? = null
    /**
     * The object's point whose pointId equals the card's baseCard.typeId, or null when none
     * matches; used to check managers in readPointCard.
     */
    private var chosenPoint: Point? = null
    /**
     * A var so resetStateLiveData can swap it; observers of the old instance get nothing more and
     * must call getStateLiveData again.
     */
    private var stateLiveData = MutableLiveData<ObjectStateEntity>()
    private var viewStateLiveData = MutableLiveData<CardPointState>()
    //пломбы, которые будут записаны на карту объекта
    private var pendingStamps: ArrayList<String> = arrayListOf()

    data class TaskPointEntity(val stId: Int, val pointId: Int, val state: Int)

    fun clearResult(){
        // Changes the current value in place without posting, so observers are not notified; the
        // next posted copy simply carries the null result.
        viewStateLiveData.value?.cardReadWriteResult = null
    }

    fun resetStateLiveData(){
        stateLiveData = MutableLiveData()
    }

    fun setPendingStamps(stamps:ArrayList<String>) {
        pendingStamps = stamps
    }

    fun setStep(step: PointScreenState){
        // Each update copies the current value, so a value read here may miss a post still pending
        // on the main thread; if no value exists yet, null is posted.
        viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply { this.step = step })
    }

    // сменить режим охраны
    private suspend fun writeSecurityPointCard(intent: Intent) {
        // Toggles the lock state: 1 becomes 0, and 0, any other number or null becomes 1 (e.g.
        // lockState 1 writes stampCount 0).
        val currentLockState = viewStateLiveData.value?.lockState
        val newLockState = if (currentLockState == 1) 0 else 1
        objectCard.stamps = pendingStamps
        // stampLimit stores the manager's employee id (initFromIntent looks up the manager by it),
        // taken from the manager card read earlier.
        objectCard.stampLimit = cardInfo!!.baseCard.typeId
        objectCard.stampCount = newLockState
        val dateTime = DateTime.now()
        objectCard.date = CardBytes.formatDate(dateTime)
        val tag = MifareTagHelper().fromIntent(intent)
        // A missing tag posts a write error and leaves objectCard already modified but unwritten.
        if (!tag.isTagPresent) {
            viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply {
                cardReadWriteResult = CardReadWriteResult(false, R.string.write_card_error)
            })
            return
        }
        if (active) {
            // When the first element of the write result is null, only the screen is updated;
            // nothing is persisted and no task is completed.
            val newSecurityState = tag.writeObjectCard(objectCard).first
            //если этот же пункт был занесен оператором, клеим новое состояние, берем id и гасим уведомление
            if (newSecurityState == null) {
                finishWriteSecurityPoint()
                return
            } else if (!this::taskPointEntity.isInitialized){
                val notification = Notification.findByPointId(objectCard.baseCard.typeId)
                if (notification != null){
                    val taskPointPageData = notification.bodyData.firstOrNull { it.pointId == objectCard.baseCard.typeId }
                    if (taskPointPageData != null && taskPointPageData.taskState == objectCard.stampCount) {
                        persistPoint(notification.stID)
                        savePoint(notification.stID, objectCard.baseCard.typeId)
                        finishWriteSecurityPoint()
                        return
                    }
                    persistPoint(null)
                } else {
                    persistPoint(null)
                }
            } else {
                // With a task, the new state is always persisted under the task's stId, even when
                // it does not match the requested state.
                persistPoint(taskPointEntity.stId)
                // The task is done when the card now holds the state the task asked for.
                if (objectCard.stampCount == taskPointEntity.state) {
                    savePoint(taskPointEntity.stId, objectCard.baseCard.typeId)
                }
            }
            finishWriteSecurityPoint()
        }
    }

    /**
     * Publishes the written lock state and date together with a success result.
     */
    private fun finishWriteSecurityPoint() {
        viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply {
            // One post: a second copy of the not yet updated value would drop these changes.
            lockState = objectCard.stampCount
            date = objectCard.date
            cardReadWriteResult = CardReadWriteResult(true, R.string.state_updated)
        })
    }

    /**
     * A null stId persists the card state without linking it to a task.
     */
    private suspend fun persistPoint(stId: Int?) {
        objectStateManager.updateSwatObjectState(objectCard , cardInfo, stId)
    }

    private fun savePoint(stId: Int, pointId: Int) {
        Notification.completeTask(stId, pointId)
    }

    /**
     * True only when some guard's device id, uppercased in the default locale, equals
     * GlobalPreference.deviceId; false when there is no object record or no guards.
     */
    private fun isCurrentUserListed(): Boolean {
        if ((objectRecord != null) && (objectRecord!!.getGuardsKey().isNotEmpty())){
            for (emp in objectRecord!!.getGuardsKey()) {
                if (emp.getDeviceIdKey().uppercase(Locale.getDefault()) == GlobalPreference.deviceId){
                    return true
                }
            }
        }
        return false
    }

    /**
     * Builds (state, pointId) pairs for the object's other points, sorted by description; state is
     * booleanToInt of the point's Stamp state, or 0 when there is no Stamp or state. E.g. points 5
     * "B" and 7 "A" with current id 5 give [(state of 7, 7)].
     */
    private fun buildPointPairs(pointsList: RealmList<Point>): MutableList<Pair<Int, Int>> {
        val pointlist = pointsList.filter { it.pointId != objectCard.baseCard.typeId } // exclude current
        val sortedPointList = pointlist.sortedWith(PointComparator())
        return sortedPointList.map { (Stamp.findByPointId(it.pointId)?.state?.let { booleanToInt(it) } ?: 0) to it.pointId }.toMutableList()
    }

    /**
     * The card is accepted only when pointRec is non-null and one of its managers has an employee
     * id equal to the card's baseCard.typeId; only then is cardInfo set, which later object card
     * writes need.
     */
    private fun readPointCard(intent: Intent, pointRec: Point?) {
        val nc = MifareTagHelper().fromIntent(intent).readCard()
        if (nc != null) {
            val namedCard = nc.first as NamedCard
            if ((pointRec != null) && pointRec.managers.any{ it.getEmpIdKey() == namedCard.baseCard.typeId }){
                cardInfo = namedCard
                viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply {
                    newManagerDescription = namedCard.name
                    cardReadWriteResult = CardReadWriteResult(true, R.string.card_of_mol_read)
                })
            } else {
                viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply {
                    cardReadWriteResult =  CardReadWriteResult(false, R.string.manager_have_no_permissions)
                })
            }
        } else {
            viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply {
                cardReadWriteResult = CardReadWriteResult(false, R.string.tag_read_error)
            })
        }
    }

    /**
     * Card status is checked before type: -1 and 0 end handling with an error, and any other
     * status goes on to routing.
     */
    override fun handleTag(intent: Intent) = viewModelScope.launch(Dispatchers.IO){
        val tag = MifareTagHelper().fromIntent(intent)
        if (tag.isTagPresent) {
            val cardType = tag.readCardType()
            if (cardType != null) {
                // A status error is posted and ends the handling.
                when (CardStatus.getStatusFor(cardType.second)) {
                    -1 ->
                        return@launch viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply {
                            cardReadWriteResult = CardReadWriteResult(false, R.string.outdate_card_error)
                        })
                    0 ->
                        return@launch viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply {
                            cardReadWriteResult = CardReadWriteResult(false, R.string.inactive_card_error)
                        })
                }
                // Only types 12 and 10 are handled; other types post nothing.
                when (cardType.first){
                    // карта пункта
                    12 -> {
                        if (active) {
                            viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply {
                                cardReadWriteResult = CardReadWriteResult(false, R.string.write_point_card_only)
                            })
                        } else {
                            readPointCard(intent, chosenPoint)
                        }
                    }
                    // карта объекта
                    10 -> {
                        // An object card is used only while active and only when cardType.second
                        // equals the loaded card's cardId; any other object card is ignored
                        // silently.
                        if (active && (cardType.second == objectCard.baseCard.cardId)) {
                            if (!isCurrentUserListed()){
                                viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply {
                                    cardReadWriteResult = CardReadWriteResult(false, R.string.no_permissions_for_object)
                                })
                            } else {
                                writeSecurityPointCard(intent)
                            }
                        }

                    }
                }
            } else {
                // A present tag whose card type cannot be read reports the same write error as a
                // missing tag.
                viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply {
                    cardReadWriteResult = CardReadWriteResult(false, R.string.write_card_error)
                })
            }
        } else {
            viewStateLiveData.postValue(viewStateLiveData.value?.copy()?.apply {
                cardReadWriteResult = CardReadWriteResult(false, R.string.write_card_error)
            })
        }
    }

    fun getViewStateLiveData(): LiveData<CardPointState> {
        return viewStateLiveData
    }

    fun getStateLiveData(): LiveData<ObjectStateEntity> {
        return stateLiveData
    }

    /**
     * stId is used as a point id. A stamp state of true shows took_from_security, and false or no
     * Stamp shows took_on_security. Stamp numbers are split on ";" into lines, e.g. "12;34"
     * becomes "\n12\n34", while "0" shows no stamps.
     */
    fun showPointInfo(stId: Int){
        val pointR = Point.findByPointId(stId)
        val stampR = Stamp.findByPointId(stId)
        val objEntity = ObjectStateEntity()
        objEntity.statusStringResId = if (stampR?.state == true) R.string.took_from_security else R.string.took_on_security
        objEntity.dateR = if (stampR != null) "\n" + stampR.formattedDate else ""
        objEntity.stamps = if (stampR != null&& stampR.stampNo.replace(";","\n") != "0") "\n" + stampR.stampNo.replace(";","\n") else ""
        objEntity.pointDescription = pointR?.pointDescr ?: ""
        stateLiveData.postValue(objEntity)
    }

    fun initFromIntent(intent: Intent) {
        // Throws when the intent has no card_data extra, so the screen cannot open without a
        // StampedCard.
        val objCard = intent.extras?.getParcelable<StampedCard>("card_data")!!
        objectCard = objCard
        val state = CardPointState()
        //lock state
        state.lockState =  objCard.stampCount
        //current MOL
        val mol = Employee.findByEmployeeId(objCard.stampLimit)
        state.managerDescription = mol?.getDescrKey() ?: ""
        //object info
        val objR = FarmObject.findByPointId(objCard.baseCard.typeId)
        objectRecord = objR
        if (objR != null) {
            // Location and the fields below are filled only when a FarmObject matches the card's
            // typeId; otherwise they keep their CardPointState defaults.
            state.location = "${objR.getRegionKey()}, ${objR.getDistrictKey()}, ${objR.getVillageKey()}"
            state.objectDescription = objR.getObjDescrKey()
            state.pointsStatePointId = buildPointPairs(objR.getPointsKey())
            state.date = objCard.date
            //if point
            chosenPoint = objR.getPointsKey().firstOrNull { it.pointId == objCard.baseCard.typeId }
            if (chosenPoint != null) {
                state.pointDescription = chosenPoint!!.pointDescr
                state.stampsMaxQuantity = chosenPoint!!.totalStamps
                // stamps list
                val stamps = ArrayList<String>(chosenPoint!!.totalStamps)
                if (chosenPoint!!.totalStamps > 0) {
                    stamps.addAll(objCard.stamps)
                }
                state.stampsList = stamps
                Stamp.findByPointId(chosenPoint!!.pointId)
            }
        }
        setStep(PointScreenState.POINT_INFO)
        viewStateLiveData.postValue(state)
    }

}
