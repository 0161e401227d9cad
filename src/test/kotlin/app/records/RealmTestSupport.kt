package app.records

import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.Kotpref
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.UUID

/** A fresh, empty default Realm and initialised preferences, as the application sets them up. */
fun freshRealm() {
    val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    Kotpref.init(context)
    Realm.init(context)
    Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("test-${UUID.randomUUID()}").build())
}
