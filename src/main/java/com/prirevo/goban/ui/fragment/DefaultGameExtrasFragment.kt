package com.prirevo.goban.ui.fragment

import android.support.v4.app.Fragment

/**
 * 没有附加面板的棋局界面所用的空面板。
 */
class DefaultGameExtrasFragment : Fragment()
