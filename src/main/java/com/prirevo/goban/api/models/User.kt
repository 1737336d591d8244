/*
 * Holds a user's profile, status and lists of related ids; UserResponse wraps one User together
 * with a result string and a success flag.
 */
package com.prirevo.goban.api.models

class User {
    var id: String? = null
    var name: String? = null
    var email: String? = null
    /**
     * A new instance starts with rank 18 and status "idle".
     */
    var rank = 18

    var phone: String? = null
    var password: String? = null
    var status: String? = "idle"
    var inGameId: String? = null
    var friends: List<String?>? = null
    var games: List<String?>? = null
    var likes: List<String?>? = null

    class UserResponse {
        var result: String? = null
        var success = false
        /**
         * Named after the reply's "_user" key.
         */
        var _user: User? = null
    }

}
