package com.prirevo.goban.api.models

class Version {
    var version = ""

    class LatestVersion {
        /**
         * Gson sets it from the reply even though it is a val.
         */
        val success = false
        var version: String? = null
    }
}
