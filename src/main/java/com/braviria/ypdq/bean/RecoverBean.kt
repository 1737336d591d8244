package com.braviria.ypdq.bean

/**
 * One recovered game as listed: its length and when it was played, both as display text.
 */
class RecoverBean(val totalTime: String, val playTime: String);
