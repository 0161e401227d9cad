/*
 * Stores an integer status for each card in Realm, keyed by card ID. Callers pass either a card
 * wrapper or a raw ID string, and cardIdOf turns it into the key used by getStatusFor and
 * removeByCard. Each companion call opens its own default Realm instance and closes it before
 * returning.
 */
package app.records

import cards.DatedCard
import cards.NamedCard
import cards.OrgCard
import cards.StampedCard
import cards.TransportCard
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.kotlin.where

open class CardStatus : RealmObject() {
    @PrimaryKey
    @SerializedName("card_ID")
    private var cardID: String = ""

    fun getStatusKey(): Int = status

    @SerializedName("Status")
    private var status: Int = 0

    companion object {
        /**
         * Each listed card type gives the cardId of its baseCard, and a String is used as the ID
         * itself. Anything else, null included, becomes "-1", which matches only a row stored
         * under that ID.
         */
        private fun cardIdOf(o: Any?): String {
            return when (o) {
                is StampedCard -> o.baseCard.cardId
                is TransportCard -> o.baseCard.cardId
                is NamedCard -> o.baseCard.cardId
                is OrgCard -> o.baseCard.cardId
                is DatedCard -> o.baseCard.cardId
                is String -> o.toString()
                else -> "-1"
            }
        }
        fun getStatusFor(o: Any?): Int {
            // 1 is the result when no row has this card ID. For example, getStatusFor("X") with
            // nothing stored returns 1, while a stored row with status 3 returns 3.
            var status = 1
            val cardID = cardIdOf(o)

            Realm.getDefaultInstance().use { realm ->
                val cs = realm.where<CardStatus>().equalTo("cardID", cardID).findFirst()
                if (cs != null) {
                    status = cs.getStatusKey()
                }
            }
            return status
        }
        fun clearAll() {
            val realm = Realm.getDefaultInstance()
            try {
                // Every CardStatus row is deleted in one transaction. An exception is printed and
                // not rethrown, so the caller gets no signal either way.
                realm.executeTransaction {
                    realm.delete(CardStatus::class.java)
                }
            }
            catch (ex: Exception){
                ex.printStackTrace()
            }
            finally {
                if (!realm.isClosed) {
                    realm.close()
                }
            }
        }
        fun removeByCard(o: Any?) {
            val cardID = cardIdOf(o)
            val realm = Realm.getDefaultInstance()
            try {

                // the deletion runs in a background transaction
                realm.executeTransactionAsync {
                    // Only a row whose status is -1 is removed. A card with any other status keeps
                    // its row.
                    it.where<CardStatus>().equalTo("status", -1)
                        .equalTo("cardID", cardID)
                        .findFirst()?.deleteFromRealm()
                }
            }
            catch (ex: Exception){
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
