/*
 * Converts a three-plane camera Image into an RGBA Bitmap with the RenderScript YUV-to-RGB
 * intrinsic. yuvToRgb packs the planes into one reusable byte array through imageToByteArray,
 * copies it into an input Allocation, runs the intrinsic into an output Allocation made from the
 * bitmap, then copies the pixels back. The context, intrinsic, byte array and both allocations
 * persist between calls and are rebuilt only when missing or, for the array and input, when the
 * size no longer fits.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.graphics.Bitmap
import android.media.Image
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type

import java.nio.ByteBuffer

class YuvToRgbConverter(private val context: Context) {
    private var rs: RenderScript? = null
    private var scriptYuvToRgb: ScriptIntrinsicYuvToRGB? = null

    private var yuvByteArray: ByteArray? = null
    private var inputAllocation: Allocation? = null
    private var outputAllocation: Allocation? = null
    fun yuvToRgb(image: Image, output: Bitmap) {
        // The context and intrinsic are built on the first call only; U8_4 makes the intrinsic
        // write four bytes per output pixel.
        if (rs == null) {
            rs = RenderScript.create(context)
            scriptYuvToRgb = ScriptIntrinsicYuvToRGB.create(rs!!, Element.U8_4(rs))
        }
        // Sum of the bytes left in the three plane buffers, e.g. 307200 + 76800 + 76800 = 460800,
        // which the packed array must hold.
        val pixelCount: Int = image.planes[0].buffer.remaining() +
                image.planes[1].buffer.remaining() +
                image.planes[2].buffer.remaining()
        // 确保本地buffer以及allocation
        if (yuvByteArray == null
              || yuvByteArray!!.size < pixelCount) {
              yuvByteArray = ByteArray(pixelCount)
        }
// 把image转换为NV21格式
        imageToByteArray(image, yuvByteArray!!)
// 转换为bitmap
        val r: RenderScript = rs ?: return
        val yuv: ScriptIntrinsicYuvToRGB =
            scriptYuvToRgb ?: return

        val inAlloc = inputAllocation
        // Compared with the whole array length, not pixelCount, so an array kept from a larger
        // earlier frame keeps its input allocation.
        if (inAlloc == null || inAlloc.bytesSize != yuvByteArray!!.size) {
            val inBuilder: Type.Builder =
                Type.Builder(r, Element.U8(r))
            inputAllocation = Allocation.createTyped(
                r,
                inBuilder.setX(yuvByteArray!!.size).create(),
                Allocation.USAGE_SCRIPT
            )
        }
        val outAlloc = outputAllocation

        // Built from the first output bitmap only and reused on later calls.
        if (outAlloc == null) {
            outputAllocation = Allocation.createFromBitmap(r, output)
        }
// 复制yuv字节数组到allocation
        inputAllocation!!.copyFrom(yuvByteArray)
// 执行转换
        yuv.setInput(inputAllocation)
        yuv.forEach(outputAllocation)
// 从allocation读出rgba数据到bitmap
        outputAllocation!!.copyTo(output)


    }

    private fun imageToByteArray(image: Image, out: ByteArray) {
        val yBuffer: ByteBuffer = image.planes[0].buffer // Y
        val uBuffer: ByteBuffer = image.planes[1].buffer // U
        val vBuffer: ByteBuffer = image.planes[2].buffer // V
        val ySize = yBuffer.remaining()
        val uSize = uBuffer.remaining()
        val vSize = vBuffer.remaining()
// U and V are swapped
        yBuffer.get(out, 0, ySize)
        // V follows Y and U follows V, so with the sizes above V starts at offset 307200 and U at
        // 384000.
        vBuffer.get(out, ySize, vSize)
        uBuffer.get(out, ySize + vSize, uSize)
    }
}
