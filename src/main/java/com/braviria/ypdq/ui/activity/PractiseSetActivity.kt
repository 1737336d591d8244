/*
 * Screen where the user sets up a practice round: question count, level chosen from a string-array
 * list, a trial count and two yes/no radio choices. Views are bound in onSettingUpView and given
 * defaults in onSettingUpData, and the radio listener keeps two boolean flags in step with the
 * groups. Tapping save posts every setting under a tag. A 200 reply turns the returned items into
 * parallel URL and ID lists that go to the SGF loading screen, which then replaces this one.
 */
package com.braviria.ypdq.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.braviria.common.util.StringUtils
import com.braviria.ypdq.R
import com.braviria.ypdq.base.BaseActivity
import com.braviria.ypdq.bean.PractiseBeans
import com.braviria.ypdq.ui.widget.CustomTextView
import com.braviria.ypdq.util.helper.LogUtils
import com.braviria.ypdq.util.helper.SPUtils
import com.braviria.ypdq.util.helper.ToastUtils
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.ui.activity.SGFLoadActivity

/**
 * One instance serves as click listener for the level view and save button, and as check listener
 * for both radio groups.
 */
class PractiseSetActivity : BaseActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private lateinit var mTitle: CustomTextView
    private lateinit var mPractiseCount: EditText
    private lateinit var mPractiseLevel: CustomTextView
    private lateinit var mPractiseErrorCount: EditText
    private lateinit var mIncludeErrorGroup: RadioGroup
    private lateinit var mIncludeBeforeGroup: RadioGroup
    /**
     * Tracks the include_error_practise group: true only while error_yes is checked, and sent as 1
     * or 0 in the error parameter.
     */
    private var mIncludeErrorGroupStatus = false
    /**
     * Tracks the include_before_practise group: true only while before_yes is checked, and sent as
     * 1 or 0 in the arrive parameter.
     */
    private var mIncludeBeforeGroupStatus = false
    /**
     * The picker rows and the level number sent on save both come from this array, so its order
     * defines the numbers the server receives.
     */
    private lateinit var mLevelNameArr: Array<out String>

    /**
     * Rebuilt on each successful save, and practises[i] and practisesID[i] always describe the
     * same item.
     */
    private lateinit var practises: ArrayList<String>
    private lateinit var practisesID: ArrayList<String>

    override fun onSettingUpView() {

        initTitleBar()
        mPractiseCount = findViewById(R.id.practise_count)
        mPractiseLevel = findViewById(R.id.practise_level)
        // Tapping the level text opens the picker rather than letting the user type a level.
        mPractiseLevel.setOnClickListener(this)
        mPractiseErrorCount = findViewById(R.id.practise_error_count)
        findViewById<TextView>(R.id.save_btn).setOnClickListener(this)
    }

    @SuppressLint("WrongViewCast")
    fun initTitleBar() {
        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        mTitle = findViewById(R.id.title)
        mTitle.setText("做題信息设置")
    }

    override fun onSettingUpData() {


        mLevelNameArr = resources.getStringArray(R.array.level_name)
        // The saved level text is shown as it is. If it is not one of the array's entries, indexOf
        // on save yields -1.
        val userLevel = SPUtils.get(this, "userLevel", "3级") as String
        mPractiseLevel.setText(userLevel)
        mPractiseCount.setText("4")
        mPractiseErrorCount.setText("3")
        mIncludeErrorGroup = findViewById(R.id.include_error_practise)
        // The listener is attached before the defaults are checked, so checking error_no below
        // runs onCheckedChanged and leaves the flag false.
        mIncludeErrorGroup.setOnCheckedChangeListener(this)
        mIncludeErrorGroup.findViewById<RadioButton>(R.id.error_no).isChecked = true
        mIncludeBeforeGroup = findViewById(R.id.include_before_practise)
        mIncludeBeforeGroup.setOnCheckedChangeListener(this)
        mIncludeBeforeGroup.findViewById<RadioButton>(R.id.before_no).isChecked = true
    }

    /**
     * Both groups share this listener, so the checked id alone decides which flag changes. Any
     * other id is ignored.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.before_no -> {
                //不包含
                mIncludeBeforeGroupStatus = false
            }
            R.id.before_yes -> {
                //包含
                mIncludeBeforeGroupStatus = true
            }
            R.id.error_no -> {
                //不包含
                mIncludeErrorGroupStatus = false
            }
            R.id.error_yes -> {
                //包含
                mIncludeErrorGroupStatus = true
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.practise_level -> {
                // options1 is the row index into the list given to setPicker, which is
                // mLevelNameArr itself. The other two wheels are unused.
                val pickerviewBuilder = OptionsPickerView.Builder(this) { options1, options2, options3, v ->
                    mPractiseLevel.text = mLevelNameArr[options1]
                }
                pickerviewBuilder.setTitleText("选择棋力")
                val build = pickerviewBuilder.build<String>()
                build.setPicker(mLevelNameArr.asList())
                build.show()



            }
            R.id.save_btn -> {
                val level = mPractiseLevel.text.toString()
                val practiseCount = mPractiseCount.text.toString()
                val errorCount = mPractiseErrorCount.text.toString()

                LogUtils.e("$level mIncludeErrorGroupStatus = $mIncludeErrorGroupStatus mIncludeBeforeGroupStatus = $mIncludeBeforeGroupStatus")

                // onPause and onBaseDestroy cancel this same tag string, so all three places must
                // match.
                val tag = "practise_set"
                val post = OkGo.post<String>("http://go-training.example/api/index.php?m=train&a=exercise")
                // The user id comes from preferences and falls back to an empty string.
                post.params("uid", SPUtils.get(this, "userId", "").toString())
                post.params("number", practiseCount)
                // Sends the position of the chosen name. For example, the third entry gives 2.
                post.params("level", mLevelNameArr.indexOf(mPractiseLevel.text.toString()))
                // Both counts are sent as the raw field text, with no check that they are numbers.
                post.params("trial", errorCount)
                post.params("error", if (mIncludeErrorGroupStatus) 1 else 0)
                post.params("arrive", if (mIncludeBeforeGroupStatus) 1 else 0)
                post.tag(tag).execute(object : StringCallback() {

                    override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                        showProgressDialog("正在生成题目，请耐心等待...")
                    }

                    override fun onSuccess(response: Response<String>?) {
                        dismissDialog()
                        val gson = Gson()
                        val bean = gson.fromJson<PractiseBeans>(response!!.body(), PractiseBeans::class.java)
                        // Only status 200 opens the exercise. Any other status shows the server's
                        // msg and the user stays on this screen.
                        if (bean.status == 200) {
                            practises = ArrayList<String>()
                            practisesID = ArrayList()
                            for (data in bean.data) {
                                // Each item's sgfSrc is appended to the uploads base to form a
                                // file URL, added in the same order as its id.
                                practises.add(StringUtils.buffer("http://go-training.example/uploads/", data.sgfSrc))
                                practisesID.add(data.id)
                            }

                            val intent = Intent(this@PractiseSetActivity,SGFLoadActivity::class.java)
                            intent.putExtra("title",StringUtils.buffer("练习 | ", "常规练习"))
                            intent.putStringArrayListExtra("practise", practises)
                            intent.putStringArrayListExtra("practiseID", practisesID)
                            LogUtils.e("practises = $practises")
                            LogUtils.e("practisesID = $practisesID")
                            // The loader starts at the first item, and the mode is passed as the
                            // enum constant's name string.
                            intent.putExtra("index", 0)
                            intent.putExtra("MODE", InteractionScope.Mode.TSUMEGO.toString())
                            startActivity(intent)
                            // Finishing here means going back from the loader skips this settings
                            // screen.
                            finish()


                        } else {
                            ToastUtils.getInstance().showToast(this@PractiseSetActivity, bean.msg)
                        }
                    }

                    override fun onError(response: Response<String>?) {
                        // On failure the dialog is hidden and no message is shown.
                        dismissDialog()
                    }
                })

            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen cancels a pending generation request, so a late reply cannot start
        // the loader. The progress dialog is hidden too.
        OkGo.getInstance().cancelTag("practise_set")
        dismissDialog()
    }

    override fun onBaseDestroy() {
        super.onBaseDestroy()
        OkGo.getInstance().cancelTag("practise_set")
    }

    override fun onSettingUpContentViewResourceID(): Int {
        return R.layout.activity_practise
    }

}
