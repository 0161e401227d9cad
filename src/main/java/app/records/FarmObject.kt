/*
 * Holds a farm object in Realm together with its linked guards, points and control points, keyed
 * by Obj_ID. The companion returns detached copies: all objects sorted by description, the object
 * that owns a given point, or the first object with a given description. Each call opens the
 * default Realm, copies what it needs and closes the instance. Because of that, the lists from
 * getGuardsKey, getPointsKey and getCpKey on returned objects are unmanaged lists.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import app.filterlist.Titled

open class FarmObject : RealmObject(), Titled {
    @PrimaryKey
    @SerializedName("Obj_ID")
    private var objId: Int = 0
    fun getObjIdKey() = objId
    @SerializedName("ObjDescr")
    private var objDescr: String = ""
    fun getObjDescrKey() = objDescr
    @SerializedName("Village")
    private var village: String = ""
    fun getVillageKey() = village
    @SerializedName("Region")
    private var region: String = ""
    fun getRegionKey() = region
    @SerializedName("District")
    private var district: String = ""
    fun getDistrictKey() = district
    @SerializedName("Guards")
    private var guards: RealmList<Guard> = RealmList()
    fun getGuardsKey() = guards

    @SerializedName("farm_ID")
    private var farmID: Int = 0

    @SerializedName("VillageRelative")
    private var VillageRelative: String = ""
    @SerializedName("Points")
    private var points: RealmList<Point> = RealmList()
    fun getPointsKey() : RealmList<Point> = points
    @SerializedName("ControlPoints")
    private var controlPoints: RealmList<ControlPoint> = RealmList()
    fun getCpKey(): RealmList<ControlPoint> = controlPoints
    override fun getTitle(): String = this.objDescr
    companion object {
        fun listAll(): List<FarmObject> {
            var realm = Realm.getDefaultInstance()
            // Results are sorted by objDescr in Realm's default ascending order. The whole sorted
            // result is copied at once, so an empty table gives an empty list.
            var r = realm.copyFromRealm(realm.where(FarmObject::class.java).findAll().sort("objDescr"))
            if (!realm.isClosed) {
                realm.close()
            }
            return r
        }
        fun findByPointId(pid: Int): FarmObject? {
            var fo: FarmObject? = null
            var realm = Realm.getDefaultInstance()
            // "points.pointId" follows the points link. A farm object matches when any of its
            // points has this pointID, and only the first match is returned, or null if there is
            // none.
            var rec = realm.where(FarmObject::class.java).equalTo("points.pointId", pid).findFirst()
            if (rec != null) {
                fo = realm.copyFromRealm(rec)
            }
            if (!realm.isClosed) {
                realm.close()
            }

            return fo
        }
        fun findByObjDescr(objDescr: String): FarmObject? {
            var fo: FarmObject? = null
            var realm = Realm.getDefaultInstance()
            // The match is exact and case-sensitive. When several rows share a description, only
            // the first one found is returned.
            var rec = realm.where(FarmObject::class.java).equalTo("objDescr", objDescr).findFirst()
            if (rec != null) {
                fo = realm.copyFromRealm(rec)
            }
            if (!realm.isClosed) {
                realm.close()
            }

            return fo
        }

        fun clearAll() {
            val realm = Realm.getDefaultInstance()
            try {
                // The worker, point, guard and control point tables are emptied together with the
                // farm objects in one transaction. A failure in any delete cancels all five before
                // the exception is printed.
                realm.executeTransaction {
                    realm.delete(FarmWorker::class.java)
                    realm.delete(Point::class.java)
                    realm.delete(Guard::class.java)
                    realm.delete(ControlPoint::class.java)
                    realm.delete(FarmObject::class.java)
                }
            }
            catch (ex: Exception) {
                ex.printStackTrace()
            }
            finally {
                if (!realm.isClosed) {
                    realm.close()
                }
            }
        }
    }
}
