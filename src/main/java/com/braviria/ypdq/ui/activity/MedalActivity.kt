/*
 * Shows a three-column grid of medals, built from a fixed set of 23 local drawables merged with
 * the progress the server reports. The presenter fetches data through getMedalData and hands the
 * result back through setMedalData, which builds LocalMedalBean items and installs a new
 * MedalAdapter. The reload, network-error and empty callbacks all repeat the same request, and
 * onDestroys interrupts it. Views are looked up in onSettingUpView and dereferenced with !! in
 * setMedalData, so results must not arrive before view setup.
 */
package com.braviria.ypdq.ui.activity

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.braviria.ypdq.R
import com.braviria.ypdq.adapter.MedalAdapter
import com.braviria.ypdq.base.AbstractMvpActivity
import com.braviria.ypdq.bean.LocalMedalBean
import com.braviria.ypdq.bean.MedalDataBean
import com.braviria.ypdq.presenter.MedalPresenter
import com.braviria.ypdq.presenter.contract.IMedalContract
import com.braviria.ypdq.ui.widget.CustomTextView
import com.braviria.ypdq.ui.widget.LoadingLayout
import java.util.Locale

class MedalActivity : AbstractMvpActivity<IMedalContract.View, MedalPresenter>(), IMedalContract.View, LoadingLayout.OnReloadListener {

    private var loadingLayout: LoadingLayout? = null
    private var recyclerView: RecyclerView? = null
    private var allMedal: CustomTextView? = null

    /**
     * Passes this activity as the OnReloadListener, which routes the three retry callbacks below
     * to the base-class loading layout.
     */
    override fun setViewStatus(status: Int) {
        setViewStatus(loadingLayout, status, this)
    }

    override fun createPresenter(): MedalPresenter {
        return MedalPresenter(this)
    }

    override fun onSettingUpContentViewResourceID(): Int {
        return R.layout.activity_medal
    }

    override fun onSettingUpView() {
        loadingLayout = findViewById<LoadingLayout>(R.id.loading_layout)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        allMedal = findViewById<CustomTextView>(R.id.medal_all)
    }

    override fun onSettingUpData() {
        presenter.getMedalData()
    }

    override fun setMedalData(data: MedalDataBean.ResultBean) {
        allMedal!!.text = String.format(Locale.CHINA, "已获得%s枚", data.totalmedal)
        val list = ArrayList<LocalMedalBean>()
        // Position n in this array stands for medal id n+1; selectedImages, names and details are
        // all indexed by the same n, so their order must match.
        val images = intArrayOf(R.drawable.medal_one, R.drawable.medal_two, R.drawable.medal_three, R.drawable.medal_four, R.drawable.medal_five, R.drawable.medal_six, R.drawable.medal_seven, R.drawable.medal_eight, R.drawable.medal_nine, R.drawable.medal_ten, R.drawable.medal_eleven, R.drawable.medal_twelve, R.drawable.medal_thirteen, R.drawable.medal_fourteen, R.drawable.medal_fifteen, R.drawable.medal_sixteen, R.drawable.medal_seventeen, R.drawable.medal_eighteen, R.drawable.medal_nineteen, R.drawable.medal_twenty, R.drawable.medal_twenty_one, R.drawable.medal_twenty_two, R.drawable.medal_twent_three)
        val selectedImages = intArrayOf(R.drawable.medal_one_sel, R.drawable.medal_two_sel, R.drawable.medal_three_sel, R.drawable.medal_four_sel, R.drawable.medal_five_sel, R.drawable.medal_six_sel, R.drawable.medal_seven_sel, R.drawable.medal_eight_sel, R.drawable.medal_nine_sel, R.drawable.medal_ten_sel, R.drawable.medal_eleven_sel, R.drawable.medal_twelve_sel, R.drawable.medal_thirteen_sel, R.drawable.medal_fourteen_sel, R.drawable.medal_fifteen_sel, R.drawable.medal_sixteen_sel, R.drawable.medal_seventeen_sel, R.drawable.medal_eighteen_sel, R.drawable.medal_nineteen_sel, R.drawable.medal_twenty_sel, R.drawable.medal_twenty_one_sel, R.drawable.medal_twenty_two_sel, R.drawable.medal_twent_three_sel)
        val names = resources.getStringArray(R.array.medal_arr)
        val details = resources.getStringArray(R.array.medal_detail)
        for ((n, image) in images.withIndex()) {
            var medalImage = image
            // Medals missing from the server list keep progress 0 and their plain image.
            var progress = 0
            // When the list is empty, every medal is shown unearned with no progress.
            if (data.medal.size > 0) {
                // Medals are matched by id (1-based); completed ones use the highlighted image
                for ((index, _) in data.medal.withIndex()) {
                    // For example, an entry with id 4 and percent 100 matches n = 3 and switches
                    // to selectedImages[3], while id 4 with percent 60 keeps the plain image and
                    // sets progress to 60.
                    if (data.medal[index].id - 1 == n) {
                        if (data.medal[index].percent == 100) {
                            medalImage = selectedImages[data.medal[index].id - 1]
                        } else {
                            progress = data.medal[index].percent
                        }
                    }
                }
            }
            list.add(LocalMedalBean(names[n], details[n], progress, medalImage))
        }
        // A fresh layout manager and adapter are set on every call, so each reload rebuilds the
        // whole grid instead of updating it in place.
        recyclerView!!.layoutManager = GridLayoutManager(this, 3)
        recyclerView!!.adapter = MedalAdapter(this, list)
    }

    override fun onReload(v: View?) {
        presenter.getMedalData()
    }

    override fun onNetworkError(view: View?) {
        presenter.getMedalData()
    }

    override fun onEmpty(view: View?) {
        presenter.getMedalData()
    }

    override fun onDestroys() {
        presenter.interruptHttp()
    }
}
