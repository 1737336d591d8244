package com.prirevo.goban.api.models

class Version {
    var version = ""

    class LatestVersion {
        /**
         * This is a val, so success stays false unless set outside normal assignment.
         */
        val success = false
        var version: String? = null
    }
}
