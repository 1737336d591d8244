package com.prirevo.goban.tracker

/**
 * The tracker App hands out; nothing reports through it yet.
 */
class GobanTracker
