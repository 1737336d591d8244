package com.braviria.ypdq.bean

/**
 * Plain reply of a request: whether it succeeded and its message.
 */
class BaseBean{

        //  接口成功时的返回值
        var status: Boolean=false

        //  成功的提示信息
        var message: String =""

        constructor(status:Boolean,message:String){
                this.status = status
                this.message = message

        }

}
