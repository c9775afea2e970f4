/*
 * Screen that lists one badge set in a grid and opens a detail dialog when a badge is tapped.
 * After the activity is created, it builds a view model for the badge id from the fragment
 * arguments. It then attaches the click listener and a grid layout manager and starts loading. The
 * loaded badges and template are kept in activeBadges. That result sets the column count, the
 * header, background colour and background image, and a new adapter. The click handler reads the
 * same stored list, so taps before the first load do nothing.
 */
package com.telrenia.module.ptbadges.ui.ptbadge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrenia.module.ptbadges.R
import com.telrenia.module.ptbadges.types.PTBadge
import com.telrenia.module.ptbadges.types.PTBadgeTemplate
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.logging.verbose
import com.telrenia.module.ptcore.media.PTMediaTarget
import kotlinx.coroutines.ExperimentalCoroutinesApi

class PTBadgeFragment : PTBaseFragment() {

    private lateinit var root: View
    private lateinit var viewModel: PTBadgeViewModel

    private lateinit var layoutManager: GridLayoutManager

    private lateinit var adapter: BadgeListAdapter

    /**
     * Null until the first load result arrives; the click listener indexes the stored list with
     * the tapped position.
     */
    private var activeBadges: Pair<List<PTBadge>, PTBadgeTemplate?>? = null


    @ExperimentalCoroutinesApi
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The factory reads "data.badgeId" from the arguments; requireNotNull throws if there are
        // no arguments or the key is missing.
        viewModel = getConfiguredViewModel(PTBadgeViewModel::class.java, object: ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return PTBadgeViewModel(
                    requireNotNull(requireNotNull(arguments).getString("data.badgeId"))
                ) as T
            }
        })


        requireView().findViewById<RecyclerView>(R.id.badgeView).addOnItemTouchListener(
            RecyclerItemClickListener(
                activity,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int, x: Float, y: Float) {
                        activeBadges?.let {
                            var (badges, badgeTmpl) = it
                            BadgeDetailDialog().showDialog(
                                activity,
                                ml(),
                                badges[position], badgeTmpl?.nameColor,
                                badgeTmpl?.descColor,
                                badgeTmpl?.bgColor,
                                badgeTmpl?.closeBtn
                            )
                        }
                    }
                }
            )
        )



        // Starts at three columns; the span count is replaced as soon as a template result
        // arrives.
        layoutManager = GridLayoutManager(activity, 3)


        requireView().findViewById<RecyclerView>(R.id.badgeView).apply{
            layoutManager = this@PTBadgeFragment.layoutManager
        }



        // The first block opens the view model's channel, the second handles a loaded pair of
        // badges and template, and the third logs a load failure.
        onUIChannel({
            viewModel.loadBadges()
        },{(badges, badgeTmpl)->
            activeBadges = Pair(badges, badgeTmpl)
            verbose("Badges:\n" + activeBadges)

            // A template with no columns value, or no template at all, gives two columns, e.g. a
            // null template leads to spanCount 2.
            var nCols = badgeTmpl?.columns ?: 2

            layoutManager.spanCount = nCols

            badgeTmpl?.header?.let { pic ->
                ml().load(pic, PTMediaTarget.Into(requireView().findViewById<ImageView>(R.id.hdrImageView))).asDrawable()
            }

            badgeTmpl?.bgColor?.let { col ->
                requireView().findViewById<RelativeLayout>(R.id.bgLayout).setBackgroundColor(col)
            }

            badgeTmpl?.bg?.let { pic ->
                ml().load(pic, PTMediaTarget.Into(requireView().findViewById<ImageView>(R.id.bgimageView))).asDrawable()
            }

            // The adapter also gets the column count; activity!! throws if the fragment is no
            // longer attached.
            adapter = BadgeListAdapter(activity!!, ml(),badges, nCols)

            requireView().findViewById<RecyclerView>(R.id.badgeView).run{
                // The decoration is added only while no adapter is set, so results after the first
                // replace the adapter without stacking another decoration.
                if (getAdapter() == null) {
                    invalidateItemDecorations()
                    addItemDecoration(BadgeListItemDecoration(10))
                }
                adapter = this@PTBadgeFragment.adapter

            }


        },{e->error(e, "Error while loading badges")})
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.ptbadge_fragment, container, false)

        return root
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
