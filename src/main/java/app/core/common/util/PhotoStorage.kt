package app.core.common.util

import android.content.Context

import java.io.File

import okio.BufferedSink
import okio.Source
import okio.buffer
import okio.sink

/**
 * Photos kept on the device, one file per id in a private directory ("maps", "places").
 */
object PhotoStorage {

    /**
     * Writes everything the source holds to the file of that name; the returned sink is closed by
     * the caller.
     */
    fun save(context: Context, directory: String, name: String, source: Source): BufferedSink =
        File(context.getDir(directory, Context.MODE_PRIVATE), name).sink().buffer().apply { writeAll(source) }
}
