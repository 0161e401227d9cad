/*
 * Builds a list row with an icon, a title and an optional subtext inflated into itself. When
 * attributes are given, the constructor sets the title, subtext and icon from twoLinesItemView at
 * indices 2, 1 and 0. The subText property later replaces the subtext and drives whether that line
 * is shown.
 */
package ua.lorlatec.mox.ui.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.di.StyleableIds
import ua.lorlatec.mox.R.id as ViewIds
import ua.lorlatec.mox.R

class TwoLinesItemView constructor(context: Context,attributeSet: AttributeSet?)  :
    ConstraintLayout(context,attributeSet) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.two_line_item_view_layout, this)

        // With a null attributeSet nothing is read, so the layout's own defaults stay.
        attributeSet?.let {
            val typedarray:TypedArray = context.obtainStyledAttributes(it, StyleableIds.twoLinesItemView)

            findViewById<AppCompatTextView>(ViewIds.txvTitle).setText(typedarray.getString(2)) // title

            val subtext = typedarray.getString(1)

            // A missing subtext attribute leaves the visibility the layout defines. An empty one
            // hides the view with GONE, so it takes no space.
            if (subtext != null) {
                if (subtext.isNotEmpty()){
                    findViewById<AppCompatTextView>(ViewIds.txvSubtext).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(ViewIds.txvSubtext).setText(subtext) // add to layout label subtext
                }else if(subtext.isEmpty()){
                    findViewById<AppCompatTextView>(ViewIds.txvSubtext).visibility = View.GONE
                }
            }


            findViewById<AppCompatImageView>(ViewIds.imvIcon).setImageDrawable(typedarray.getDrawable(0))

            typedarray.recycle()
        }
    }

    /**
     * This initializer runs after the init block above and the init block never writes this field,
     * so reading subText right after inflation returns null even when XML set a subtext.
     */
    var subText:String? = null
        set(value){
            field = value
            // The text is set before the check, so null clears the text but keeps the current
            // visibility. For example, "" hides the second line and "A" shows it.
            findViewById<AppCompatTextView>(ViewIds.txvSubtext).setText(value)
            if (value != null) {
                if (value.isNotEmpty()){
                    findViewById<AppCompatTextView>(ViewIds.txvSubtext).visibility = View.VISIBLE
                }else if(value.isEmpty()){
                    findViewById<AppCompatTextView>(ViewIds.txvSubtext).visibility = View.GONE
                }
            }

        }
}
