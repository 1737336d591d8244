/*
 * Collects the settings for a recorded Go game (title, place, players, ranks, date, handicap and
 * an optional capture-stones mode), then opens the game screen with them. initView fills the form
 * with defaults, including the stored user name and level, and makes this class the click,
 * seek-bar and radio listener. Seek-bar and checkbox changes go through refresh, which keeps the
 * handicap label, the handicap bar and the gameProvider's GoGame in step and shows or hides the
 * capture-stone controls. Choosing a color swaps the two players' names and ranks. Save checks the
 * names, writes them into the game's metadata and passes color and capture settings as extras.
 */
package com.braviria.ypdq.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.braviria.common.util.StringUtils
import com.braviria.ypdq.R
import com.braviria.ypdq.event.ConnectEvent
import com.braviria.ypdq.ui.widget.CustomTextView
import com.braviria.ypdq.util.helper.ActivityUtils
import com.braviria.ypdq.util.helper.DateUtils
import com.braviria.ypdq.util.helper.KeyBoardUtils
import com.braviria.ypdq.util.helper.SPUtils
import com.braviria.ypdq.util.helper.ToastUtils
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.ui.activity.GoGameActivity
import com.prirevo.goban.ui.activity.GobanActivity
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * gameProvider, game and getStringByResId are not declared here and are used from the
 * GobanActivity side; the class itself listens for clicks, both seek bars and the color radio
 * group.
 */
class MemoryContentActivity : GobanActivity(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
    private var mTitle: CustomTextView? = null
    private var mChessTitle: EditText? = null //标题
    private var mLocation: EditText? = null //地点
    private var mCount: EditText? = null //对局数

    private var mWhiteLevel: CustomTextView? = null
    private var mWhiteNameEdt: EditText? = null
    private var mBlackLevel: CustomTextView? = null
    private var mBlackNameEdt: EditText? = null
    private var mDate: CustomTextView? = null

    private var mGameHandicap: CustomTextView? = null
    private var mGameHandicapSeek: SeekBar? = null

    //棋力选择
    private var mBlackLvSelectPos = -1
    /**
     * Picker positions of the chosen levels: white's is set to 0 in initView, black's stays -1
     * until its picker is used.
     */
    private var mWhiteLvSelectPos = -1
    /**
     * Written only by the date picker callback; the first date shown is formatted separately in
     * initView.
     */
    private var mDateStr = ""

    /**
     * Loaded in onSettingUpData; both level pickers index this array with the picked row, so it
     * must be loaded before a level field is tapped.
     */
    private var mLevelNameArr: Array<String>? = null //等级段位
    /**
     * Board size used by refresh; because it is 19, every GoGame that refresh creates gets size
     * 19.
     */
    private val act_size = 19

    /**
     * Handicap stones from the handicap bar; refresh shows it and pushes it into the provider's
     * GoGame, and save applies it with game.setHandicap.
     */
    private var act_handicap = 0

    // 是否选中白方
    private var selectWhiteColor: Boolean? = null

    protected override fun onSettingUpView() {
        initView()
    }

    /**
     * Starts the provider with a GoGame whose first two arguments are 19 and 0, the same
     * size-then-handicap order refresh uses, so refresh has a game to compare against.
     */
    protected override fun onSettingUpData() {
        gameProvider.set(GoGame(19, 0, 2, null))

        mLevelNameArr = resources.getStringArray(R.array.level_name)
    }

    /**
     * Looks up the form views and registers listeners, then writes the defaults; the date field
     * starts at today formatted as yyyy-MM-dd.
     */
    fun initView() {
        val mBack = findViewById<ImageView>(R.id.back)
        mBack.setOnClickListener { finish() }
        mTitle = findViewById<CustomTextView>(R.id.title)
        mTitle!!.setText("记谱信息设置")

        mChessTitle = findViewById<EditText>(R.id.chess_title)
        mLocation = findViewById<EditText>(R.id.location)
        mCount = findViewById<EditText>(R.id.count)

        mWhiteNameEdt = findViewById<EditText>(R.id.white_name_edt)
        mBlackNameEdt = findViewById<EditText>(R.id.black_name_edt)
        mGameHandicap = findViewById<CustomTextView>(R.id.game_handicap_tv)

        mDate = findViewById<CustomTextView>(R.id.date)
        mDate!!.setOnClickListener(this)

        mWhiteLevel = findViewById<CustomTextView>(R.id.white_level)
        mWhiteLevel!!.setOnClickListener(this)
        mWhiteNameEdt!!.setClickable(true)

        mBlackLevel = findViewById<CustomTextView>(R.id.black_level)
        mBlackLevel!!.setOnClickListener(this)
        mBlackLevel!!.setClickable(true)

        // 确定
        val mSaveBtn = findViewById<TextView>(R.id.save_btn)
        mSaveBtn.setOnClickListener(this)

        mGameHandicapSeek = findViewById<SeekBar>(R.id.handicap_seek)
        mGameHandicapSeek!!.setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.catch_stone_count)!!.setOnSeekBarChangeListener(this)

        //设置当前时间
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        //设置当前用户等级
        val mContext = this

        // Stored level under "userLevel", with the literal fallback when none is stored; it
        // becomes the starting rank of both players.
        val mLevel = SPUtils.get(mContext, "userLevel", "3级") as String

        //颜色选择
        val mRadioGroup = findViewById<RadioGroup>(R.id.color_select)
        // The listener is registered before black is checked below, so if black was not already
        // checked in the layout, onCheckedChanged runs at once, sets selectWhiteColor to false and
        // swaps the fields before the defaults below are written, leaving those defaults in place.
        mRadioGroup.setOnCheckedChangeListener(this)
        val mRadioButton = mRadioGroup.findViewById<RadioButton>(R.id.black)
        mRadioButton.isChecked = true
        mBlackNameEdt!!.setText(SPUtils.get(mContext, "userName", "") as String)
        mWhiteNameEdt!!.setText("棋逢对手")
        mWhiteLevel!!.setText(mLevel)
        mBlackLevel!!.setText(mLevel)
        mWhiteLvSelectPos = 0

        mChessTitle!!.setText("常规对弈练习赛")
        mDate!!.setText(sdf.format(Date()))
        mCount!!.setText("1")

        val catchStoneGameCheckBox = findViewById<CheckBox>(R.id.catch_stone_game)
        // Toggling only stores the flag and lets refresh show or hide the capture controls;
        // mCatchStoneCount keeps its last value.
        catchStoneGameCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            catchStoneGame = isChecked
            refresh()
        }

        val catchStoneGameText = findViewById<TextView>(R.id.catch_stone_game_text)
        // The three capture-stone views start hidden; refresh shows them while catchStoneGame is
        // true. INVISIBLE keeps their space in the layout.
        catchStoneGameText.visibility = View.INVISIBLE

        val catchStoneCountSeek = findViewById<SeekBar>(R.id.catch_stone_count)
        catchStoneCountSeek.visibility = View.INVISIBLE

        val catchStoneCountText = findViewById<TextView>(R.id.catch_stone_count_show)
        catchStoneCountText.visibility = View.INVISIBLE

    }

    private var catchStoneGame = false
    /**
     * Lowest capture target: the capture bar's progress is added to it, so progress 0 gives 3 and
     * progress 4 gives 7.
     */
    private var mCatchStoneMinCount = 3;
    /**
     * Starts at the minimum and is passed on as CATCH_STONE_COUNT.
     */
    private var mCatchStoneCount = 3;

    /**
     * Every click first closes the keyboard for all five text fields, so none stays open while a
     * picker shows or the game screen starts.
     */
    override fun onClick(v: View) {
        KeyBoardUtils.closeKeyboard(mCount, this)
        KeyBoardUtils.closeKeyboard(mChessTitle, this)
        KeyBoardUtils.closeKeyboard(mBlackNameEdt, this)
        KeyBoardUtils.closeKeyboard(mWhiteNameEdt, this)
        KeyBoardUtils.closeKeyboard(mLocation, this)
        when (v.id) {
            R.id.date -> selectDate() //选择记谱时间
            R.id.white_level -> {
                // 白方棋力
                val pvOptions = OptionsPickerView.Builder(
                    this@MemoryContentActivity, OptionsPickerView.OnOptionsSelectListener { options1,
                                                                           option2, options3, v ->
                        mWhiteLevel!!.setText(mLevelNameArr!![options1])
                        // options1 is the picked row, used both to read the level name and as the
                        // stored position; the other option indexes are ignored because only one
                        // list is set.
                        mWhiteLvSelectPos = options1
                    }).setTitleText("选择棋力")
                    .build<Any>()
                pvOptions.setPicker(mLevelNameArr!!.toList())
                pvOptions.show()
            }

            R.id.black_level -> {
                // 黑方棋力
                val pvOptions = OptionsPickerView.Builder(
                    this@MemoryContentActivity, OptionsPickerView.OnOptionsSelectListener { options1,
                                                                           option2, options3, v ->
                        mBlackLevel!!.setText(mLevelNameArr!![options1])
                        mBlackLvSelectPos = options1
                    }).setTitleText("选择棋力")
                    .build<Any>()
                pvOptions.setPicker(mLevelNameArr!!.toList())
                pvOptions.show()

            }

            R.id.save_btn -> {
                // Posted sticky before the name check, so it is sent even when the check fails and
                // the method returns.
                EventBus.getDefault().postSticky(ConnectEvent(true))

                val chessTitle = mChessTitle!!.getText().toString()
                val mBlackName = mBlackNameEdt!!.getText().toString()
                val mWhiteName = mWhiteNameEdt!!.getText().toString()
                // TextUtils.isEmpty rejects only zero-length text, so names made only of spaces
                // pass.
                if (TextUtils.isEmpty(mBlackName) || TextUtils.isEmpty(
                        mWhiteName
                    )
                ) {
                    ToastUtils.getInstance().showToast(this, "对弈者信息不能为空")
                    return
                } else {

                    val metaData = game.getMetaData()
                    // The game name is built by StringUtils.buffer from the fixed record prefix
                    // and the title, also when the title is empty.
                    metaData.name = StringUtils.buffer("记谱 | ", chessTitle)
                    metaData.blackName = mBlackName
                    // Ranks come from the visible level texts, not from the picker positions, so a
                    // color swap that moved the texts shows up here.
                    metaData.blackRank = mBlackLevel!!.text.toString()

                    metaData.whiteName = mWhiteName
                    metaData.whiteRank = mWhiteLevel!!.text.toString()

                    metaData.location = mLocation!!.getText().toString()
                    game.setHandicap(act_handicap)

                    val extrasBundle = Bundle()
                    // selectWhiteColor is assigned only in onCheckedChanged and read here with !!,
                    // so a color check change must have happened before save.
                    extrasBundle.putBoolean("IS_SELECT_WHITE", selectWhiteColor!!)
                    extrasBundle.putBoolean("CATCH_STONE_GAME", catchStoneGame)
                    extrasBundle.putInt("CATCH_STONE_COUNT", mCatchStoneCount)

                    ActivityUtils.startActivityWithExtras(
                        this, com.prirevo.goban.ui.activity.GoGameActivity::class.java,
                        extrasBundle, true
                    )
                }
            }
        }//跳转活棋战局

    }


    /**
     * Opens a year-month-day picker whose years run from the year in DateUtils.getNowDate() (the
     * text before its first '-') to five years later; for year Y that is Y to Y+5. setDate gets
     * the current moment with its year set to 2000. A picked date is formatted as yyyy-MM-dd into
     * mDateStr and the date field.
     */
    private fun selectDate() {
        val startDate = Calendar.getInstance(Locale.CHINA)
        startDate[Calendar.YEAR] = 2000
        val nowDate = DateUtils.getNowDate()
        val endDate = Calendar.getInstance(Locale.CHINA)
        endDate.timeInMillis = System.currentTimeMillis()
        //时间选择器
        val pvTime = TimePickerView.Builder(
            this@MemoryContentActivity,
            TimePickerView.OnTimeSelectListener { date, v ->
                mDateStr = DateUtils.format(date, "yyyy-MM-dd")
                mDate!!.text = mDateStr
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText(getStringByResId(R.string.cancel))
            .setSubmitText(getStringByResId(R.string.confirm))
            .setContentSize(18)
            .setTitleSize(20)
            .setTitleText("记谱时间选择")
            .setOutSideCancelable(true)
            .isCyclic(false)
            .setRange(
                nowDate.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0].toInt(),
                nowDate.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0].toInt() + 5
            )
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setDate(startDate)
            .isCenterLabel(true)
            .isDialog(false)
            .build()
        pvTime.show()
    }

    /**
     * Both seek bars report here; each value is narrowed through toByte, so progress 0 to 127
     * passes unchanged while 128 would become -128. Every change, including ones made from code,
     * ends in refresh.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (seekBar === mGameHandicapSeek) {
            act_handicap = progress.toByte().toInt()
        }
        val catchStoneCountSeek = findViewById<SeekBar>(R.id.catch_stone_count)
        if (seekBar === catchStoneCountSeek) {
            // For example progress 2 gives 2 + 3 = 5 stones.
            mCatchStoneCount = (progress.toByte().toInt()) + mCatchStoneMinCount
        }
        refresh()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    /**
     * Brings the handicap views, the provider's game and the capture-stone views in line with the
     * fields; runs after each seek-bar change and each checkbox toggle.
     */
    private fun refresh() {
        // act_size is fixed at 19, so the handicap bar is always enabled.
        mGameHandicapSeek!!.setEnabled(act_size == 9 || act_size == 13 || act_size == 19)
        mGameHandicap!!.setText(if (mGameHandicapSeek!!.isEnabled) "" + act_handicap else getString(
            R.string.handicap_only_for
        ))
        // Setting progress from code calls onProgressChanged, which calls refresh again; this
        // check stops the repeat once the bar and act_handicap agree.
        if (act_handicap != mGameHandicapSeek!!.progress) {
            mGameHandicapSeek!!.progress = act_handicap
        }

        val provider = gameProvider
        // A new GoGame is built only when size or handicap differ: moving the handicap bar from 0
        // to 2 replaces the game with GoGame(19, 2), while a checkbox toggle keeps the current
        // one.
        if (provider.get().size != act_size || provider.get().handicap != act_handicap) {
            provider.set(GoGame(act_size, act_handicap))
        }

        if (catchStoneGame) {
            val catchStoneGameText = findViewById<TextView>(R.id.catch_stone_game_text)
            catchStoneGameText.visibility = View.VISIBLE

            val catchStoneCountSeek = findViewById<SeekBar>(R.id.catch_stone_count)
            catchStoneCountSeek.visibility = View.VISIBLE

            val catchStoneCountText = findViewById<TextView>(R.id.catch_stone_count_show)
            catchStoneCountText.visibility = View.VISIBLE

            catchStoneCountText.text = mCatchStoneCount.toString()
        } else {
            val catchStoneGameText = findViewById<TextView>(R.id.catch_stone_game_text)
            catchStoneGameText.visibility = View.INVISIBLE

            val catchStoneCountSeek = findViewById<SeekBar>(R.id.catch_stone_count)
            catchStoneCountSeek.visibility = View.INVISIBLE

            val catchStoneCountText = findViewById<TextView>(R.id.catch_stone_count_show)
            catchStoneCountText.visibility = View.INVISIBLE
        }
    }

    /**
     * Each change of the checked color swaps the two players' names and ranks, so the entries
     * first placed on black move to the chosen color; other ids change nothing.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.black -> {
                selectWhiteColor = false  //默认选择黑子
                setUserChessInfo()
            }
            R.id.white -> {
                selectWhiteColor = true
                setUserChessInfo()
            }
        }
    }

    /**
     * Reads both sides before writing either, so neither name nor level is lost in the swap.
     */
    private fun setUserChessInfo() {
        val whiteName = mWhiteNameEdt!!.text.toString()
        val blackName = mBlackNameEdt!!.text.toString()
        mBlackNameEdt!!.setText(whiteName)
        mWhiteNameEdt!!.setText(blackName)

        val whiteLevel = mWhiteLevel!!.text.toString()
        val blackLevel = mBlackLevel!!.text.toString()
        mWhiteLevel!!.setText(blackLevel)
        mBlackLevel!!.setText(whiteLevel)
    }

    override protected fun onSettingUpContentViewResourceID(): Int {
        return R.layout.activity_memory_content
    }

}
