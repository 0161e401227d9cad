/*
 * Builds a tile that inflates its own layout into itself, then fills the icon and title from XML
 * attributes once, inside the constructor.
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
 * attrs is non-null, so this view can only be created from XML or with attributes passed in
 * explicitly.
 */
class TileCardReadingState(context: Context, attrs:AttributeSet) : ConstraintLayout(context, attrs) {
    var imv:AppCompatImageView
    var txvTitle:AppCompatTextView

    init {
        inflate(context, R.layout.tile_card_reading_state,this)

        imv = findViewById(R.id.imv_icon)
        txvTitle = findViewById(R.id.txv_title)

        // Indices are positions in tileCardReadingState: 0 icon, 1 title; absent attributes read as
        // null.
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.tileCardReadingState)
        imv.setImageDrawable(typedArray.getDrawable(0))
        txvTitle.text = typedArray.getString(1)
        // Recycle comes after both reads because the TypedArray cannot be used once it is
        // recycled.
        typedArray.recycle()
    }
}
