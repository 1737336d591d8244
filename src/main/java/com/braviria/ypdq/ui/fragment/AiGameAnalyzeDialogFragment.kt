/*
 * Shows a dialog for one game file where the user can replay the game, or ask the server to start
 * an AI analysis and then see black and white win-rate curves. The arguments supply fileUrl,
 * gameTitle and gameHands, which the three buttons share. Starting the analysis turns on a Handler
 * loop that polls for the win-rate history once per second while it advances a progress bar. The
 * first successful poll stops the loop and stores the blacks and whites arrays. It then draws them
 * on the chart, and startGame attaches those same arrays when the analyzed replay is launched.
 * onDestroy removes any pending poll so no tick runs after the fragment is gone.
 */
package com.braviria.ypdq.ui.fragment

import android.app.DialogFragment
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.braviria.common.util.StringUtils
import com.braviria.ypdq.R
import com.braviria.ypdq.util.helper.LogUtils
import com.braviria.ypdq.util.helper.ScreenUtils
import com.braviria.ypdq.util.helper.ToastUtils
import com.prirevo.goban.App
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.api.GobanAnalyzeApi
import com.prirevo.goban.api.IGobanAnalyzeApi
import com.prirevo.goban.api.models.Game
import com.prirevo.goban.api.models.GameAnalyze
import com.prirevo.goban.ui.activity.SGFLoadActivity

import java.util.ArrayList

class AiGameAnalyzeDialogFragment : DialogFragment() {
    var startAiAnalyze: TextView? = null
    var progressBar: ProgressBar? = null
    var startReplay: TextView? = null
    var startAnalyzedReplay: TextView? = null
    /**
     * Used whole as the intent data and the start-analysis key, but polling sends only the part
     * that getSgfName extracts from it.
     */
    var fileUrl: String? = null
    var gameTitle: String? = null
    var gameHands: Int = 0
    var mChart: LineChart? = null
    /**
     * Zero means a default size in initParams; a nonzero width or height is taken as dp.
     */
    private var width: Int = 0

    private var height: Int = 0

    private var margin = 30 //dialog左右两侧的边距
    /**
     * When true, initParams pins the dialog window to the bottom of the screen.
     */
    var mIsShowBottom = false  /* 是否在底部显示*/

    var tf: Typeface? = null

    var fontUrl = "SourceHanSansSC-Regular_0.otf"

    val TAG = javaClass.canonicalName

    val gobanAnalyzeApi: GobanAnalyzeApi by App.kodein.lazy.instance()

    /**
     * True only between a successful start-analysis reply and the first successful history reply;
     * the runnable schedules another tick only while it is true.
     */
    var loopStart = false

    /**
     * Handler() binds to the Looper of the thread that creates the fragment, so ticks and the
     * views they touch run on that thread.
     */
    private var getAiResultHandler = Handler()


    /**
     * Each tick sends one asynchronous history request, then checks loopStart before that reply
     * arrives. With a max of 100 and a step of 10, the bar is full after ten ticks, and
     * ProgressBar clamps any further steps at 100.
     */
    private var runnable: Runnable = Runnable {
        getAnalyzedHistory()
        if (loopStart) {
            startAiResultGetLoop()
            progressBar!!.progress = progressBar!!.progress + 10
        }
    }

    /**
     * The getter calls App.gobanAnalyzeApi.get() on every access, so each request fetches the
     * instance again.
     */
    val mGobanAnalyzeApi: IGobanAnalyzeApi
        get() = App.gobanAnalyzeApi.get()

    internal fun startAiResultGetLoop() {
        // The 1000 ms delay means the first poll goes out one second after the analysis starts,
        // not at once.
        getAiResultHandler.postDelayed(runnable, 1000)

    }

    override fun onDestroy() {
        // This stops future ticks only; a request already in flight still delivers its callback.
        getAiResultHandler.removeCallbacks(runnable)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)

    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart, so its attributes are set here, again on every
        // start.
        initParams()
    }

    private fun initParams() {
        val window = dialog.window
        if (window != null) {
            val params = window.attributes
            params.dimAmount = 0.7f
            if (mIsShowBottom) {
                params.gravity = Gravity.BOTTOM
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (width == 0) {
                    // For example, a 1080 px screen at density 3 loses 2 × 90 px of margin, giving
                    // a 900 px wide dialog.
                    params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dipToPx(context, margin) * 2
                } else {
                    params.width = ScreenUtils.dipToPx(context, width)
                }
                if (height == 0) {
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT
                } else {
                    params.height = ScreenUtils.dipToPx(context, height)
                }
            } else {
                // Below Android M the custom width and height are ignored and the window wraps its
                // content.
                params.width = WindowManager.LayoutParams.WRAP_CONTENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            window.attributes = params
        }
        // Back presses and outside touches do not close the dialog, so only the button paths and
        // the start-failure reply dismiss it.
        this.setCancelable(false)
    }

    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater!!.inflate(
                R.layout.dialog_ai_analyze_game, container)
        startAiAnalyze = view.findViewById(R.id.start_ai_analyze) as TextView
        progressBar = view.findViewById(R.id.progress_horizontal) as ProgressBar
        startReplay = view.findViewById(R.id.start_replay) as TextView
        startAnalyzedReplay = view.findViewById(R.id.start_analyzed_replay) as TextView

        val userName = view.findViewById(R.id.lbUserName) as TextView

        // The font is loaded from assets on each view creation and is shared by the name label,
        // two buttons, the left axis and the chart values.
        tf = Typeface.createFromAsset(activity.assets, fontUrl)
        userName.typeface = tf

        startAiAnalyze?.typeface = tf
        startReplay?.typeface = tf



        // A missing arguments Bundle throws here; a missing string key gives null, which the later
        // fileUrl!! and gameTitle!! in the click handlers turn into an exception.
        val arguments = arguments!!
        fileUrl = arguments.getString("fileUrl")
        gameTitle = arguments.getString("gameTitle")
        gameHands = arguments.getInt("gameHands")



        if (startReplay != null) {
            startReplay!!.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // false tells startGame not to attach any win-rate arrays.
                            startGame(fileUrl!!, gameTitle!!, gameHands, false)
                            this@AiGameAnalyzeDialogFragment.dismiss()
                        }
                    }
            )
        }
        if (startAiAnalyze != null) {

            startAiAnalyze!!.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {

                            // The reply drives the UI: on success, the start and replay buttons
                            // are hidden and the progress bar and analyzed-replay button are shown
                            // before any win-rate data exists.
                            mGobanAnalyzeApi.StartGameWinRateHistory(fileUrl).enqueue(object : retrofit2.Callback<Game.SimpleResponse> {
                                override fun onResponse(call: retrofit2.Call<Game.SimpleResponse>?, response: retrofit2.Response<Game.SimpleResponse>?) {
                                    // Only success true starts polling; success false or an
                                    // error reply with no body closes the dialog.
                                    val b = response!!.body()
                                    if (b?.success == true) {
                                        ToastUtils.getInstance().showToast(activity, "AI Analyze started")
                                        progressBar!!.visibility = View.VISIBLE
                                        progressBar!!.max = 100
                                        progressBar!!.progress = 0
                                        startAiAnalyze!!.visibility = View.GONE
                                        startReplay!!.visibility = View.GONE
                                        startAnalyzedReplay!!.visibility = View.VISIBLE
                                        loopStart = true
                                        startAiResultGetLoop()
                                    } else {
                                        ToastUtils.getInstance().showToast(activity, "AI分析失败")
                                        this@AiGameAnalyzeDialogFragment.dismiss()
                                    }
                                }

                                // A transport failure is only logged; the dialog and its buttons
                                // stay as they were, so the user can tap start again.
                                override fun onFailure(call: retrofit2.Call<Game.SimpleResponse>?, t: Throwable?) {
                                    Log.i(TAG, "failed")
                                }

                            })
                        }
                    }
            )
        }
        if (startAnalyzedReplay != null) {
            startAnalyzedReplay!!.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // true makes startGame attach whatever blacks and whites the last
                            // successful poll stored, or null if none has arrived.
                            startGame(fileUrl!!, gameTitle!!, gameHands, true)
                            this@AiGameAnalyzeDialogFragment.dismiss()
                        }
                    }
            )
        }

        //图表初始化
        mChart = view.findViewById(R.id.chart) as LineChart
        // Zero offsets let the plotted area fill the whole chart view, and the inside-chart axis
        // labels need no outer margin.
        mChart!!.setViewPortOffsets(0f, 0f, 0f, 0f)
        mChart!!.description.isEnabled = false

        // Touch stays on so points can be highlighted, while dragging and both kinds of scaling
        // are off to keep the view fixed.
        mChart!!.setTouchEnabled(true)

        mChart!!.setDragEnabled(false)
        mChart!!.setScaleEnabled(false)
        mChart!!.setPinchZoom(false)

        mChart!!.setDrawGridBackground(false)
        // A touch highlights an entry only when it lands within this distance, which
        // MPAndroidChart measures in dp.
        mChart!!.maxHighlightDistance = 300f

        val x = mChart!!.xAxis
        // The x values are only move indices, so the x axis is hidden.
        x.isEnabled = false

        val leftAxis = mChart!!.axisLeft
        leftAxis.typeface = tf
        // false asks for about six labels without forcing exactly six.
        leftAxis.setLabelCount(6, false)
        leftAxis.textColor = Color.rgb(69, 68, 68)
        leftAxis.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        leftAxis.setDrawGridLines(false)
        leftAxis.axisLineColor = Color.rgb(252, 179, 34)
        mChart!!.axisRight.isEnabled = false

        mChart!!.legend.isEnabled = true

        // This animation plays when the view is set up, before any data has been loaded.
        mChart!!.animateXY(2000, 2000)

        // dont forget to refresh the drawing
        mChart!!.invalidate()


        return view
    }


    var blacks: FloatArray? = null
    var whites: FloatArray? = null


    /**
     * Returns the text after the last '='; for example, "a?file=g1.sgf" gives "g1.sgf". With no
     * '=', lastIndexOf gives -1, the start index is 0, and the whole string is returned; null
     * input returns null.
     */
    fun getSgfName(sgfUrl: String?): String? {
        if (sgfUrl != null) {
            val startIndex = sgfUrl.lastIndexOf("=") + 1
            return sgfUrl.substring(startIndex, sgfUrl.length)
        }
        return null
    }

    /**
     * On the first successful reply this stops polling, swaps the progress bar for the chart,
     * stores the arrays for startGame and plots them. The !! on data, black and white throws if
     * the success reply lacks them.
     */
    private fun getAnalyzedHistory() {
        mGobanAnalyzeApi.GetGameWinRateHistory(getSgfName(fileUrl)).enqueue(object : retrofit2.Callback<GameAnalyze.WinRateResponse> {

            override fun onResponse(call: retrofit2.Call<GameAnalyze.WinRateResponse>?, response: retrofit2.Response<GameAnalyze.WinRateResponse>?) {
                val b = response!!.body()
                // Success false or an error reply leaves the loop running, so the next tick polls
                // again.
                if (b?.success == true) {
                    ToastUtils.getInstance().showToast(activity, "AI Analyze Data Got")
                    loopStart = false
                    // Needed because the tick that sent this request may already have posted the
                    // next one before the reply came back.
                    getAiResultHandler.removeCallbacks(runnable)
                    progressBar!!.visibility = View.GONE
                    mChart!!.visibility = View.VISIBLE
                    blacks = response.body()!!.data!!.black!!
                    whites = response.body()!!.data!!.white!!
                    setData(blacks!!, whites!!)
                }
            }

            override fun onFailure(call: retrofit2.Call<GameAnalyze.WinRateResponse>?, t: Throwable?) {
                Log.i(TAG, "failed")
            }

        })
    }


    /**
     * Opens the review screen with the file URI, a title made of a fixed prefix plus the game
     * title, REVIEW mode and the move count.
     */
    private fun startGame(fileUrl: String, title: String, hands: Int, aiAnalyze: Boolean) {
        val intent = Intent(activity, SGFLoadActivity::class.java)
        LogUtils.i(fileUrl)
        intent.data = Uri.parse(fileUrl)
        intent.putExtra("aiAnalyze", aiAnalyze)
        intent.putExtra("title", StringUtils.buffer("复盘 | ", title))
        intent.putExtra("MODE", InteractionScope.Mode.REVIEW.toString())
        intent.putExtra("hands", hands)
        if (aiAnalyze) {
            intent.putExtra("blacks", blacks)
            intent.putExtra("whites", whites)
        }
        startActivity(intent)
    }

    /**
     * Each array index becomes the x value and each element the y value; for example, blacks [0.5,
     * 0.52] gives (0, 0.5) and (1, 0.52). Arrays of different length give curves of different
     * length, and an empty array gives an empty set.
     */
    private fun setData(blacks: FloatArray, whites: FloatArray) {

        val values1 = ArrayList<Entry>()
        val values2 = ArrayList<Entry>()

        var i = 0
        while (i <= blacks.size - 1) {
            values1.add(Entry(i.toFloat(), blacks[i]))
            i++
        }
        var ii = 0
        while (ii <= whites.size - 1) {
            values2.add(Entry(ii.toFloat(), whites[ii]))
            ii++
        }
        val set1 : LineDataSet
        val set2 : LineDataSet

        // After the first call, the chart's two sets, created together in the else branch, are
        // reused, with only their values replaced and the chart notified.
        if (mChart!!.data != null && (mChart!!.data as LineData).dataSetCount > 0) {
            set1 = (mChart!!.data as LineData).getDataSetByIndex(0) as LineDataSet
            set1.values = values1

            set2 = (mChart!!.data as LineData).getDataSetByIndex(1) as LineDataSet
            set2.values = values2


            (mChart!!.data as LineData).notifyDataChanged()
            mChart!!.notifyDataSetChanged()
            return
        } else {
            // create a dataset and give it a type
            set1 = LineDataSet(values1, "执黑")

            // The curves are smoothed, filled and drawn without circles, so the circle radius and
            // colour take effect only if circles are turned on.
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER)
            set1.cubicIntensity = 0.2f
            set1.setDrawFilled(true)
            set1.setDrawCircles(false)
            set1.lineWidth = 1.8f
            set1.circleRadius = 4f
            set1.setCircleColor(Color.WHITE)
            set1.color = Color.rgb(93, 203, 154)
            set1.fillColor = Color.rgb(170, 212, 193)
            set1.fillAlpha = 100
            set1.setDrawHorizontalHighlightIndicator(false)

            // create a dataset and give it a type
            set2 = LineDataSet(values2, "执白")

            set2.setMode(LineDataSet.Mode.CUBIC_BEZIER)
            set2.cubicIntensity = 0.2f
            set2.setDrawFilled(true)
            set2.setDrawCircles(false)
            set2.lineWidth = 1.8f
            set2.circleRadius = 4f
            set2.setCircleColor(Color.WHITE)
            // Black's set uses green line and fill colours and white's uses red ones, so the two
            // curves stay apart where they overlap.
            set2.color = Color.rgb(231, 77, 59)
            set2.fillColor = Color.rgb(235, 154, 145)
            set2.fillAlpha = 100
            set2.setDrawHorizontalHighlightIndicator(false)

            // create a data object with the datasets
            val data = LineData(set1, set2)
            data.setValueTypeface(tf)
            data.setValueTextSize(9f)
            // Per-point value labels are off, so the value typeface and text size only matter if
            // this is turned on.
            data.setDrawValues(false)

            // set data
            mChart!!.data = data
        }


        // The first data set on the chart is drawn by this redraw; the reuse path returns before
        // reaching it.
        mChart!!.invalidate()
    }
}
