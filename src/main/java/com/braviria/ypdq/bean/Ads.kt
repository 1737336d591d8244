package com.braviria.ypdq.bean

import java.io.Serializable

/**
 * Both values must be passed in; next_req defaults to 0 only in its declaration.
 */
class Ads:Serializable {

    var ads :List<AdDetail>      //广告详情
    var next_req :Int =0;          //下次开屏时间

    constructor(ads:List<AdDetail>,next_req:Int){
        this.ads = ads
        this.next_req = next_req
    }
}
