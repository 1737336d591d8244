/*
 * Lets the user set the board's LED brightness with a seek bar and sends every change to both the
 * white and red LEDs through gobanParse.
 */
package com.prirevo.goban.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.prirevo.goban.R

class UpdateLEDActivity() : BleBaseActivity(),SeekBar.OnSeekBarChangeListener {
    /**
     * Matches the top seek bar position, because progress 7 maps to brightness 8.
     */
    var led_light : Int = 8

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if(seekBar == findViewById<SeekBar>(R.id.led_adjust)) {
            // The seek bar runs from 0 to 7, so the brightness sent is 1 to 8.
            led_light = progress+1
            runOnUiThread {
                findViewById<TextView>(R.id.led_comment).text = "当前亮度： " + led_light
            }
            // The sleeps space the two commands 100 ms apart and block the UI thread on every
            // change.
            Thread.sleep(100)
            gobanParse?.AdjustWhiteLedLight(led_light)
            Thread.sleep(100)
            gobanParse?.AdjustRedLedLight(led_light)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    override fun onSettingUpContentViewResourceID(): Int {
        return R.layout.activity_led_update
    }

    override fun onSettingUpView() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<SeekBar>(R.id.led_adjust).max = 7
        findViewById<SeekBar>(R.id.led_adjust).setOnSeekBarChangeListener(this)
    }
}
