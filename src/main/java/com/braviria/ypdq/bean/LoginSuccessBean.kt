package com.braviria.ypdq.bean

/**
 * Built by Gson, which does not check the non-null types: a String field missing from the
 * response is left null, and a missing status is false.
 */
class LoginSuccessBean(
    var status: Boolean, var nickname: String,
    var id: String, var mobile: String, var message: String
) {
}
