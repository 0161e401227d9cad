// Stand-in for Realm (io.realm.annotations): marks the field that copyToRealmOrUpdate/insertOrUpdate match on.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
