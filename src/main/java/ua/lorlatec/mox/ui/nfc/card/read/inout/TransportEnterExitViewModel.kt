package ua.lorlatec.mox.ui.nfc.card.read.inout

import android.content.Intent
import android.util.Base64
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.TagViewModel
import app.bind.EnterExitHelper
import cards.OrgCard
import cards.TransportCard
import com.google.gson.Gson
import app.model.ModelStateEntity
import app.models.SwatTranInOutPhotoModel
import app.network.service.DeviceService
import app.network.service.WialonService
import app.nfc.MifareTagHelper
import app.records.CardStatus
import app.records.DriverRecord
import app.records.Vehicle
import app.util.DeviceUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult
import ua.lorlatec.mox.core.dao.wialon.Messages
import ua.lorlatec.mox.core.dao.wialon.QueryMessages
import ua.lorlatec.mox.core.dao.wialon.WialonLoginParams
import ua.lorlatec.mox.core.preference.GlobalPreference
import ua.lorlatec.mox.core.preference.LocationPreference

/**
 * Holds the state of one checkpoint pass: NFC reads fill the driver card, the main transport card
 * and up to three extra transport cards, and an active-mode tap on the same transport card writes
 * the trip back and registers the pass through checkpointManager.
 */
class TransportEnterExitViewModel(private val checkpointManager: EnterExitHelper,
                                 private val deviceInterface: DeviceService,
                                 private val wialonApi: WialonService,
                                 private val gson: Gson) : TagViewModel() {

    /**
     * Snapshot shown for one vehicle; transportState carries trips and state carries bonusBalance,
     * as filled by selectTransport and refreshTransportInfo.
     */
    data class TransportInfo(val transportName: String = "",
                             val driverName: String = "",
                             val transportState: Int = 0,
                             val state: Int = 0,
                             val date: String = "")

    /**
     * lastConnection is in whole minutes since the tracker's last message, not a timestamp.
     */
    data class WialonInfo(var isSuccess: Boolean = false,
                          var lat: Double = 0.0,
                          var long: Double = 0.0,
                          var lastConnection: Long = 0)

    /**
     * Set only when a transport card of type CARD_TYPE_TRANSPORT is read in inactive mode; several
     * public methods throw if it is still uninitialised.
     */
    private lateinit var transportCard: TransportCard
    /**
     * Holds the last transport card read; a failed read keeps the previous card.
     */
    private lateinit var lastTransportCard: TransportCard
    private lateinit var driverCard: OrgCard
    /**
     * Must be set through setPhotoUrls before a successful write, because registerTransportPass
     * reads it.
     */
    private lateinit var swatTranInOutPhoto: SwatTranInOutPhotoModel

    /**
     * Carries the outcome of each tap as a success flag plus a string resource for the message.
     */
    private var readResult = MutableLiveData<CardReadWriteResult>()
    private var readState = MutableLiveData(ModelStateEntity())
    private var transportInfo = MutableLiveData<TransportInfo>()
    private var wialonInfo = MutableLiveData<WialonInfo>()

    /**
     * Chooses the trip value written to the card: 2 for exit, 1 for entry.
     */
    private var isExit: Boolean = false

    /**
     * Passed as fuel stamps to the card and the read state; driverList is passed as ttns the same
     * way.
     */
    private var transportList: ArrayList<String> = ArrayList()
    private var driverList: ArrayList<String> = ArrayList()

    fun setExitMode(flag: Boolean) {
        this.isExit = flag
    }

    /**
     * Runs entirely on the IO dispatcher and always posts one WialonInfo, with isSuccess false
     * when the token, login or query fails or no usable message exists.
     */
    fun checkWialonTracker(imei: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            var messages = arrayOf(Messages())
            var sessionId: String? = null

            // A failed token fetch becomes an empty token, which skips login and leaves the
            // placeholder message array.
            val token = try { fetchWialonToken() } catch (ex: Exception) { Log.e(ex.javaClass.simpleName, ex.message ?: ""); "" }
            if (token.isNotBlank()) {
                // The token arrives as Base64 text of DES ciphertext keyed by the device id.
                val encryptedToken = Base64.decode(token, Base64.DEFAULT)
                val decrypted = decryptDes(encryptedToken, GlobalPreference.deviceId)
                try {
                    sessionId = login(WialonLoginParams(decrypted))
                    // A null messages field falls back to a single empty Messages, so the lookup
                    // below finds no position.
                    messages = queryMessages(QueryMessages(imei), sessionId) ?: arrayOf(Messages())
                } catch (ex: Exception) {
                    Log.e(ex.javaClass.simpleName, ex.message ?: "")
                }
            }

            val wialonInfo = WialonInfo()

            // Messages whose f equals WIALON_CONFIG_SET are skipped; the first other message with
            // a position is used.
            val msg = messages.firstOrNull { it.f != WIALON_CONFIG_SET }
            val pos = msg?.pos
            if (msg != null && pos != null) {
                val lat = pos.y
                val lon = pos.x
                val time = msg.t!!.toLong()
                // t is in seconds, so the difference is divided by 60 with truncation: now 1000 s
                // and t 880 s give 120 s, reported as 2 minutes.
                val timeDif = (System.currentTimeMillis() / 1000 - time) / 60

                wialonInfo.isSuccess = true
                wialonInfo.lat = lat
                wialonInfo.long = lon
                wialonInfo.lastConnection = timeDif
            } else {
                wialonInfo.isSuccess = false
            }

            this@TransportEnterExitViewModel.wialonInfo.postValue(wialonInfo)
            // After posting, the field points to a fresh LiveData, so a later observeWialonInfo
            // call returns an object without this result.
            this@TransportEnterExitViewModel.wialonInfo = MutableLiveData()
            // Only an opened session is closed.
            sessionId?.let { try { logout(it) } catch (ex: Exception) { Log.e(ex.javaClass.simpleName, ex.message ?: "") } }
        }
    }

    /**
     * A missing body or Token gives an empty string.
     */
    private suspend fun fetchWialonToken() : String {
        val tokenResp = deviceInterface.getWialonToken().body()
        return tokenResp?.Token ?: ""
    }

    /**
     * Throws on a missing body or session id; checkWialonTracker catches this and treats it as
     * failure.
     */
    private suspend fun login(user: WialonLoginParams) : String {
        val json = gson.toJson(user)
        val loginResp = wialonApi.postAjaxLogin(WIALON_SVC_LOGIN, json).body()!!
        return loginResp.eid!!
    }

    private suspend fun logout(sessionId: String) {
        wialonApi.postAjaxVoid(WIALON_SVC_LOGOUT, "{}", sessionId)
    }

    /**
     * The query goes as form-style fields: the service name, the JSON-encoded query and the
     * session id.
     */
    private suspend fun queryMessages(queryMessages: QueryMessages, sessionId: String): Array<Messages>? {
        val params = HashMap<String, String>()
        params["svc"] = WIALON_SVC_LOAD_LAST_MESSAGES
        params["params"] = gson.toJson(queryMessages)
        params["sid"] = sessionId

        return wialonApi.postAjaxMessages(params).body()!!.messages
    }

    /**
     * Any failure, such as a key shorter than the 8 bytes DESKeySpec needs or bad padding, is
     * printed and returns an empty string.
     */
    private fun decryptDes(text: ByteArray, key: String): String {
        return try {
            // DESKeySpec uses only the first 8 bytes of the UTF-8 key.
            val keySpec = DESKeySpec(key.toByteArray(Charsets.UTF_8))
            val secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec)

            val cipher = Cipher.getInstance("DES/CBC/PKCS7Padding")
            // The first 8 bytes of the key also serve as the IV
            cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(key.toByteArray(Charsets.UTF_8), 0, 8))

            String(cipher.doFinal(text), Charsets.UTF_8)
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }
    }

    /**
     * A null read leaves driverCard as it was, so the caller checks isInitialized to spot a first
     * failed read.
     */
    private fun readDriverCard(intent: Intent) {
        val cardTag = MifareTagHelper().fromIntent(intent)
        val card = cardTag.readCard()?.first
        if (card != null) {
            driverCard = card as OrgCard
        }
    }

    /**
     * Same pattern as readDriverCard, but into lastTransportCard.
     */
    private fun readTransportCard(intent: Intent) {
        val cardTag = MifareTagHelper().fromIntent(intent)
        val card = cardTag.readCard()?.first
        if (card != null) {
            lastTransportCard = card as TransportCard
        }
    }

    /**
     * Writes only when the tapped tag id equals the stored transport card's id; a different card
     * is silently ignored. driverCard and swatTranInOutPhoto must already be set.
     */
    private suspend fun writeTransportCard(cardTag: MifareTagHelper, tagId: String) {
        if (tagId == transportCard.baseCard.cardId){
            // Written to the card and copied to every extra transport card in the read state.
            val trips = if (isExit) 2 else 1
            transportCard.trips = trips
            transportCard.dateReg = formatDate(Date())
            transportCard.stampsFuel = transportList
            transportCard.ttns = driverList

            val lat = LocationPreference.latitude
            val lon = LocationPreference.longitude

            // The returned pair's second value is the write success flag, used both for the
            // message and to decide on registration.
            val resetResult = cardTag.resetTransportCard(transportCard)
            readResult.postValue(CardReadWriteResult(resetResult.second, if (resetResult.second) R.string.transport_card_written else R.string.write_card_error))

            // Builds the new state from a copy of the current one, with the lists and trip value
            // updated.
            val model = observeReadState().value?.copy()?.apply {
                fuelStampsList = transportList
                ttnsList = driverList
                val transportState = if (isExit) 2 else 1
                this.transportState = transportState
                agrotoolList.onEach {
                    it.trips = transportState
                }
            }

            readState.postValue(model)

            // The pass is registered only after the card write succeeded.
            if (resetResult.second) {
                val agrotoolList = readState.value!!.agrotoolList
                checkpointManager.registerTransportPass(transportCard, driverCard, lon, lat, agrotoolList, swatTranInOutPhoto)
            }
        }
    }

    /**
     * Requires transportCard to be set, because the list is copied onto it right away.
     */
    fun setTransportList(value: ArrayList<String>) {
        this.transportList = value
        transportCard.stampsFuel = value
    }

    fun setDriverList(value: ArrayList<String>) {
        this.driverList = value
        transportCard.ttns = value
    }

    /**
     * Only the first three paths are used, each decoded, compressed to JPEG and stored in photo1
     * to photo3; fewer paths leave the other fields unset, extra paths are ignored.
     */
    fun setPhotoUrls(photoUrlList: ArrayList<String>) {
        val photo = SwatTranInOutPhotoModel()

        photoUrlList.onEachIndexed { index, it ->
            when (index) {
                0 -> photo.photo1 = DeviceUtils.compressToJpeg(DeviceUtils.decodeSampledBitmap(File(it)))
                1 -> photo.photo2 = DeviceUtils.compressToJpeg(DeviceUtils.decodeSampledBitmap(File(it)))
                2 -> photo.photo3 = DeviceUtils.compressToJpeg(DeviceUtils.decodeSampledBitmap(File(it)))
            }
        }

        swatTranInOutPhoto = photo
    }

    /**
     * A null state or list returns quietly, but an index outside the list throws.
     */
    fun selectTransport(index: Int) {
        val item = observeReadState().value?.agrotoolList?.get(index) ?: return
        val driverRecord = DriverRecord.findByDriverId(item.transportType)

        transportInfo.postValue(TransportInfo(item.name, driverRecord?.getDriverNameKey() ?: "", item.trips, item.bonusBalance, item.date))
    }

    fun observeReadResult(): LiveData<CardReadWriteResult> = readResult

    fun observeReadState(): LiveData<ModelStateEntity> = readState

    fun observeTransportInfo(): LiveData<TransportInfo> = transportInfo

    /**
     * Requires transportCard; posts the same fields selectTransport posts for an extra card.
     */
    fun refreshTransportInfo() {
        val driverRecord = DriverRecord.findByDriverId(transportCard.transportType)
        transportInfo.postValue(TransportInfo(transportCard.name, driverRecord?.getDriverNameKey() ?: "", transportCard.trips, transportCard.bonusBalance, transportCard.date))
    }

    fun observeWialonInfo(): LiveData<WialonInfo> = wialonInfo

    /**
     * Any extra card with bonusBalance 1 blocks writing; otherwise both the transport and driver
     * cards must have been read.
     */
    fun canWrite(): Boolean {
        return if (observeReadState().value?.agrotoolList?.any { it.bonusBalance == 1 } == true) {
            false
        } else {
            ::transportCard.isInitialized && ::driverCard.isInitialized
        }
    }

    /**
     * Each tap is handled on the IO dispatcher: check presence, read type and id, reject outdated
     * (-1) or inactive (0) status codes, then branch on the card type.
     */
    override fun handleTag(intent: Intent): Job = viewModelScope.launch(Dispatchers.IO) {
        // Later copy() calls need a non-null state to work on.
        if (observeReadState().value == null) {
            readState.postValue(ModelStateEntity())
        }

        val cardTag = MifareTagHelper().fromIntent(intent)
        if (!cardTag.isTagPresent()) {
            return@launch
        }

        val cardTypePair = cardTag.readCardType() ?: return@launch

        // cardTypePair.second is the card id; it also serves as the tag id compared in
        // writeTransportCard.
        val cardValidationCode = CardStatus.getStatusFor(cardTypePair.second)
        if (cardValidationCode == -1) {
            readResult.postValue(CardReadWriteResult(false, R.string.outdate_card_error))
            return@launch
        } else if (cardValidationCode == 0) {
            readResult.postValue(CardReadWriteResult(false, R.string.inactive_card_error))
            return@launch
        }

        when(cardTypePair.first) {
            TYPE_DRIVER_CARD -> {
                // In active mode only transport cards are accepted, because that mode writes the
                // pass.
                if (active) {
                    readResult.postValue(CardReadWriteResult(false, R.string.only_transport_card_accept))
                } else {
                    readDriverCard(intent)
                    if (::driverCard.isInitialized) {
                        readState.postValue(observeReadState().value?.copy()?.apply {
                            lastReadCardType = cardTypePair.first
                            driverName = driverCard.name
                        })

                        // When the transport card was read first, the driver's typeId is stored as
                        // its balance.
                        if (::transportCard.isInitialized) {
                            transportCard.balance = driverCard.baseCard.typeId
                        }
                    } else {
                        readResult.postValue(CardReadWriteResult(false, R.string.tag_read_error))
                    }
                }
            }
            // Inactive mode reads; active mode writes to the card just tapped.
            TYPE_TRANSPORT_CARD -> {
                readTransportCard(intent)

                if (::lastTransportCard.isInitialized) {
                    if (active) {
                        writeTransportCard(cardTag, cardTypePair.second)
                    } else {
                        readState.postValue(observeReadState().value?.copy()?.apply {
                            // A card of type CARD_TYPE_TRANSPORT replaces the main card; any other
                            // type is added as an extra card while there are fewer than three
                            // distinct ones, so a fourth new card with three in the list gets the
                            // max-quantity message.
                            if (this@TransportEnterExitViewModel.lastTransportCard.type == CARD_TYPE_TRANSPORT) {
                                this@TransportEnterExitViewModel.transportCard = this@TransportEnterExitViewModel.lastTransportCard
                                lastReadCardType = TYPE_TRANSPORT_CARD

                                val tran = Vehicle.findByTranId(transportCard.baseCard.typeId)
                                transportName = tran?.tranName ?: transportCard.name
                                state = transportCard.bonusBalance
                                transportState = transportCard.trips
                                stampsList = transportCard.stamps
                                fuelStampsList = transportCard.stampsFuel
                                ttnsList = transportCard.ttns
                                wialonId = Vehicle.findByTranId(transportCard.baseCard.typeId)?.wialonId ?: 0

                            } else if (this.agrotoolList.size < 3 && !this.agrotoolList.contains(this@TransportEnterExitViewModel.lastTransportCard)) {
                                this.agrotoolList.add(this@TransportEnterExitViewModel.lastTransportCard)
                            } else if (this.agrotoolList.size <= 3 && this.agrotoolList.contains(this@TransportEnterExitViewModel.lastTransportCard)) {
                                readResult.postValue(CardReadWriteResult(false, R.string.agrotool_already_exists))
                            } else {
                                readResult.postValue(CardReadWriteResult(false, R.string.reached_max_quantity_of_agrotool))
                            }
                        })
                    }
                } else {
                    readResult.postValue(CardReadWriteResult(false, R.string.tag_read_error))
                }
            }
        }
    }

    /**
     * The pattern has no separator between the two-digit year and the hour.
     */
    private fun formatDate(date: Date): String {
        val format = SimpleDateFormat("dd.MM.yyHH:mm:ss", Locale.getDefault())
        format.timeZone = TimeZone.getDefault()
        return format.format(date)
    }

    companion object {
        private const val WIALON_SVC_LOGIN = "token/login"
        private const val WIALON_SVC_LOGOUT = "core/logout"
        private const val WIALON_SVC_LOAD_LAST_MESSAGES = "messages/load_last"
        /**
         * Compared with a message's f field to skip such messages.
         */
        private const val WIALON_CONFIG_SET = "4096"
        const val TYPE_DRIVER_CARD = 2
        const val TYPE_TRANSPORT_CARD = 13
        private const val CARD_TYPE_TRANSPORT = "t"
    }
}
