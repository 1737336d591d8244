/*
 * Shows the feedback panel for a tsumego problem: an off-path notice, a "correct" banner and the
 * current move's comment. The host toggles the two notices through the setters, and each setter
 * stores its flag and redraws the views. The undo and next-problem buttons each ask for
 * confirmation first, then call back into the host activity, which must implement
 * TsumegoActionsCallBack.
 */
package com.prirevo.goban.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.prirevo.goban.R

class TsumegoGameExtrasFragment : GobanGameAwareFragment(), View.OnClickListener {

  private var correct_visible = false

  private var off_path_visible = false

  lateinit var tsumegoActionsCallBack: TsumegoActionsCallBack

  private fun updateUI() {
    // If the views or the activity are missing, the method stops here; flags set by the setters
    // are kept and take effect on the next redraw.
    if (view?.findViewById<TextView>(R.id.tsumego_off_path_view) == null || view?.findViewById<TextView>(R.id.tsumego_correct_view) == null || activity == null)
      return

    val game = gameProvider.get()

    // View changes are posted to the UI thread, so the setters may be called from other threads.
    activity!!.runOnUiThread {
      view!!.findViewById<TextView>(R.id.tsumego_off_path_view).visibility = if (off_path_visible) View.VISIBLE else View.GONE
      if (correct_visible) {
        view!!.findViewById<TextView>(R.id.tsumego_correct_view).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tsumego_correct_view).text = getString(R.string.tsumego_correct)
      } else {
        view!!.findViewById<TextView>(R.id.tsumego_correct_view).visibility = View.GONE
      }

      // The move comment appears only while the correct banner is hidden and the comment is longer
      // than 10 characters; a 5-character comment stays hidden.
      if (!correct_visible && game.actMove.comment.length > 10) {
        view!!.findViewById<TextView>(R.id.game_comment).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.game_comment).text = game.actMove.comment
      } else {
        view!!.findViewById<TextView>(R.id.game_comment).visibility = View.GONE
      }
    }
  }

  override fun createView(inflater: LayoutInflater, container: ViewGroup?,
                          savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.fragment_game_extra_tsumego, container, false)
    // If the hosting activity does not implement the interface, this cast throws.
    tsumegoActionsCallBack = activity as TsumegoActionsCallBack

    updateUI()
    return view
  }

  override fun onClick(v: View?) {
    // Each confirm handler dismisses the dialog before calling the host, and each cancel handler
    // only dismisses; clicks on other ids do nothing.
    when (v!!.id) {

      R.id.last_move -> showDialogAndOpt("确定悔棋吗？", DialogInterface.OnClickListener { dialog, which ->
        dialog.dismiss()
        tsumegoActionsCallBack.lastMove()
      }, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

      R.id.next_game -> showDialogAndOpt("确定开始下一题吗吗？", DialogInterface.OnClickListener { dialog, which ->
        dialog.dismiss()
        tsumegoActionsCallBack.nextGame()
      }, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

    }
  }

  override fun onStart() {
    super.onStart()
    // Listeners are attached in onStart, after the view exists, which is why the view can be
    // dereferenced directly here.
    view!!.findViewById<Button>(R.id.last_move).setOnClickListener(this)
    view!!.findViewById<Button>(R.id.next_game).setOnClickListener(this)

  }

  fun setOffPathVisibility(visible: Boolean) {
    this.off_path_visible = visible
    updateUI()
  }

  fun setCorrectVisibility(visible: Boolean) {
    this.correct_visible = visible
    updateUI()
  }

  /**
   * Only lastMove and nextGame are called from this fragment.
   */
  interface TsumegoActionsCallBack {
    fun lastMove()

    fun showResult()

    fun nextMove()

    fun nextGame()
  }

}
