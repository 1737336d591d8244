package com.braviria.ypdq.bean

/**
 * One medal as the grid shows it: its name and detail, the percent reached (0 when earned or not
 * started) and the image to show.
 */
class LocalMedalBean(val name: String, val detail: String, val progress: Int, val imageRes: Int)
