/*
 * Declares two view callbacks for challenge results: setChallengeData takes a non-null list, while
 * setLoadMorData also accepts null.
 */
package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.ChallengeBean

interface IChallengeContract {
    interface View : IMvpBaseView {
        fun setChallengeData(challengeData: MutableList<ChallengeBean.ResultBean>)
        fun setLoadMorData(challengeData: MutableList<ChallengeBean.ResultBean>?)
    }
}
