package com.braviria.ypdq.bean

/**
 * Every field is non-null, so a response missing any of them cannot build this class.
 */
class LoginSuccessBean(
    var status: Boolean, var nickname: String,
    var id: String, var mobile: String, var message: String
) {
}
