/*
 * Writes the bytes of an HTTP response body to a cached picture or video file chosen by name and
 * returns whether the copy finished. The single companion method first resolves the target path,
 * creates its parent folders and removes any existing file there. It then copies the stream in
 * fixed-size chunks and closes both streams before returning.
 */
package media.talkative.mobify.utilities

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import okhttp3.ResponseBody

class FileSaver {

    companion object {

        fun saveToFile(body: ResponseBody, imageName: String, isVideo: Boolean):Boolean {

            // Only isVideo decides between the video and the picture path from ImageCache; both
            // get the same name.
            val output = File(if (isVideo) ImageCache.getVideoPath(imageName) else ImageCache.getPicturePath(imageName))

            try {
                val parent = File(output.parent)
                parent.mkdirs()
                if (output.exists()) output.delete()
            } catch (e: IOException) {
                return false
            }

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            var saved = false

            // A failure while closing the streams keeps the result of the copy
            try {
                try {
                    // 4 KiB chunks: for example, a 10,000-byte body is written as 4096, 4096 and
                    // 1808 bytes.
                    val buff = ByteArray(4 * 1024)
                    var read: Int
                    inputStream = body!!.byteStream()
                    outputStream = FileOutputStream(output)
                    read = inputStream!!.read(buff)
                    // The loop ends when read returns 0 or -1, the end-of-stream value.
                    while (read > 0) {
                        outputStream!!.write(buff, 0, read)
                        read = inputStream!!.read(buff)
                    }
                    outputStream!!.flush()
                    // saved becomes true only after every chunk is written and flushed, so an
                    // IOException during the copy returns false.
                    saved = true
                } finally {
                    if (inputStream != null) inputStream!!.close()
                    if (outputStream != null) outputStream!!.close()
                }
            } catch (e: IOException) {
            }
            return saved
        }
    }
}
