package com.prirevo.goban

import android.content.Context
import java.io.File

/**
 * Where the board part keeps its files: SGF records under the app's external files folder
 * (the app's own folder when there is no external storage).
 */
class GobanAndroidEnvironment(context: Context) {
    private val root: File = context.getExternalFilesDir(null) ?: context.filesDir

    val SGFBasePath: File = File(root, "sgf").apply { mkdirs() }
    val SGFSavePath: File = File(SGFBasePath, "save").apply { mkdirs() }
}
