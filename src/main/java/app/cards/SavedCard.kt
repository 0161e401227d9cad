/*
 * Persists pending card records in the default Realm, with Gson names for serialization. Each
 * companion helper opens the default Realm and closes it when done. The two extensions each run
 * one write transaction, either saving the object as a new row or deleting the matching rows.
 * loadAll returns detached copies of every stored row.
 */
package app.cards

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject

/** Отложенная задача */
open class SavedCard : RealmObject() {
  @SerializedName("cp_ID") open var controlPointID: Int = 0
  @SerializedName("DeviceID") open var deviceId: String = ""
  @SerializedName("DateR") open var dateR: String = "0001-01-01T02:00:00"
  @SerializedName("card_ID") open var cardID: String = ""
  @SerializedName("Ver") open var version: String = "1.9.8"
  @SerializedName("SoftName") open var softName: String = "MX"

  companion object {
    fun SavedCard.saveForLatter() {
      Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { copyToRealm(this, it) }
      }
    }

    fun SavedCard.removeFromSaved() {
      Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { deleteFromRealm(this, it) }
      }
    }

    private fun deleteFromRealm(card: SavedCard, realm: Realm) {
      // Rows match on control point, card ID and dateR only, so every stored duplicate sharing
      // those three values is removed together.
      realm.where(SavedCard::class.java)
          .equalTo("controlPointID", card.controlPointID)
          .equalTo("cardID", card.cardID)
          .equalTo("dateR", card.dateR)
          .findAll()
          .deleteAllFromRealm()
    }

    private fun copyToRealm(card: SavedCard, realm: Realm) {
      realm.copyToRealm(card)
    }

    // Загрузить все записи Отложки
    fun loadAll(): List<SavedCard> {
      return Realm.getDefaultInstance().use { realm ->
        realm.copyFromRealm(realm.where(SavedCard::class.java).findAll())
      }
    }
  }
}
