/*
 * Lets the user point the back camera at a QR code and hands the decoded text back to the activity
 * that launched this screen. onCreate either starts the camera at once or asks for camera
 * permission, and onRequestPermissionsResult then starts the camera or gives up. startCamera binds
 * a preview and an image analysis to this activity's lifecycle. Frames go to QrImageAnalyzer on a
 * single-thread executor, and the analyzer passes a decoded value to returnQrCode, which sets the
 * result and finishes. The title and the labels are taken from intent extras.
 */
package com.ralvaren.android.staff

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.app.NavUtils
import androidx.core.content.ContextCompat
import com.ralvaren.android.staff.production.R
import com.ralvaren.android.staff.databinding.ActivityScanQrCodeBinding
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import timber.log.Timber
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ScanQrCodeActivity : BaseActivity() {

    private lateinit var binding: ActivityScanQrCodeBinding
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Puts the decoded text under the QR_CODE extra with RESULT_OK and closes the screen. No other
     * method here sets a result, so backing out or being denied permission leaves the caller with
     * the default canceled result.
     */
    private fun returnQrCode(value: String) {
        val resultIntent = Intent().apply {
            putExtra("com.ralvaren.staff.QR_CODE", value)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScanQrCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.alice)))
        }

        // Without permission the camera is not started here; the answer to the request arrives in
        // onRequestPermissionsResult, which starts it from there.
        if (hasCameraPermission()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(
                this, CAMERA_PERMISSIONS, CAMERA_PERMISSION_REQUEST_CODE
            )
        }
        cameraExecutor = Executors.newSingleThreadExecutor()

        // The screen's title, description and loading text are supplied by the caller through
        // these extras rather than fixed in this class.
        title = intent.getStringExtra("com.ralvaren.staff.TITLE")
        binding.descriptionLabel.text = intent.getStringExtra("com.ralvaren.staff.DESCRIPTION")
        binding.loadingLabel.text = intent.getStringExtra("com.ralvaren.staff.LOADING_MESSAGE")
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // When no parent activity is declared, Up behaves like Back; otherwise it returns
                // to the parent within the same task.
                if (parentActivityIntent == null) {
                    onBackPressed()
                } else {
                    NavUtils.navigateUpFromSameTask(this)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Permission is read again from the system instead of from grantResults, so the camera
            // starts only if CAMERA is now granted; otherwise a toast is shown and the activity
            // finishes without a result.
            if (hasCameraPermission()) {
                startCamera()
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        }
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The camera provider becomes ready asynchronously, so all binding happens in this
        // listener, which runs on the main thread.
        cameraProviderFuture.addListener({
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider = cameraProviderFuture.get()
            // Preview
            val preview = Preview.Builder()
                .build()
            preview.setSurfaceProvider(binding.viewFinder.surfaceProvider)
            val imageAnalyzer =
                QrImageAnalyzer { qrCodeValue: String ->
                    Timber.d("QrCodeValue: $qrCodeValue")
                    returnQrCode(qrCodeValue)
                }
            // KEEP_ONLY_LATEST drops frames that arrive while one is still being analyzed, so the
            // analyzer works on the newest frame instead of a backlog.
            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            imageAnalysis.setAnalyzer(cameraExecutor, imageAnalyzer)

            // Select back camera as a default
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            // Use cases bound earlier are released before the preview and analysis are bound to
            // this activity's lifecycle, so the camera starts and stops with the activity; a
            // binding failure is only logged.
            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()
                // Bind use cases to camera
                cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageAnalysis
                )
            } catch (exception: Exception) {
                Timber.e(exception, "Use case binding failed")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Returns false at the first permission not granted, so true needs every entry in
     * CAMERA_PERMISSIONS granted.
     */
    private fun hasCameraPermission(): Boolean {
        for (permission in CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    baseContext,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Receives camera frames on cameraExecutor, scans each one for QR codes only, and calls
     * listener with the first code found that has a raw value.
     */
    private class QrImageAnalyzer(private val listener: (qrCodeValue: String) -> Unit) :
        ImageAnalysis.Analyzer {
        // One scanner client, made at the first frame, serves every frame rather than a new one
        // per frame.
        private val scanner by lazy {
            BarcodeScanning.getClient(
                BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build())
        }

        /**
         * Closes the frame once scanning finishes, whether it succeeded or failed. ImageAnalysis
         * delivers no new frame until the current ImageProxy is closed, so without this scanning
         * would stall after the first frame.
         */
        private class ImageCloseListener(private val imageProxy: ImageProxy) :
            OnCompleteListener<List<Barcode?>> {
            override fun onComplete(task: Task<List<Barcode?>>) {
                imageProxy.close()
            }
        }

        /**
         * The frame's rotation is passed along so the scanner reads the image upright. The success
         * callback skips codes without a raw value and returns after the first one it reports.
         */
        @SuppressLint("UnsafeExperimentalUsageError")
        override fun analyze(imageProxy: ImageProxy) {
            val mediaImage = imageProxy.image
            mediaImage?.let { image ->
                val inputImage = InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)
                scanner.process(inputImage)
                    .addOnSuccessListener { codes ->
                        for (code in codes) {
                            code.rawValue?.let { qrCodeValue ->
                                listener(qrCodeValue)
                                return@addOnSuccessListener
                            }
                        }
                    }
                    .addOnCompleteListener(ImageCloseListener(imageProxy))
            }
        }
    }

    companion object {
        /**
         * This number only matches the permission request to its answer in
         * onRequestPermissionsResult.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE = 10
        private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
    }
}
