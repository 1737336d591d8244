package com.braviria.ypdq.bean

import java.io.Serializable

/**
 * Ads response: the ads and, in next_req, the minutes until they are fetched again.
 */
class Ads:Serializable {

    var ads :List<AdDetail>      //广告详情
    var next_req :Int =0;          //下次开屏时间

    constructor(ads:List<AdDetail>,next_req:Int){
        this.ads = ads
        this.next_req = next_req
    }
}
