/*
 * Runs a four-step NFC card flow. The steps are point info, manager card reading, stamp editing
 * and point card writing. The view model holds the current step and the last card read or write
 * result. The activity observes that state only between onResume and onPause, and on each update
 * it redraws the buttons and the status tile and rebinds the Next and Back handlers. Those
 * handlers move the nav host between two fragments and set the next or previous step. NFC dispatch
 * is turned on only in the branches that still wait for a card result.
 */
package ua.lorlatec.mox.ui.nfc.card.read.point

import app.checklist.EditableAdapter
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import nfc.card.point.CardPointState
import ua.lorlatec.mox.R
import ua.lorlatec.mox.ui.custom.TileCardReadingState
import app.util.DeviceUtils
import app.base.TagViewModel

class ActivityPoint : PointReadBase(R.layout.activity_point) {

    /**
     * Returns the same PointViewModel the screen observes wherever a TagViewModel is requested
     * through this override.
     */
    override fun getTagViewModel(): TagViewModel {
        return viewModel
    }

    /**
     * Assigned only when the intent carries card_data, so the Next and Back handlers, which use
     * it, need that extra to be present.
     */
    private lateinit var navHostFragment: NavHostFragment
    private val viewModel: PointViewModel by viewModels()

    // One instance for both observe and removeObserver
    private val stateObserver = Observer<CardPointState> { renderState(it) }

    /**
     * Lets the nav controller pop a fragment first and falls back to the base behaviour only when
     * it has nothing to go up to.
     */
    override fun onSupportNavigateUp(): Boolean {
        val controller = findNavController(R.id.nav_host_fragment)
        return controller.navigateUp() || super.onSupportNavigateUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All setup depends on card_data, including the view model's initial data and the nav host
        // lookup.
        if (intent.hasExtra("card_data")) {
            viewModel.initFromIntent(intent)
            // A missing or zero point_id means no task point is attached. A missing st_id or state
            // defaults to 0.
            if (intent.hasExtra("point_id") && intent.getIntExtra("point_id", 0) != 0) {
                viewModel.taskPointEntity = (
                    PointViewModel.TaskPointEntity(
                        intent.getIntExtra("st_id", 0),
                        intent.getIntExtra("point_id", 0),
                        intent.getIntExtra("state", 0)
                    )
                )
            }
            navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        }
    }

    override fun onPause() {
        super.onPause()
        // Removing the observer on pause stops renders from touching views while the screen is in
        // the background.
        viewModel.getViewStateLiveData().removeObserver(stateObserver)
    }

    override fun onResume() {
        super.onResume()
        // LiveData hands the current value to a newly active observer, so resuming redraws the
        // screen from the latest state.
        viewModel.getViewStateLiveData().observe(this, stateObserver)
    }

    /**
     * Each call rebinds the button listeners at the end, so a click always acts on the step of the
     * most recent render.
     */
    private fun renderState(state: CardPointState) {
        fun onNext() {
            // Next goes forward one step. POINT_INFO moves to the reading fragment,
            // MANAGER_CARD_READING moves back to the info fragment for editing, POINT_EDIT moves
            // to the reading fragment for writing, and POINT_CARD_WRITING closes the activity.
            when(state.step){
                PointScreenState.POINT_INFO -> {
                    navHostFragment.navController.navigate(R.id.action_fragmentPointInfo_to_fragmentPointCardReading)
                    viewModel.setStep(PointScreenState.MANAGER_CARD_READING)
                }
                PointScreenState.MANAGER_CARD_READING -> {
                    navHostFragment.navController.navigate(R.id.action_fragmentPointCardReading_to_fragmentPointInfo)
                    viewModel.setStep(PointScreenState.POINT_EDIT)
                }
                PointScreenState.POINT_EDIT -> {
                    navHostFragment.navController.navigate(R.id.action_fragmentPointInfo_to_fragmentPointCardReading)
                    viewModel.clearResult()
                    viewModel.setStep(PointScreenState.POINT_CARD_WRITING)
                    // The adapter must be an EditableAdapter or the cast throws. Blank and
                    // whitespace-only entries are dropped, so ["A", " ", ""] becomes ["A"].
                    val recyclerView: RecyclerView = findViewById(R.id.stampsList)
                    viewModel.setPendingStamps(
                        DeviceUtils.toArrayList(
                            (recyclerView.adapter as EditableAdapter).texts
                                .filter { it.trim().isNotEmpty() }
                        )
                    )
                }
                PointScreenState.POINT_CARD_WRITING -> finish()
                else ->{}
            }
        }
        fun onBack() {
            // The back stack is popped before the step is checked, even for POINT_INFO, where the
            // activity then finishes.
            navHostFragment.navController.popBackStack()
            when(state.step){
                PointScreenState.POINT_INFO -> finish()
                // Leaving a reading or editing step clears the result so the earlier step starts
                // fresh. Going back from writing keeps it.
                PointScreenState.MANAGER_CARD_READING ->{
                    viewModel.clearResult()
                    viewModel.setStep(PointScreenState.POINT_INFO)
                }
                PointScreenState.POINT_EDIT -> {
                    viewModel.clearResult()
                    viewModel.setStep(PointScreenState.MANAGER_CARD_READING)
                }
                PointScreenState.POINT_CARD_WRITING -> viewModel.setStep(PointScreenState.POINT_EDIT)
                else ->{}
            }
        }

        when(state.step){
            PointScreenState.POINT_INFO ->{
                disableNfcDispatch()
                findViewById<AppCompatButton>(R.id.btnNext).isEnabled = true
                showResult(getString(R.string.point_card_read), true)
            }
            PointScreenState.MANAGER_CARD_READING ->{
                // There are three cases. Success enables both buttons and stops NFC. Failure
                // disables Next but leaves NFC dispatch as it was, so another tap can retry. No
                // result yet enables NFC and waits for a card.
                if(state.cardReadWriteResult != null){
                    if(state.cardReadWriteResult?.isSuccess == true){
                        findViewById<View>(R.id.layoutButtons).findViewById<AppCompatImageButton>(R.id.btnBack).isEnabled = true
                        findViewById<View>(R.id.layoutButtons).findViewById<AppCompatButton>(R.id.btnNext).isEnabled = true
                        showResult(getString(R.string.card_of_mol_read), true)
                        disableNfcDispatch()
                    }else{
                        findViewById<View>(R.id.layoutButtons).findViewById<AppCompatImageButton>(R.id.btnBack).isEnabled = true
                        findViewById<View>(R.id.layoutButtons).findViewById<AppCompatButton>(R.id.btnNext).isEnabled = false
                        showResult(getString(R.string.card_of_mol_not_read), false)
                    }
                }else{
                    findViewById<View>(R.id.layoutButtons).findViewById<AppCompatImageButton>(R.id.btnBack).isEnabled = true
                    findViewById<View>(R.id.layoutButtons).findViewById<AppCompatButton>(R.id.btnNext).isEnabled = false
                    showResult(getString(R.string.card_of_mol_not_read), false)
                    enableNfcDispatch()
                }
            }
            PointScreenState.POINT_EDIT ->{
                findViewById<AppCompatButton>(R.id.btnNext).isEnabled = true
                showResult(getString(R.string.card_of_mol_read), true)
            }
            PointScreenState.POINT_CARD_WRITING ->{
                // A successful write stops NFC, deactivates the view model, hides Back and turns
                // Next into a finish button. A failed write keeps Next disabled with NFC still on.
                if(state.cardReadWriteResult != null){
                    if(state.cardReadWriteResult?.isSuccess == true){
                        disableNfcDispatch()
                        viewModel.deactivate()
                        findViewById<AppCompatImageButton>(R.id.btnBack).visibility = View.GONE
                        findViewById<AppCompatButton>(R.id.btnNext).apply {
                            isEnabled = true
                            text = getString(R.string.to_main_activity)
                        }
                        showResult(getString(R.string.point_card_writen), true)
                    }else{
                        findViewById<AppCompatButton>(R.id.btnNext).isEnabled = false
                        showResult(getString(R.string.point_card_not_read), false)
                    }
                }else{
                    enableNfcDispatch()
                    viewModel.activate()
                    findViewById<AppCompatButton>(R.id.btnNext).isEnabled = false
                    showResult(getString(R.string.point_card_not_read), false)
                }
            }
            else -> {}
        }

        // Rebinding here replaces the previous listeners, so the handlers never act on a stale
        // step.
        findViewById<AppCompatButton>(R.id.btnNext).setOnClickListener{ onNext() }
        findViewById<AppCompatImageButton>(R.id.btnBack).setOnClickListener{ onBack() }
    }

    /**
     * Sets the tile's title and picks the success or failure icon, resolved against the activity
     * theme.
     */
    private fun showResult(string: String, isSuccess: Boolean){
        val txvReading: TileCardReadingState = findViewById(R.id.tileReadingState)
        txvReading.txvTitle.text = string
        txvReading.imv.setImageDrawable(ResourcesCompat.getDrawable(
            txvReading.resources,
            if(isSuccess) R.drawable.ic_success_round else R.drawable.ic_unsuccess_round
            ,theme
        ))
    }


}
