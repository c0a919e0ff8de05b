/*
 * Wraps java.io.File checks and okio streams in helpers that mostly report failure by returning
 * false, an empty string or an empty Properties, or by doing nothing, rather than by throwing.
 * Stack traces and log messages are printed only when DEBUG_MODE is set. Reads first pass
 * isFileValid. Every write and copy first passes validCanWrite, which may create the destination
 * file before any data is written. Text is decoded and encoded as UTF-8. The stream copies share
 * okioWriteAll, which closes both ends itself, and opening the destination sink or an asset there
 * can throw to the caller.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Properties

import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source

object FileUtils {

    private const val TAG = "FileUtils# "

    /**
     * Every debug log in this object uses this tag, which expands to "OmniSDK=> FileUtils# ".
     */
    private const val LOG_TAG = "OmniSDK=> $TAG"

    fun isExists(path: String): Boolean {
        // Also true for a directory, since File.exists covers both; an empty path returns false
        // before any File is built.
        return !TextUtils.isEmpty(path) && File(path).exists()
    }

    fun isFileValid(path: String): Boolean {
        if (TextUtils.isEmpty(path)) {
            return false
        }

        val file = File(path)
        return isFileValid(file)
    }

    /**
     * Valid means an existing, readable regular file with at least one byte, so an empty file
     * (length 0) or a directory yields false.
     */
    fun isFileValid(file: File): Boolean {
        return file.exists() && file.isFile && file.length() > 0 && file.canRead()
    }

    /**
     * Precondition of every write and copy. A missing file is created empty here and the
     * createNewFile result is returned directly, so a newly created file skips the canWrite check.
     * createNewFile makes no parent directories. After an exception, control falls through to the
     * isFile check, which is false for a file that still does not exist.
     */
    private fun validCanWrite(file: File): Boolean {
        // 文件不存在时先创建一个新文件，否则判断其是否为可写文件
        if (!file.exists()) {
            try {
                return file.createNewFile()
            } catch (e: IOException) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            }
        }

        // An existing directory at this path is rejected rather than replaced.
        if (!file.isFile) {
            return false
        }

        return file.canWrite()
    }

    fun mkdirs(path: String): Boolean {
        // An empty path returns false. Otherwise the File overload runs with delete left at false,
        // so an existing non-directory is never removed through this entry point.
        if (TextUtils.isEmpty(path)) {
            if (DEBUG_MODE) {
                Log.d(LOG_TAG, "String is empty")
            }

            return false
        }
        val destDir = File(path)

        return mkdirs(destDir)
    }

    /** 目录级联创建
     *
     * @param path 磁盘路径
     * @param delete 如果该路径已存在且不是目录，是否删除后重新创建，默认为 false
     */
    fun mkdirs(path: File, delete: Boolean = false): Boolean {
        // Already a directory: returns true without touching the disk, so repeated calls are
        // harmless.
        if (path.isDirectory) {
            return true
        }

        if (!path.exists()) {
            // mkdirs also creates any missing parents and returns false if any level fails.
            return path.mkdirs()
        }

        // The path exists but is not a directory. Only with delete=true is it removed and replaced
        // by a directory; a failed delete falls through to false.
        if (delete) {
            if (path.delete()) {
                return path.mkdirs()
            }
        }

        return false
    }

    /**
     * Returns the whole file, held in memory, as UTF-8 text. An empty result can mean an invalid
     * file or a read failure; the two cases are not distinguished.
     */
    fun readFile(file: File): String {
        if (!isFileValid(file)) {
            if (DEBUG_MODE) {
                Log.d(LOG_TAG, "File is no valid")
            }
            return ""
        }

        var readString = ""
        try {
            val bufferedSource: BufferedSource = file.source().buffer()
            readString = bufferedSource.readUtf8()
            close(bufferedSource)
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return readString
    }

    /**
     * No validity check is possible on a stream, so an empty stream and a read failure both give
     * "". Closing the buffered source also closes the wrapped stream.
     */
    fun readFile(inputStream: InputStream): String {
        var readString = ""
        try {
            val bufferedSource = inputStream.source().buffer()
            readString = bufferedSource.readUtf8()
            close(bufferedSource)
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return readString
    }

    fun readFileFromAssets(context: Context, assetFileName: String): String {
        // If checkNotNull(context, true) reports false, returns "" before any asset access.
        if (!checkNotNull(context, true)) {
            if (DEBUG_MODE) {
                Log.d(LOG_TAG, "context can't be null.")
            }
            return ""
        }

        if (TextUtils.isEmpty(assetFileName)) {
            if (DEBUG_MODE) {
                Log.d(LOG_TAG, "String is empty")
            }
            return ""
        }

        var readString = ""
        try {
            // assets.open throws an IOException when no asset has that name; it is caught below
            // and yields "".
            val inputStream = context.assets.open(assetFileName)
            val bufferedSource = inputStream.source().buffer()
            readString = bufferedSource.readUtf8()
            close(bufferedSource)
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return readString
    }

    /**
     * Same guards as readFileFromAssets, but each early exit returns a new empty Properties, so
     * callers never receive null.
     */
    fun readPropertiesFromAssets(context: Context, assetFileName: String): Properties {
        if (!checkNotNull(context, true)) {
            if (DEBUG_MODE) {
                Log.e(LOG_TAG, "context can't be null.")
            }
            return Properties()
        }

        if (TextUtils.isEmpty(assetFileName)) {
            if (DEBUG_MODE) {
                Log.e(LOG_TAG, "Asset file name can't be null ")
            }
            return Properties()
        }

        val properties = Properties()
        try {
            val inputStream = context.assets.open(assetFileName)
            // Properties.load reads the stream as ISO 8859-1. After a read error, any entries
            // loaded before it stay in the returned object. The stream is closed either way.
            inputStream.use { properties.load(it) }
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return properties
    }

    fun writeFile(content: String, destPath: String, append: Boolean = false) {
        // Only the path is checked here; the File overload does the remaining checks, including
        // rejecting empty content.
        if (TextUtils.isEmpty(destPath)) {
            if (DEBUG_MODE) {
                Log.e(LOG_TAG, "String is empty")
            }
            return
        }
        val destFile = File(destPath)
        writeFile(content, destFile, append)
    }

    fun writeFile(content: String, destFile: File, append: Boolean = false) {
        // Empty content returns before validCanWrite, so no file is created when there is nothing
        // to write.
        if (TextUtils.isEmpty(content)) {
            if (DEBUG_MODE) {
                Log.e(LOG_TAG, "String is empty")
            }
            return
        }

        if (!validCanWrite(destFile)) {
            if (DEBUG_MODE) {
                Log.e(LOG_TAG, "File is no valid or can not write")
            }
            return
        }

        try {
            // append=false truncates any existing content; append=true writes after it.
            val bufferedSink = destFile.sink(append).buffer()
            bufferedSink.writeUtf8(content)
            close(bufferedSink)
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The destination check runs first, then okioWriteAll does the copy. An error while opening
     * the destination sink propagates as FileNotFoundException, but errors during the copy are
     * caught inside okioWriteAll.
     */
    @Throws(FileNotFoundException::class)
    fun writeFile(inputStream: InputStream, destFile: File,
                  append: Boolean = false) {
        if (!validCanWrite(destFile)) {
            if (DEBUG_MODE) {
                Log.e(LOG_TAG, "File is no valid or can not write")
            }
            return
        }

        val bufferedSource = inputStream.source().buffer()
        val bufferedSink = destFile.sink(append).buffer()
        okioWriteAll(bufferedSource, bufferedSink)
    }


    /**
     * Writes the bytes unchanged. There is no empty check, so with append=false an empty array
     * still creates or truncates the file.
     */
    fun writeFile(bytes: ByteArray, destFile: File, append: Boolean = false) {
        if (!validCanWrite(destFile)) {
            if (DEBUG_MODE) {
                Log.e(LOG_TAG, "File is no valid or can not write")
            }
            return
        }

        try {
            val bufferedSink = destFile.sink(append).buffer()
            bufferedSink.write(bytes)
            close(bufferedSink)
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Steps run in order: empty name, destination writability (which may create the file), then
     * opening the asset. A missing asset throws IOException to the caller. The copy overwrites,
     * because copyFile's append defaults to false.
     */
    @Throws(IOException::class)
    fun copyAssetsFile(context: Context, assetFileName: String, destFile: File) {
        if (TextUtils.isEmpty(assetFileName)) {
            if (DEBUG_MODE) {
                Log.d(LOG_TAG, "String is empty")
            }
            return
        }

        if (!validCanWrite(destFile)) {
            if (DEBUG_MODE) {
                Log.d(LOG_TAG, "File is no valid or can not write")
            }
            return
        }

        val srcInputStream = context.assets.open(assetFileName)
        copyFile(srcInputStream, destFile)
    }


    @Throws(FileNotFoundException::class)
    fun copyFile(srcFile: File, destFile: File) {
        // An invalid or empty source returns before validCanWrite, so no destination file is
        // created in that case.
        if (!isFileValid(srcFile)) {
            if (DEBUG_MODE) {
                Log.d(LOG_TAG, "File is no valid")
            }
            return
        }

        if (!validCanWrite(destFile)) {
            if (DEBUG_MODE) {
                Log.d(LOG_TAG, "File is no valid or can not write")
            }
            return
        }

        val bufferedSource = srcFile.source().buffer()
        // No append parameter here: the destination is always truncated before the copy.
        val bufferedSink = destFile.sink().buffer()
        okioWriteAll(bufferedSource, bufferedSink)
    }

    @Throws(FileNotFoundException::class)
    fun copyFile(inputStream: InputStream, destFile: File, append: Boolean = false) {
        if (!validCanWrite(destFile)) {
            if (DEBUG_MODE) {
                Log.d(LOG_TAG, "File is no valid or can not write")
            }
            return
        }

        val bufferedSource = inputStream.source().buffer()
        val bufferedSink = destFile.sink(append).buffer()

        okioWriteAll(bufferedSource, bufferedSink)
    }

    fun deleteFileOrDir(path: String) {
        // An empty path is logged and ignored.
        if (TextUtils.isEmpty(path)) {
            if (DEBUG_MODE) {
                Log.d(LOG_TAG, "String is empty")
            }
            return
        }
        val file = File(path)
        deleteFileOrDir(file)
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. Results of delete
     * are not checked, so if any delete fails, part of the tree can stay behind with no signal.
     */
    fun deleteFileOrDir(file: File) {
        if (file.exists()) {
            // 是目录时先删除其中的子文件和子目录
            if (file.isDirectory) {
                val files = file.listFiles()
                // listFiles returns null on an I/O error or when access is denied. In that case
                // only the final delete of the directory itself is attempted.
                if (files != null) {
                    for (temp in files) {
                        deleteFileOrDir(temp)
                    }
                }
            }
            file.delete()
        }
    }

    @Deprecated("请使用 okio 实现一个数据流操作方法")
    fun close(closeable: Closeable?) {
        if (closeable == null) {
            return
        }
        try {
            closeable.close()
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } finally {
            try {
                closeable.close()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Used by the read helpers right after readUtf8 to release the source and the stream it wraps.
     */
    fun close(closeable: BufferedSource?) {
        if (closeable == null) {
            return
        }
        try {
            closeable.close()
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } finally {
            try {
                closeable.close()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Closing a BufferedSink flushes its buffer, so the buffered data written by the writeFile
     * helpers reaches the file at this point.
     */
    fun close(closeable: BufferedSink?) {
        if (closeable == null) {
            return
        }
        try {
            closeable.close()
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } finally {
            try {
                closeable.close()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * writeAll reads the source until it is exhausted and pushes everything into the sink. The two
     * use blocks close the sink, then the source, even when writeAll throws. Exceptions thrown
     * inside the inner block are caught and logged, so callers get no exception from the copy
     * itself.
     */
    private fun okioWriteAll(source: BufferedSource, sink: BufferedSink) {
        source.use {
            sink.use { bufferedSink ->
                try {
                    bufferedSink.writeAll(it)
                    close(it)
                    close(bufferedSink)
                } catch (e: IOException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

}
