package com.melretra.ccd.tools

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object FileUtils {
    /** The most recently added image in the MediaStore, or null when there is none. */
    fun getLatestImageUri(context: Context): Uri? {
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(
            collection, arrayOf(MediaStore.Images.Media._ID), null, null,
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0))
            }
        }
        return null
    }

    /** Paths of the files directly inside dir whose names end with either extension. */
    fun listFilePaths(dir: String, ext1: String, ext2: String): List<String> =
        File(dir).listFiles()
            ?.filter { it.isFile && (it.name.endsWith(ext1, true) || it.name.endsWith(ext2, true)) }
            ?.map { it.absolutePath } ?: emptyList()
}
