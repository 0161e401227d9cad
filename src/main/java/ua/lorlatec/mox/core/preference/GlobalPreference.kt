package ua.lorlatec.mox.core.preference

import ua.lorlatec.mox.R
import r2.c_2

/**
 * Property initializers below run in declaration order, after the c_2 constructor has finished.
 */
object GlobalPreference : c_2() {
    /**
     * Read once when the object is first used, and l() returns this cached value. Because it is
     * assigned after the c_2 constructor, a call to l() during that constructor would see it
     * unset.
     */
    private val preferenceFileName = h().getString(R.string.preference_file_name)
    override fun l(): String = preferenceFileName

    private val lastObjectsSyncDelegate = p()
    var lastObjectsSync by lastObjectsSyncDelegate

    private val lastObjectsStateSyncDelegate = p()
    var lastObjectsStateSync by lastObjectsStateSyncDelegate

    private val lastEmployeeSyncDelegate = p()
    var lastEmployeeSync by lastEmployeeSyncDelegate

    private val lastOrganisationsSyncDelegate = p()
    var lastOrganisationsSync by lastOrganisationsSyncDelegate

    private val lastInvalidCardsSyncDelegate = p()
    var lastInvalidCardsSync by lastInvalidCardsSyncDelegate

    private val lastTransportsSyncDelegate = p()
    var lastTransportsSync by lastTransportsSyncDelegate

    private val lastDriversSyncDelegate = p()
    var lastDriversSync by lastDriversSyncDelegate

    private val lastTranStateSyncDelegate = p()
    var lastTranStateSync by lastTranStateSyncDelegate

    private val lastWareHouseSyncDelegate = p()
    var lastWareHouseSync by lastWareHouseSyncDelegate

    private val lastKnsQuestionsSyncDelegate = p()
    var lastKnsQuestionsSync by lastKnsQuestionsSyncDelegate

    /**
     * The sync flags below are vals, so this object exposes no setter for them.
     */
    private val syncEmployeeDelegate = c(true, R.string.sync_employee_key)
    val syncEmployee by syncEmployeeDelegate

    private val syncObjectsDelegate = c(true, R.string.sync_objects_key)
    val syncObjects by syncObjectsDelegate

    private val syncObjectStateDelegate = c(true, R.string.sync_objects_state_key)
    val syncObjectState by syncObjectStateDelegate

    private val syncOrganizationsDelegate = c(true, R.string.sync_organizations_key)
    val syncOrganizations by syncOrganizationsDelegate

    private val syncDriversDelegate = c(true, R.string.sync_drivers_key)
    val syncDrivers by syncDriversDelegate

    private val syncTransportsDelegate = c(true, R.string.sync_transports_key)
    val syncTransports by syncTransportsDelegate

    private val syncBlockedCardsDelegate = c(true, R.string.sync_blocked_cards_key)
    val syncBlockedCards by syncBlockedCardsDelegate

    private val syncTranStateDelegate = c(true, R.string.sync_swat_tran_state_key)
    val syncTranState by syncTranStateDelegate

    private val syncWareHouseDelegate = c(true, R.string.sync_ware_houses_key)
    val syncWareHouse by syncWareHouseDelegate

    private val syncKnsQuestionsDelegate = c(true, R.string.sync_kns_questions)
    val syncKnsQuestions by syncKnsQuestionsDelegate

    /**
     * devicePin, fbToken and deviceId are settable here, while deviceLogin and deviceToken below
     * are read-only through this object.
     */
    private val devicePinDelegate = s("", R.string.device_pin_key)
    var devicePin by devicePinDelegate

    private val deviceLoginDelegate = s("", R.string.device_login)
    val deviceLogin by deviceLoginDelegate

    private val fbTokenDelegate = s("", R.string.fb_token)
    var fbToken by fbTokenDelegate

    private val isFbTokenNewDelegate = c(true, R.string.is_fb_token_new)
    var isFbTokenNew by isFbTokenNewDelegate

    private val deviceIdDelegate = s("", R.string.device_id_key)
    var deviceId by deviceIdDelegate

    private val deviceTokenDelegate = s("", R.string.device_token)
    val deviceToken by deviceTokenDelegate

    private val testModeDelegate = c(false, R.string.test_mode_key)
    var testMode by testModeDelegate

    /**
     * Both URLs are read once at initialization and stay fixed for the object's lifetime. Toggling
     * testMode does not change either value.
     */
    val defaultServerUrl = h().getString(R.string.default_server_url)
    val testServerUrl = h().getString(R.string.test_server_url)

    private val deviceAdminDelegate = d(false)
    var deviceAdmin by deviceAdminDelegate

    private val nonSyncDelegate = p()
    var nonSync by nonSyncDelegate

    private val isTestDeviceDelegate = d(true)
    var isTestDevice by isTestDeviceDelegate

    private val isRegisteredDelegate = d(false)
    var isRegistered by isRegisteredDelegate

    private val needSynchronizationDelegate = d(true)
    var needSynchronization by needSynchronizationDelegate
}
