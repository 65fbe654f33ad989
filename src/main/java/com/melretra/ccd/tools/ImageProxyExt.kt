/*
 * Converts a CameraX ImageProxy frame into an upright Bitmap. The three YUV planes are packed into
 * one NV21 byte array, wrapped in a YuvImage, compressed to JPEG at quality 100 and decoded back.
 * The result is then rotated by the frame's rotationDegrees. yuv420ToNv21 is called once per frame
 * and does all the plane copying.
 */
package com.melretra.ccd.tools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream

fun imageProxyToBitmap(image: ImageProxy): Bitmap {
    val nv21 = yuv420ToNv21(image)
    val yuv = YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
    val out = ByteArrayOutputStream()
    yuv.compressToJpeg(Rect(0, 0, image.width, image.height), 100, out)
    val imageBytes = out.toByteArray()
    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    // 根据实际图像角度，旋转bitmap
    val rotationDegrees = image.imageInfo.rotationDegrees
    // With no rotation the decoded bitmap is returned as is, with no copy made.
    if (rotationDegrees == 0) {
        return bitmap!!
    }
    val matrix = Matrix()
    matrix.postRotate(rotationDegrees.toFloat())
    // Creates a filtered, rotated copy; the unrotated bitmap is recycled afterwards because only
    // the copy is returned.
    val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    bitmap.recycle()
    return newBitmap
}

private fun yuv420ToNv21(imageProxy: ImageProxy): ByteArray {
    val yBuffer = imageProxy.planes[0].buffer
    val uBuffer = imageProxy.planes[1].buffer
    val vBuffer = imageProxy.planes[2].buffer

    val ySize = yBuffer.remaining()
    val uSize = uBuffer.remaining()
    val vSize = vBuffer.remaining()

    val nv21 = ByteArray(ySize + uSize + vSize)

    //U and V are swapped
    val yRowStride = imageProxy.planes[0].rowStride
    for (row in 0 until imageProxy.height) {
        yBuffer.position(row * yRowStride)
        yBuffer.get(nv21, row * imageProxy.width, imageProxy.width)
    }
    yBuffer.rewind()
    // The loop writes V then U for each pair, the order NV21 uses.
    val vBytes = ByteArray(vSize)
    val uBytes = ByteArray(uSize)
    vBuffer.get(vBytes)
    uBuffer.get(uBytes)

    // 在Y数据之后交错写入色度数据
    var pos = imageProxy.width * imageProxy.height
    // Walks both chroma planes by their own row and pixel strides and writes one V,U pair per
    // 2×2 block after the Y data; any tail of nv21 beyond that stays zero.
    val vRowStride = imageProxy.planes[2].rowStride
    val vPixelStride = imageProxy.planes[2].pixelStride
    val uRowStride = imageProxy.planes[1].rowStride
    val uPixelStride = imageProxy.planes[1].pixelStride
    for (row in 0 until imageProxy.height / 2) {
        for (col in 0 until imageProxy.width / 2) {
            nv21[pos++] = vBytes[row * vRowStride + col * vPixelStride]
            nv21[pos++] = uBytes[row * uRowStride + col * uPixelStride]
        }
    }
    return nv21
}
