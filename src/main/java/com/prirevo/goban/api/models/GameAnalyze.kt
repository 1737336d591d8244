/*
 * Reply shapes for game analysis: win rates per colour as float arrays, or a string result, each
 * with a success flag.
 */
package com.prirevo.goban.api.models

class GameAnalyze {
    class WinRateResponse {
        var data: Data? = null
        var success = false
    }

    class Data {
        var white: FloatArray? = null
        var black: FloatArray? = null
    }

    class ResultResponse {
        var data: String? = null
        var success = false
    }
}
