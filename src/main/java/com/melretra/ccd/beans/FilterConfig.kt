/*
 * Immutable set of ten float adjustment values.
 */
package com.melretra.ccd.beans

/**
 * Contrast and saturation default to 1 and the other eight fields default to 0; being a data
 * class, copy() yields changed variants.
 */
data class FilterConfig(
    val brightness: Float = 0f,
    val contrast: Float = 1f,
    val saturation: Float = 1f,
    val warmth: Float = 0f,
    val fade: Float = 0f,
    val grain: Float = 0f,
    val vignette: Float = 0f,
    val shadowsTint: Float = 0f,
    val highlightsTint: Float = 0f,
    val sharpen: Float = 0f
)
