/*
 * Shows pairs of ints as rows with a lock icon and a point description, and publishes a tapped
 * pair through selections. The first value picks the icon and its tint, and the second is looked
 * up as a point id for the text. Assigning pairs redraws all rows.
 */
package app.checklist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.base.HardwareCheckActivity
import app.databinding.PairItemBinding
import app.records.Point

class PairAdapter : RecyclerView.Adapter<PairAdapter.PairViewHolder>() {

    var pairs: List<Pair<Int, Int>> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    val selections = MutableLiveData<Pair<Int, Int>?>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PairViewHolder {
        val binding = PairItemBinding.inflate(LayoutInflater.from(parent.context))
        return PairViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PairViewHolder, position: Int) {
        holder.bind(pairs.getOrNull(position))
    }

    override fun getItemCount(): Int {
        return pairs.size
    }

    inner class PairViewHolder(private val mBinding: PairItemBinding) : RecyclerView.ViewHolder(mBinding.root) {

        fun bind(pair: Pair<Int, Int>?) {

            with(mBinding.icon) {
                val context = context
                // Only a first value of 1 counts as locked; any other value, and a missing pair,
                // get the unlocked icon and colour.
                if (pair?.first == 1) {
                    val (colorId, drawableId) = HardwareCheckActivity.lockedStatus
                    setColorFilter(ContextCompat.getColor(context, colorId))
                    setImageResource(drawableId)
                } else {
                    //handle unlocked pair
                    val (colorId, drawableId) = HardwareCheckActivity.unlockedStatus
                    setColorFilter(ContextCompat.getColor(context, colorId))
                    setImageResource(drawableId)
                }
            }

            with(mBinding.text) {
                // Stays empty when the pair is missing or no point has that id.
                text = pair?.let { Point.findByPointId(it.second) }?.pointDescr
                // postValue lets observers receive the pair on the main thread; a row bound with
                // no pair posts null.
                setOnClickListener {
                    //publish the tapped pair
                    selections.postValue(pair)
                }
            }
        }
    }
}
