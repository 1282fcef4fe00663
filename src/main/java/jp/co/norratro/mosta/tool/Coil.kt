/*
 * Builds Coil image requests on the context's shared imageLoader, with both helpers written as
 * extensions inside a companion object, so callers bring them into scope with with(Coil) or an
 * import. show() builds a URL and enqueues an asynchronous load straight into the ImageView.
 * toBitmap() suspends until its load finishes and hands back a Bitmap.
 */
package jp.co.norratro.mosta.tool

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import coil.imageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import jp.co.norratro.mosta.R

private const val IMAGE_TYPE_XXHDPI = "_xxhdpi.jpg"

// ImageViewの拡張関数
class Coil {
    // エクステンション
    companion object {

        // 画像を表示する
        fun ImageView.show(image: String, xxhdpiFlag: Boolean = true) : Disposable {
            // The URL is the server string resource, then the image name, then "_xxhdpi.jpg"
            // unless xxhdpiFlag is false. For example, "item/1" with the default flag becomes that
            // server string plus "item/1_xxhdpi.jpg".
            val imageUrl = StringBuilder().let {
                it.append(context?.getString(R.string.server))
                it.append(image)
                it.append(if (xxhdpiFlag) IMAGE_TYPE_XXHDPI else "")
                it
            }.toString()

            // 画像読み込み
            return this.context.imageLoader.enqueue(ImageRequest.Builder(this.context)
                .data(imageUrl)
                .target(this)
                .build())
        }

        // 画像をBitmapに変換
        suspend fun String.toBitmap(context: Context) : Bitmap? {
            val loader = context.imageLoader
            val request = ImageRequest.Builder(context)
                .data(context.getString(R.string.image, this))
                .build()

            // The result's drawable can be null, for instance on a failed load with no error
            // drawable, and then null is returned instead of a Bitmap.
            val result = loader.execute(request).drawable
            return result?.toBitmap()
        }
    }
}
