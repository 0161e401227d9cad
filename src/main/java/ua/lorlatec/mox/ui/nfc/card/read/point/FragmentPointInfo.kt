/*
 * Renders a point's details and stamps from the CardPointState that the activity-scoped
 * PointViewModel publishes, in one of two modes chosen by the state's step. POINT_INFO fills
 * read-only tiles, the security indicator and two collapsible lists: points, whose entries can be
 * selected, and stamps. POINT_EDIT hides most tiles, shows the new manager under the MOL title,
 * and replaces the stamp list with an editable one whose toggle adds rows. Selecting a point
 * passes the pair's second value to viewModel.showPointInfo. Every object that arrives on the
 * separate state LiveData is shown as a dialog by the host activity.
 */
package ua.lorlatec.mox.ui.nfc.card.read.point

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nfc.card.point.CardPointState
import ua.lorlatec.mox.R
import app.checklist.PairAdapter
import app.checklist.EditableAdapter
import app.checklist.TextAdapter
import app.base.HardwareCheckActivity as BaseActivity
import ua.lorlatec.mox.ui.custom.TileInfo

class FragmentPointInfo : Fragment() {

    private val viewModel by activityViewModels<PointViewModel>()

    /**
     * Requires the host activity to be a HardwareCheckActivity; any other host fails the cast with
     * ClassCastException. The message is the status text followed directly by dateR, then, on a
     * new line, the stamps label followed directly by stamps, with no separators added.
     */
    private fun showPointInfoMessage(point: PointViewModel.ObjectStateEntity) {
        (activity as BaseActivity).showInfoDialog(
            point.pointDescription,
            getString(point.statusStringResId) + point.dateR + "\n" +
                getString(R.string.stamps) + point.stamps
        )
    }

    /**
     * Steps other than POINT_INFO and POINT_EDIT leave the view untouched. Each call builds new
     * adapters from the whole state, so the lists show the latest state rather than being patched.
     */
    private fun applyPointState(pointState: CardPointState) {
        when (pointState.step) {
            PointScreenState.POINT_INFO -> {
                // lock state: 0 - not under security, 1 - under security
                when (pointState.lockState) {
                    0 -> {
                        updateSecurityState(false)
                    }
                    1 -> {
                        updateSecurityState(true)
                    }
                }
                // A lockState other than 0 or 1 leaves both the security indicator and this title
                // as they were. The subtitle falls back to the no_data text when the description
                // is blank, for example "   ".
                requireView().findViewById<TileInfo>(R.id.managerTile).apply {
                    when (pointState.lockState) {
                        0 -> setTitle(getString(R.string.get_by))
                        1 -> setTitle(getString(R.string.take_by))
                    }
                    if (!pointState.managerDescription.isBlank()) setSubTitle(pointState.managerDescription)
                    else setSubTitle(getString(R.string.no_data))
                }

                requireView().findViewById<TileInfo>(R.id.locationTile).apply {
                    setSubTitle(pointState.location)
                }
                requireView().findViewById<TileInfo>(R.id.objectTile).apply {
                    setSubTitle(pointState.objectDescription)
                }

                requireView().findViewById<TileInfo>(R.id.pointTile).apply {
                    setSubTitle(pointState.pointDescription)
                }

                requireView().findViewById<TileInfo>(R.id.dateTile).apply {
                    setSubTitle(pointState.date)
                }

                requireView().findViewById<AppCompatTextView>(R.id.stampsQuantityText).apply {
                    text =
                        getString(R.string.stamps_quantity_on_object) + " " + pointState.stampsMaxQuantity
                }

                // A new PairAdapter and its selections observer are created on every POINT_INFO
                // state; the observer is bound to viewLifecycleOwner, so it stops with the view.
                requireView().findViewById<RecyclerView>(R.id.pointsList).apply {

                    val pairAdapter = PairAdapter()
                    pairAdapter.pairs = pointState.pointsStatePointId
                    // An empty list hides its toggle, since there is nothing to expand; a filled
                    // one shows it again.
                    requireView().findViewById<AppCompatImageView>(R.id.pointsListToggle).isVisible =
                        pointState.pointsStatePointId.isNotEmpty()
                    // Only the pair's second value is passed on; onStampSelected ignores the
                    // first.
                    pairAdapter.selections.observe(viewLifecycleOwner) { selectedPair ->
                        onStampSelected(selectedPair!!)
                    }
                    adapter = pairAdapter
                    layoutManager = LinearLayoutManager(context)
                }

                // setOnClickListener replaces any earlier listener, so repeated states do not
                // stack handlers.
                requireView().findViewById<AppCompatImageView>(R.id.pointsListToggle).apply {
                    setOnClickListener { view ->
                        toggleStampList(view)
                    }
                }

                // Read-only stamp list: a TextAdapter over stampsList, with its toggle shown only
                // when there are stamps.
                requireView().findViewById<RecyclerView>(R.id.stampsList).apply {

                    val textAdapter = TextAdapter()

                    textAdapter.items = pointState.stampsList

                    if (pointState.stampsList.isEmpty()) {
                        requireView().findViewById<AppCompatImageView>(R.id.stampsListToggle).isVisible = false
                    } else {
                        requireView().findViewById<AppCompatImageView>(R.id.stampsListToggle).isVisible = true
                    }

                    adapter = textAdapter
                    layoutManager = LinearLayoutManager(context)
                }

                // In POINT_INFO this toggle collapses and expands stampsList; POINT_EDIT later
                // gives the same view a different listener.
                requireView().findViewById<AppCompatImageView>(R.id.stampsListToggle).apply {
                    setOnClickListener { view ->
                        toggleEditList(view)
                    }
                }
            }

            // Edit mode keeps the security indicator and the stamps count, forces the stamp list
            // open, and hides the points list and the tiles that edit mode does not use.
            PointScreenState.POINT_EDIT -> {

                when (pointState.lockState) {
                    0 -> {
                        updateSecurityState(false)
                    }
                    1 -> {
                        updateSecurityState(true)
                    }
                }

                requireView().findViewById<AppCompatTextView>(R.id.stampsQuantityText).apply {
                    text =
                        getString(R.string.stamps_quantity_on_object) + " " + pointState.stampsMaxQuantity
                }

                requireView().findViewById<RecyclerView>(R.id.stampsList).apply {
                    isVisible = true

                    // The adapter receives stampsMaxQuantity and starts from the current
                    // stampsList.
                    val editAdapter = EditableAdapter(pointState.stampsMaxQuantity)
                    editAdapter.texts = pointState.stampsList

                    if (pointState.stampsList.isEmpty()) {
                        requireView().findViewById<AppCompatImageView>(R.id.stampsListToggle).isVisible = false
                    }

                    adapter = editAdapter
                    layoutManager = LinearLayoutManager(context)
                }

                // The toggle becomes an add button with a plus icon. Its click replaces the
                // collapse listener set in POINT_INFO, so in edit mode the list cannot be
                // collapsed from here.
                requireView().findViewById<AppCompatImageView>(R.id.stampsListToggle).apply {
                    isVisible = true
                    setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_plus_round, requireActivity().theme
                        )
                    )
                    setOnClickListener {view ->
                        onAddStampClicked(view)
                    }
                }

                requireView().findViewById<AppCompatTextView>(R.id.pointsListTitle).isVisible = false
                requireView().findViewById<AppCompatImageView>(R.id.pointsListToggle).isVisible = false
                requireView().findViewById<TileInfo>(R.id.locationTile).isVisible = false
                requireView().findViewById<TileInfo>(R.id.objectTile).isVisible = false
                requireView().findViewById<TileInfo>(R.id.pointTile).isVisible = false
                requireView().findViewById<TileInfo>(R.id.dateTile).isVisible = false

                // The manager tile is reused: its title switches to MOL and its subtitle shows
                // newManagerDescription instead of managerDescription.
                requireView().findViewById<TileInfo>(R.id.managerTile).apply {
                    setTitle(getString(R.string.mol))
                    setSubTitle(pointState.newManagerDescription)
                }
            }
            else -> {}
        }
    }

    private fun onStampSelected(item: Pair<Int, Int>) {
        viewModel.showPointInfo(item.second)
    }

    /**
     * Flips pointsList visibility, showing a drop-down icon when the list becomes hidden and a
     * drop-up icon when it becomes shown; the view argument is not read.
     */
    private fun toggleStampList(view: View) {
        if (requireView().findViewById<RecyclerView>(R.id.pointsList).isVisible) {
            requireView().findViewById<RecyclerView>(R.id.pointsList).isVisible = false
            requireView().findViewById<AppCompatImageView>(R.id.pointsListToggle).setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_drop_down_red, context?.theme
                )
            )
        } else {
            requireView().findViewById<RecyclerView>(R.id.pointsList).isVisible = true
            requireView().findViewById<AppCompatImageView>(R.id.pointsListToggle).setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_drop_up_red, context?.theme
                )
            )
        }
    }

    /**
     * Performs the same flip for stampsList and its toggle icon.
     */
    private fun toggleEditList(view: View) {
        if (requireView().findViewById<RecyclerView>(R.id.stampsList).isVisible) {
            requireView().findViewById<RecyclerView>(R.id.stampsList).isVisible = false
            requireView().findViewById<AppCompatImageView>(R.id.stampsListToggle).setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_drop_down_red, context?.theme
                )
            )
        } else {
            requireView().findViewById<RecyclerView>(R.id.stampsList).isVisible = true
            requireView().findViewById<AppCompatImageView>(R.id.stampsListToggle).setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_drop_up_red, context?.theme
                )
            )
        }
    }

    /**
     * Works only while stampsList holds an EditableAdapter, which POINT_EDIT sets before attaching
     * this click; with the TextAdapter from POINT_INFO, the cast would throw ClassCastException.
     */
    private fun onAddStampClicked(view: View) {
        (requireView().findViewById<RecyclerView>(R.id.stampsList).adapter as EditableAdapter).addEmptyItem()
    }

    /**
     * first of each status pair is a color resource id resolved with ContextCompat.getColor, and
     * second is a drawable resource id. true picks lockedStatus and the point_under_security text;
     * false picks unlockedStatus and took_on_security.
     */
    private fun updateSecurityState(isUnderSecurity: Boolean) {
        requireView().findViewById<AppCompatImageView>(R.id.securityIcon).apply {
            setColorFilter(
                ContextCompat.getColor(
                    context,
                    if (isUnderSecurity) BaseActivity.lockedStatus.first
                    else BaseActivity.unlockedStatus.first
                )
            )
            setImageResource(
                if (isUnderSecurity) BaseActivity.lockedStatus.second
                else BaseActivity.unlockedStatus.second
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.securityText).text = getString(
            if (isUnderSecurity) R.string.point_under_security else R.string.took_on_security
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_point_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the observer is attached; because LiveData delivers its current value to a
        // new observer at once, this order decides what the dialog observer receives first on a
        // recreated view.
        viewModel.resetStateLiveData()
        viewModel.getStateLiveData().observe(viewLifecycleOwner) { pointInfo ->
            showPointInfoMessage(pointInfo)
        }

        // This is the same view state the reading screen observes, drawn here for the info and
        // edit steps.
        viewModel.getViewStateLiveData().observe(viewLifecycleOwner) { cardPoint ->
            applyPointState(cardPoint)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
