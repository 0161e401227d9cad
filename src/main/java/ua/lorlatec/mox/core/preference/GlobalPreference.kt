/*
 * Keeps app-wide settings as typed properties on a singleton backed by one SharedPreferences file
 * through Kotpref. Each public property delegates to the private Kotpref delegate declared just
 * above it, so reading it reads the stored value and assigning a var writes it back. The
 * properties fall into four groups: last-sync timestamps per dataset as longs, per-dataset sync
 * switches as booleans, device identity and token strings, and a few device flags.
 */
package ua.lorlatec.mox.core.preference

import ua.lorlatec.mox.R
import com.chibatching.kotpref.KotprefModel

/**
 * Property initializers below run in declaration order, after the KotprefModel constructor has
 * finished.
 */
object GlobalPreference : KotprefModel() {
    /**
     * Read once when the object is first used, and kotprefName returns this cached value. Because
     * it is assigned after the KotprefModel constructor, a read of kotprefName during that
     * constructor would see it unset.
     */
    private val preferenceFileName = context.getString(R.string.preference_file_name)
    /**
     * Kotpref uses this name to choose the SharedPreferences file, so every property below is
     * stored in that one file.
     */
    override val kotprefName: String get() = preferenceFileName

    /**
     * With no key given, Kotpref keys the value by the property name, so renaming a property
     * orphans its stored value; longPref defaults to 0, which reads return until the first write.
     */
    private val lastObjectsSyncDelegate = longPref()
    var lastObjectsSync by lastObjectsSyncDelegate

    private val lastObjectsStateSyncDelegate = longPref()
    var lastObjectsStateSync by lastObjectsStateSyncDelegate

    private val lastEmployeeSyncDelegate = longPref()
    var lastEmployeeSync by lastEmployeeSyncDelegate

    private val lastOrganisationsSyncDelegate = longPref()
    var lastOrganisationsSync by lastOrganisationsSyncDelegate

    private val lastInvalidCardsSyncDelegate = longPref()
    var lastInvalidCardsSync by lastInvalidCardsSyncDelegate

    private val lastTransportsSyncDelegate = longPref()
    var lastTransportsSync by lastTransportsSyncDelegate

    private val lastDriversSyncDelegate = longPref()
    var lastDriversSync by lastDriversSyncDelegate

    private val lastTranStateSyncDelegate = longPref()
    var lastTranStateSync by lastTranStateSyncDelegate

    private val lastWareHouseSyncDelegate = longPref()
    var lastWareHouseSync by lastWareHouseSyncDelegate

    private val lastKnsQuestionsSyncDelegate = longPref()
    var lastKnsQuestionsSync by lastKnsQuestionsSyncDelegate

    /**
     * The key text comes from a string resource, and the value is exposed as a val, so this object
     * only reads it; it defaults to true, so syncing stays on until false is stored under that
     * key.
     */
    private val syncEmployeeDelegate = booleanPref(true, R.string.sync_employee_key)
    val syncEmployee by syncEmployeeDelegate

    private val syncObjectsDelegate = booleanPref(true, R.string.sync_objects_key)
    val syncObjects by syncObjectsDelegate

    private val syncObjectStateDelegate = booleanPref(true, R.string.sync_objects_state_key)
    val syncObjectState by syncObjectStateDelegate

    private val syncOrganizationsDelegate = booleanPref(true, R.string.sync_organizations_key)
    val syncOrganizations by syncOrganizationsDelegate

    private val syncDriversDelegate = booleanPref(true, R.string.sync_drivers_key)
    val syncDrivers by syncDriversDelegate

    private val syncTransportsDelegate = booleanPref(true, R.string.sync_transports_key)
    val syncTransports by syncTransportsDelegate

    private val syncBlockedCardsDelegate = booleanPref(true, R.string.sync_blocked_cards_key)
    val syncBlockedCards by syncBlockedCardsDelegate

    private val syncTranStateDelegate = booleanPref(true, R.string.sync_swat_tran_state_key)
    val syncTranState by syncTranStateDelegate

    private val syncWareHouseDelegate = booleanPref(true, R.string.sync_ware_houses_key)
    val syncWareHouse by syncWareHouseDelegate

    private val syncKnsQuestionsDelegate = booleanPref(true, R.string.sync_kns_questions)
    val syncKnsQuestions by syncKnsQuestionsDelegate

    private val devicePinDelegate = stringPref("", R.string.device_pin_key)
    var devicePin by devicePinDelegate

    private val deviceLoginDelegate = stringPref("", R.string.device_login)
    /**
     * It is read-only here, so any write has to go through the key from R.string.device_login.
     */
    val deviceLogin by deviceLoginDelegate

    private val fbTokenDelegate = stringPref("", R.string.fb_token)
    var fbToken by fbTokenDelegate

    /**
     * It defaults to true, so a token is treated as new until false is stored.
     */
    private val isFbTokenNewDelegate = booleanPref(true, R.string.is_fb_token_new)
    var isFbTokenNew by isFbTokenNewDelegate

    private val deviceIdDelegate = stringPref("", R.string.device_id_key)
    var deviceId by deviceIdDelegate

    private val deviceTokenDelegate = stringPref("", R.string.device_token)
    val deviceToken by deviceTokenDelegate

    /**
     * Unlike isTestDevice below, this defaults to false.
     */
    private val testModeDelegate = booleanPref(false, R.string.test_mode_key)
    var testMode by testModeDelegate

    /**
     * These are plain resource strings read once at initialization and never stored in the
     * preference file, so a change needs a new build rather than a preference write.
     */
    val defaultServerUrl = context.getString(R.string.default_server_url)
    val testServerUrl = context.getString(R.string.test_server_url)

    /**
     * Like the sync timestamps, this has no explicit key and is stored under its property name.
     */
    private val deviceAdminDelegate = booleanPref(false)
    var deviceAdmin by deviceAdminDelegate

    private val nonSyncDelegate = longPref()
    var nonSync by nonSyncDelegate

    private val isTestDeviceDelegate = booleanPref(true)
    var isTestDevice by isTestDeviceDelegate

    private val isRegisteredDelegate = booleanPref(false)
    var isRegistered by isRegisteredDelegate

    /**
     * It defaults to true, so a device with nothing stored reports that synchronization is needed.
     */
    private val needSynchronizationDelegate = booleanPref(true)
    var needSynchronization by needSynchronizationDelegate
}
