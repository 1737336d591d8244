package com.braviria.ypdq.bean

import java.io.Serializable

/**
 * What an ad opens: the link address.
 */
class Action : Serializable{

    var link_url:String="";//打开的链接地址

    //构造函数，指定参数类型，传递个多个值，用逗号分隔，提示指定某个对象是必传值
    constructor(link_url:String){
        this.link_url = link_url
    }

}
