/*
 * One ad: a nullable resource URL list and a nullable Action holding its link.
 */
package com.braviria.ypdq.bean

import java.io.Serializable

class AdDetail : Serializable{

    var res_url:List<String>?=null;
    var action_params : Action?=null;       //打开方式
}
