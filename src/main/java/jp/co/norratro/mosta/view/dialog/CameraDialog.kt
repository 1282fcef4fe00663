/*
 * Shows a back-camera preview and captures one photo, which is passed to onPicture as a bitmap and
 * an optional file. show checks the camera permission and then the storage permission before
 * opening the dialog. onSetup wires the shutter button and calls startCamera, which fills the
 * camera, preview and provider fields that the capture callbacks later use. A successful capture
 * plays the shutter sound, shows a progress overlay and unbinds the preview. It then converts and
 * hands off the image, shuts the provider down and dismisses the dialog.
 */
package jp.co.norratro.mosta.view.dialog

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaActionSound
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.fragment.app.FragmentManager
import java.io.File
import java.util.concurrent.Executors
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Bitmap.Companion.toBitmap
import jp.co.norratro.mosta.tool.Bitmap.Companion.toFile
import jp.co.norratro.mosta.tool.Permission

class CameraDialog(private val onPicture: (Bitmap, File?) -> Unit): MostaDialog(
    R.layout.dialog_camera, R.style.SlideUpDownAnim, true
) {
    /**
     * Loaded in startCamera, played in pauseCapture and released in onDestroy.
     */
    private val sound = MediaActionSound()
    /**
     * Stays null until startCamera runs, and the shutter button does nothing while it is null.
     */
    private var camera: ImageCapture? = null
    private var preview: Preview? = null
    private var provider: ProcessCameraProvider? = null
    
    /**
     * The camera check wraps the storage check, which wraps the actual show, so the dialog opens
     * only from inside both callbacks. Both checks use the same requestCode.
     */
    fun show(context: Context?, fragmentManager: FragmentManager, requestCode: Int) {
        Permission.isRequest({
            Permission.isRequest({
                super.onShow(fragmentManager)
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode, context)
        }, Manifest.permission.CAMERA, requestCode, context)
    }
    
    override fun onSetup() {
        // The empty listener makes the overlay clickable, so while it is visible it takes touches
        // instead of the views beneath it.
        requireView().findViewById<FrameLayout>(R.id.dialog_camera_progress_bar)
            .setOnClickListener {}
        
        requireView().findViewById<FrameLayout>(R.id.dialog_camera_shutter_button)
            .setOnClickListener { camera?.also { sutter(it) } }
        startCamera()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        sound.release()
    }

    private fun startCamera() {
        val size = Size(1080, 1920)
        // If the dialog has no context yet, nothing is bound and camera stays null.
        val context = context ?: return
        
        ProcessCameraProvider.getInstance(context).also { providerFuture ->
            sound.load(MediaActionSound.SHUTTER_CLICK)
            camera = createCapture(size)
            preview = createPreview(size, this)
            
            // get blocks the calling thread until the provider future completes.
            provider = providerFuture.get()
            
            // The two non-null assertions hold because both fields were assigned just above. The
            // use cases are tied to this dialog's lifecycle.
            provider?.bindToLifecycle(this, cameraSelector(), preview!!, camera!!)
        }
    }
    
    private fun cameraSelector(): CameraSelector {
        return CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
    }
    
    private fun createPreview(size: Size, dialog: CameraDialog): Preview {
        return Preview.Builder()
            .setTargetResolution(size)
            .build().also {
                it.setSurfaceProvider(
                    dialog.requireView().findViewById<PreviewView>(R.id.dialog_camera_view).surfaceProvider
                )
            }
    }
    
    private fun createCapture(size: Size): ImageCapture {
        return ImageCapture.Builder()
            .setTargetResolution(size)
            .build()
    }
    
    /**
     * Each shutter press creates its own single-thread executor, and both callbacks shut it down.
     */
    private fun sutter(imageCapture: ImageCapture) {
        // Capture callbacks arrive on this background thread, so UI work below is posted to the UI
        // thread. The thread ends once its capture has answered.
        val executor = Executors.newSingleThreadExecutor()
        
        imageCapture.takePicture(executor,
            object: ImageCapture.OnImageCapturedCallback() {
                override fun onError(exception: ImageCaptureException) {
                    executor.shutdown()
                    activity?.runOnUiThread { dismiss() }
                }
                
                override fun onCaptureSuccess(proxy: ImageProxy) {
                    executor.shutdown()
                    // A capture without an image only closes the proxy: no sound plays, onPicture
                    // is not called and the dialog stays open.
                    if ( proxy.image == null ) { proxy.close(); return }
                    activity?.runOnUiThread {
                        pauseCapture(this@CameraDialog)
                        // The rotation from the image info is applied, so the bitmap comes out
                        // upright. The proxy is closed only after this conversion because the
                        // bitmap is built from its image.
                        val imageBitmap = proxy.image!!.toBitmap(proxy.imageInfo.rotationDegrees)
                        proxy.close()
                        
                        // toFile returns a nullable File, so onPicture may receive the bitmap with
                        // no file.
                        this@CameraDialog.onPicture(imageBitmap, imageBitmap.toFile(context))
                        
                        stopCapture(this@CameraDialog)
                    }
                }
                
                private fun pauseCapture(dialog: CameraDialog) {
                    dialog.sound.play(MediaActionSound.SHUTTER_CLICK)
                 
                    dialog.requireView()
                        .findViewById<FrameLayout>(R.id.dialog_camera_progress_bar)
                        .visibility = View.VISIBLE
                    // Only the preview is unbound here. The capture use case remains bound until
                    // shutdownAsync runs in stopCapture.
                    dialog.provider?.unbind(dialog.preview!!)
                }
                
                private fun stopCapture(dialog: CameraDialog) {
                    dialog.requireView()
                        .findViewById<FrameLayout>(R.id.dialog_camera_progress_bar)
                        .visibility = View.GONE
                    // Runs after onPicture has returned, so the callback executes while the camera
                    // provider is still active.
                    dialog.provider?.shutdownAsync()
                    dialog.dismiss()
                }
            }
        )
    }
}
