package com.prirevo.goban.bean

/**
 * 棋谱上传（saveNotation）的返回：服务器保存的棋谱路径。
 */
data class LoopBean(var sgfpath: String? = null)
