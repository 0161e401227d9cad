/*
 * Builds an info tile with an icon, a title and a subtitle inflated into itself. XML attributes
 * set the starting values in the constructor, and setTitle and setSubTitle overwrite the texts
 * later. The view fields are looked up once after inflation, so the setters act on those same
 * views.
 */
package ua.lorlatec.mox.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.di.StyleableIds
import ua.lorlatec.mox.R

/**
 * attrs is non-null, so this view is meant to be built from XML.
 */
class TileInfo(context: Context, attrs:AttributeSet) : ConstraintLayout(context, attrs) {
    var imv:AppCompatImageView
    var txvTitle:AppCompatTextView
    var txvSubTitle:AppCompatTextView

    init {
        inflate(context, R.layout.tile_info,this)

        imv = findViewById(R.id.imv_icon)
        txvTitle = findViewById(R.id.txv_title)
        txvSubTitle = findViewById(R.id.txv_subtitle)

        // Indices are positions in tileInfo: 0 icon, 1 subtitle, 2 title; reordering
        // that array swaps the texts.
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.tileInfo)
        imv.setImageDrawable(typedArray.getDrawable(0))
        txvTitle.text = typedArray.getString(2)
        txvSubTitle.text = typedArray.getString(1)
        typedArray.recycle()
    }

    /**
     * Replaces only the text and leaves the subtitle's visibility unchanged, unlike
     * TwoLinesItemView.subText.
     */
    fun setSubTitle(subtitle:String){
        txvSubTitle.text = subtitle
    }

    fun setTitle(title:String){
        txvTitle.text = title
    }
}
