// Stand-in for Realm (io.realm.kotlin): the reified query extension.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = where(T::class.java)
