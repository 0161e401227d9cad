package kns

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.kotlin.where

/**
 * A question of the KNS check form (api/Swat_FormQuestions), with the answers it offers. A document
 * page refers to it by remoteId.
 */
open class KnsDocument : RealmObject() {
    @PrimaryKey
    @SerializedName("ap_ID")
    var remoteId: Int? = null
    @SerializedName("Descr")
    var question: String = ""
    @SerializedName("Code")
    var code: String = ""
    @SerializedName("IsRequired")
    var isRequired: Boolean? = null
    @SerializedName("MaxAnswers")
    var maxAnswers: Int = 1
    @SerializedName("Answers")
    var answers: RealmList<AnswerOption> = RealmList()

    companion object {
        fun deleteAll() {
            Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.delete(KnsDocument::class.java) } }
        }

        fun all(): List<KnsDocument> =
            Realm.getDefaultInstance().use { it.copyFromRealm(it.where<KnsDocument>().findAll()) }

        /** A detached copy of the question, answers included, or null. */
        fun find(remoteId: Int): KnsDocument? = Realm.getDefaultInstance().use { realm ->
            realm.where<KnsDocument>().equalTo("remoteId", remoteId).findFirst()?.let { realm.copyFromRealm(it) }
        }

        fun byCode(remoteId: Int) = find(remoteId)

        fun hasRecords(): Boolean = Realm.getDefaultInstance().use { it.where<KnsDocument>().count() > 0 }
    }
}
