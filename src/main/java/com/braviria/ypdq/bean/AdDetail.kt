package com.braviria.ypdq.bean

import java.io.Serializable

class AdDetail : Serializable{

    /**
     * Both fields start as null, so readers must check before use.
     */
    var res_url:List<String>?=null;
    var action_params : Action?=null;       //打开方式
}
