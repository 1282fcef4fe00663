/*
 * Turns camera frames into upright bitmaps cropped to 1080x1920 and saves bitmaps as timestamped
 * JPEG files. A Uri is decoded and copied, Bitmap.toFile names the file, and saveBitmap picks a
 * path by SDK level. From Android 10 it writes into a new MediaStore image entry and then into a
 * copy under filesDir; below that it writes into the public Pictures directory. Both paths end in
 * saveToFile, which media-scans the file and returns it.
 */
package jp.co.norratro.mosta.tool

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.Image
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

class Bitmap {

    companion object {

        /**
         * Only 0, 90, 180 and 270 map to an angle; any other value, such as 45, gives 0 and leaves
         * the image unrotated.
         */
        private fun rotationAngle(rotation: Int): Float {
            return when (rotation) {
                0 -> 0F
                90 -> 90F
                180 -> 180F
                270 -> 270F
                else -> 0F
            }
        }

        private fun rotate(bitmap: Bitmap, rotation: Int): Bitmap {
            val mat = Matrix().apply {
                postRotate(rotationAngle(rotation))
            }
            // A 90 or 270 rotation swaps width and height, so a 1920x1080 frame becomes 1080x1920,
            // and a 1440x2560 result is cropped at offsets 180 and 320. The rotated image must be
            // at least 1080x1920, or the offsets go negative and createBitmap throws.
            var rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, mat, false)
            // Crop the centered 1080x1920 region of the rotated image
            return Bitmap.createBitmap(
                rotated,
                ((rotated.width - 1080) / 2),
                ((rotated.height - 1920) / 2),
                1080, 1920,
                null, true
            )
        }

        fun Image.toBitmap(rotation: Int): Bitmap {
            val yBuffer = planes[0].buffer
            // Rewinding makes the copy start at position 0 even if the buffer was read before. The
            // whole capacity is copied, so plane 0 must hold compressed image bytes that
            // decodeByteArray can read.
            yBuffer.rewind()
            val data = ByteArray(yBuffer.capacity())
            yBuffer.get(data)
            return rotate(BitmapFactory.decodeByteArray(data, 0, data.size), rotation)
        }

        fun Uri.toFile(context: Context?): File? {
            if (null == context) return null
            val inputStream = context.contentResolver.openInputStream(this)
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream?.close()
            // Content that is no image decodes to null and gives no file.
            if (bitmap == null) return null
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix(), false).toFile(context)
        }

        fun Bitmap.toFile(context: Context?): File? {
            if (null == context) return null
            // The name has one-second resolution, so two saves within the same second get the same
            // display name.
            val file = "${SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.JAPAN).format(System.currentTimeMillis())}.jpg"
            return saveBitmap(context.contentResolver, context, file, "image/jpeg", this)
        }

        private fun contentValues(
            file: String,
            mimeType: String,
            directory: String = ""
        ): ContentValues {
            return ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, file)
                put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                put(MediaStore.Images.Media.RELATIVE_PATH, directory)
            }
        }

        private fun saveToFile(
            dir: File,
            bitmap: Bitmap,
            context: Context,
            mimeType: String
        ): File {
            FileOutputStream(dir).apply {
                // Writes at full JPEG quality and closes the stream, then asks the media scanner
                // to index the path. The scan has no callback and may finish after this method
                // returns.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, this)
                flush()
                close()
            }
            MediaScannerConnection.scanFile(context, arrayOf(dir.path), arrayOf(mimeType), null)
            return dir
        }

        private fun saveUntilOs9(
            file: String,
            bitmap: Bitmap,
            context: Context,
            mimeType: String
        ): File {
            val dir =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file)
            return saveToFile(dir, bitmap, context, mimeType)
        }

        private fun saveFromOs10(context: Context, file: String, resolver: ContentResolver, mimeType: String, bitmap: Bitmap): File? {
            val values = contentValues(file, mimeType)
            // On this path the bitmap is written twice, once into the MediaStore entry and once
            // under filesDir, and the caller gets the filesDir File.
            val dir = File(context.filesDir, file)
            // If the MediaStore entry cannot be created, nothing is written and the method returns
            // null.
            var uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values) ?: return null
            resolver.openFileDescriptor(uri, "w", null)?.apply {
                FileOutputStream(fileDescriptor).apply {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, this)
                    flush()
                    close()
                }
                close()
                resolver.update(uri, values, null, null)
                return saveToFile(dir, bitmap, context, mimeType)
            }?:run {
                return null
            }
        }

        private fun saveBitmap(
            resolver: ContentResolver,
            context: Context,
            file: String,
            mimeType: String,
            bitmap: Bitmap
        ): File? {
            return when {
                Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT -> {
                    saveFromOs10(context, file, resolver, mimeType, bitmap)
                }
                else -> {
                    saveUntilOs9(file, bitmap, context, mimeType)
                }
            }
        }

    }

}
