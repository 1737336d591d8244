/*
 * Maps a role byte to one of two text files in the external storage root and creates, reads or
 * empties that file. Every method resolves its path through getFileName, so the same role always
 * reaches the same file. I/O failures are printed as stack traces and swallowed, so callers get a
 * path, an empty string or true instead of an exception.
 */
package com.prirevo.goban.utils

import android.os.Environment
import android.util.Log
import com.android.library.util.LogUtils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

object FakeFileUtils {
    private val TAG = FakeFileUtils.javaClass.canonicalName

    // 外部存储根目录（即 /sdcard/）
    private var filePath = Environment.getExternalStorageDirectory().path + "/"
    private var outFile = "anjian1.txt"
    private var inFile = "anjian2.txt"

    fun getOutPath(): String {
        return filePath + outFile
    }

    fun getInPath(): String {
        return filePath + inFile
    }

    val IN_FILE: Byte = 0
    var OUT_FILE: Byte = 1
        private set
    /**
     * Only a role equal to IN_FILE picks the in-file; any other byte falls through, so role 1 or 7
     * both give filePath + "anjian1.txt".
     */
    fun getFileName(role: Byte): String {
        return if (role == IN_FILE) {
            getInPath()
        } else {
            getOutPath()
        }
    }

    /**
     * Creates an empty file when none exists and returns the path either way, even if creation
     * failed, so a returned path does not prove the file exists.
     */
    fun getFile(role: Byte): String? {
        val filename: String = getFileName(role)
        val file: File = File(filename)
        if (!file.exists()) {
            try {
                file.createNewFile()
                Log.i(TAG, "New white file created")
                LogUtils.i("Created $filename")
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return filename
    }

    //get text content from a file
    fun getFileText(role: Byte): String? {
        // Lines are joined with no separator. A missing or unreadable file gives "".
        val filename = getFileName(role)
        var content = ""

        var reader: FileReader? = null
        var br: BufferedReader? = null
        try {
            reader = FileReader(filename)
            br = BufferedReader(reader)
            var temp: String? = null
            temp = br.readLine()
            while (temp != null) {
                content += temp
                temp = br.readLine()
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        } finally {
            br?.close()
            reader?.close()
        }

        return content
    }

    //clear the content of file
    fun clearFile(role: Byte): Boolean {
        // A missing file stays absent, and true is returned in every case.
        val filename = getFileName(role)
        val file = File(filename)
        if (file.exists()) {
            var writer: FileWriter? = null
            var bw: BufferedWriter? = null
            try {
                // FileWriter without the append flag truncates the file when opened, so writing an
                // empty string leaves it at zero length.
                writer = FileWriter(filename);
                bw = BufferedWriter(writer)
                bw.write("");
            } catch (e1: Exception) {
                e1.printStackTrace()
            } finally {
                bw?.close()
                writer?.close()
            }
        }
        return true
    }
}
