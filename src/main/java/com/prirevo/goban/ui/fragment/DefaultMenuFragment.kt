/*
 * An empty support-library fragment that adds nothing to its base class.
 */
package com.prirevo.goban.ui.fragment

import android.support.v4.app.Fragment

class DefaultMenuFragment: Fragment()
