/*
 * Shows one image file full screen in a zoomable view: onCreate reads the "image_path" intent
 * extra and Glide loads that file into photoView. With no extra, nothing is loaded.
 */
package ua.lorlatec.mox.ui.photo

import android.os.Bundle
import app.base.HardwareCheckActivity
import com.bumptech.glide.Glide
import com.jsibbold.zoomage.ZoomageView
import ua.lorlatec.mox.R.id as ViewIds
import java.io.File
import ua.lorlatec.mox.R

class PhotoActivity : HardwareCheckActivity(R.layout.activity_photo) {

    private fun loadImage(photoPath: String) {
        Glide.with(this)
            .load(File(photoPath))
            .into(findViewById<ZoomageView>(ViewIds.photoView))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.getStringExtra("image_path")?.let {
            loadImage(it)
        }
    }
    companion object
}
