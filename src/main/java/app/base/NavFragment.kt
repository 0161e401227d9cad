/*
 * Base fragment with a view cache and typed access to the host activity and its navigation host
 * fragment.
 */
package app.base

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import ua.lorlatec.mox.R

open class NavFragment : Fragment() {

    val viewsById: MutableMap<Int, View> = mutableMapOf()

    val navHostFragment: NavHostFragment
        get() = activity?.supportFragmentManager?.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    val nfcActivity: BaseNfcActivity
        get() = activity as BaseNfcActivity

    open fun clearViews() {
        viewsById.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the cached views so a recreated view hierarchy is not served stale ones.
        clearViews()
    }
}
