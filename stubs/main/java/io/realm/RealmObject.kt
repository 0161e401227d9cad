// Stand-in for Realm (io.realm): the model types. RealmObject holds no fields, so Gson sees only the
// model's own; whether an object is managed is known by the store in Realm.kt.
package io.realm

interface RealmModel

abstract class RealmObject : RealmModel {
    fun deleteFromRealm() = Realm.deleteManaged(this)
}
