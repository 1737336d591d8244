package com.braviria.ypdq.bean

/**
 * Both times are strings; no format or unit is enforced here.
 */
class RecoverBean(val totalTime: String, val playTime: String);
