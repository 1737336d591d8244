package com.braviria.ypdq.bean

/**
 * Medals of the user: how many are earned and, per medal id (1-based), the percent reached.
 */
class MedalDataBean {

    /**
     * result : {"totalmedal":2,"medal":[{"id":1,"percent":100},{"id":3,"percent":40}]}
     */
    var result: ResultBean? = null

    class ResultBean {
        var totalmedal = 0
        var medal: List<MedalBean> = ArrayList()

        class MedalBean {
            var id = 0
            var percent = 0
        }
    }
}
