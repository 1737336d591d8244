package com.prirevo.goban.ui.dialog

import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.android.library.util.LogUtils
import com.android.library.util.ToastUtils
import com.prirevo.goban.R
import com.prirevo.goban.api.models.Game
import com.prirevo.goban.ui.activity.AiGoGameActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GameAdjustDialogFragment : DialogFragment() {

    // 当前游戏步骤
    var currentIndex: Int = 0
    // 待修正到的步骤
    var targetIndex: Int = 0

    /**
     * The fragment must be hosted by AiGoGameActivity, because the casts below fail otherwise.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = inflater!!.inflate(R.layout.dialog_game_adjust, container)
        // 进一步设置样式
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
        // 背景透明
        dialog.window.setBackgroundDrawableResource(R.color.transparent)
        // 关联activity，以便调整棋盘步骤
        val aiActivity = activity as AiGoGameActivity
        // 初始化对话框棋局显示
        currentIndex = aiActivity.game.actMove.movePos
        // The target starts at the live move, so back and forward move the board between 0 and
        // currentIndex.
        targetIndex = currentIndex

        // inAdjust stays true until the dialog closes or a successful server reply clears it.
        aiActivity.inAdjust = true
        updateUI(contentView)

        // 后悔一步。
        contentView.findViewById<Button>(R.id.back_1_step).setOnClickListener {
            // Each back press undoes one move on the local board, so the board always shows
            // targetIndex.
            if (targetIndex != 0) {
                targetIndex--
                aiActivity.game.undo(true)
                updateUI()
            }
        }

        // 确认修正
        contentView.findViewById<Button>(R.id.confirm_adjust).setOnClickListener {
            // 1. 修正到后台
            // 2. 成功后修正步骤
            // 3. 成功后关闭对话框
            // 通知服务器撤回到该步骤。
            undo4Ai(targetIndex)
        }

        // 取消修正
        contentView.findViewById<Button>(R.id.cancel_adjust).setOnClickListener {
            // Cancel replays to the last move, which throws away the local undos.
            aiActivity.game.jump(aiActivity.game.findLastMove())
            targetIndex = currentIndex
            // 不更改
            this.dismiss()
        }

        // 前进一步。
        contentView.findViewById<Button>(R.id.forward_1_step).setOnClickListener {
            if (targetIndex < currentIndex) {
                targetIndex += 1
                aiActivity.game.redo(0)
                updateUI()
            }
        }

        return contentView
    }

    /**
     * The buttons close through here so that inAdjust is reset. activity may be null after
     * detach.
     */
    override fun dismiss() {
        val aiActivity = activity as AiGoGameActivity?
        aiActivity?.inAdjust = false
        super.dismiss()
    }

    /**
     * The back key and a touch outside close without dismiss(); like the cancel button, they
     * throw away the local undos and reset inAdjust.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        val aiActivity = activity as AiGoGameActivity?
        aiActivity?.game?.jump(aiActivity.game.findLastMove())
        aiActivity?.inAdjust = false
    }

    private fun updateUI(root: View? = view) {
        root?.findViewById<TextView>(R.id.current_index)?.text = "当前为第$currentIndex" + "手"
        root?.findViewById<TextView>(R.id.target_index)?.text = "调整至第$targetIndex" + "手"
    }

    /**
     * 向服务器发送undo指令。进行棋盘同步
     */
    private fun undo4Ai(toIndex: Int) {
        val aiActivity = activity as AiGoGameActivity
        val call = aiActivity.mWebGameService.undoto(aiActivity.gameid, toIndex)
        call.enqueue(object : Callback<Game.SimpleResponse> {
            override fun onResponse(call: Call<Game.SimpleResponse>?, response: Response<Game.SimpleResponse>?) {
                // An HTTP error or a refused undo takes the failure path and changes nothing.
                if (response?.body()?.success != true) return onFailure(call, null)
                val diff = currentIndex - targetIndex
                // An odd gap keeps one move back. For example, 5 - 2 = 3 moves aiActivity.index back by 2,
                // while 4 - 2 = 2 moves it back by 2.
                if (diff % 2 == 1) { // 差值为奇数时少回退一步
                    aiActivity.index -= (diff-1)
                } else {
                    aiActivity.index -= diff
                }
                ToastUtils.getInstance().showToast(aiActivity, "修正成功")
                dismiss()
                aiActivity.game.removeVariations()
                aiActivity.inAdjust = false
            }

            override fun onFailure(call: Call<Game.SimpleResponse>?, t: Throwable?) {
                LogUtils.i("修正失败")
                ToastUtils.getInstance().showToast(aiActivity, "服务器连接错误")
            }
        })
    }
}
