package kns

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject

/** One answer a KNS question ([KnsDocument]) offers; a document page keeps the chosen ids. */
open class AnswerOption : RealmObject() {
    @SerializedName("ae_ID")
    var id: Int? = null
    @SerializedName("Descr")
    var text: String? = null
    @SerializedName("Comment")
    var description: String? = null

    companion object {
        fun deleteAll() {
            Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.delete(AnswerOption::class.java) } }
        }

        /** The answers of the question with this remoteId, empty when it is unknown. */
        fun byType(type: Int): List<AnswerOption> = KnsDocument.find(type)?.answers ?: emptyList()

        /** The answer with this id among the question's answers, or null. */
        fun find(type: Int, id: Int): AnswerOption? = byType(type).firstOrNull { it.id == id }
    }
}
