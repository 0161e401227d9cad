/*
 * Writes a 40 by 30 JPEG into the app's files directory and opens PhotoActivity with that path in
 * its "image_path" extra. The test passes once the activity's ZoomageView holds a drawable, which
 * shows that the image file was loaded into the view.
 */
package ua.lorlatec.mox.ui.photo

import android.content.Intent
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.jsibbold.zoomage.ZoomageView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ua.lorlatec.mox.R
import ua.lorlatec.mox.ui.ScreenTest
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoActivityTest : ScreenTest() {
    @Test
    fun theImageAtTheGivenPathIsShownZoomable() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val file = File(context.filesDir, "photo.jpg")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val intent = Intent(context, PhotoActivity::class.java).putExtra("image_path", file.path)
        val activity = Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get()
        val view = activity.findViewById<ZoomageView>(R.id.photoView)
        // Polls because the drawable may be set only after setup returns.
        waitFor { view.drawable != null }
    }
}
