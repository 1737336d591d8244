/*
 * Checks that the voice choice is remembered across visits. The first VoiceSetActivity instance
 * picks option two and is destroyed. A new instance must then mark both the top and bottom views
 * of option two as selected.
 */
package com.braviria.ypdq.ui.activity

import android.view.View
import com.braviria.ypdq.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VoiceSetActivityTest {
    /**
     * For each of the three options, the top view is listed first and then the bottom view, in
     * option order.
     */
    private val shown = listOf(R.id.voice_one_top, R.id.voice_tow_top, R.id.voice_three_top,
        R.id.voice_one_bottom, R.id.voice_two_bottom, R.id.voice_three_bottom)

    @Test
    fun voiceChoiceIsShownAgainOnTheNextVisit() {
        val first = Robolectric.buildActivity(VoiceSetActivity::class.java).setup()
        first.get().findViewById<View>(R.id.voice_two).performClick()
        // The first instance is destroyed before the second is built, so the choice must come from
        // saved state, not from the live instance.
        first.pause().stop().destroy()

        val again = Robolectric.buildActivity(VoiceSetActivity::class.java).setup().get()
        assertEquals(listOf(false, true, false, false, true, false), shown.map { again.findViewById<View>(it).isSelected })
    }
}
