/*
 * Resolves a Typeface for a FontType. It first takes the matching source from the font system that
 * FontSystemProvider currently supplies, and falls back to the same type in
 * TalsanoFontSystem.default. A source is either a resource id or an asset path, and each kind is
 * loaded by its own overload. Asset results, failures included, are kept in an instance-level
 * cache keyed by path. Resource loads are not cached here.
 */
package com.talsano.surveys.presentation.theming

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface

import androidx.core.content.res.ResourcesCompat

import com.talsano.surveys.FontSource
import com.talsano.surveys.TalsanoFontSystem
import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.display.FontSystemProvider

import java.util.LinkedHashMap

internal class TalsanoFontProvider(
    private val fontSystemProvider: FontSystemProvider,
    private val logger: SdkLogger,
) : FontProvider {

    /**
     * Keyed by path alone, so font types that point at the same asset file share one entry.
     */
    private val assetTypefaceCache = LinkedHashMap<String, Result<Typeface?>>()

    private fun getSourceFor(fontSystem: TalsanoFontSystem, fontType: FontType): FontSource {
        return when (fontType) {
            FontType.REGULAR -> fontSystem.regular
            FontType.REGULAR_ITALIC -> fontSystem.regularItalic
            FontType.BOLD -> fontSystem.bold
            FontType.BOLD_ITALIC -> fontSystem.boldItalic
        }
    }

    /**
     * A missing resource becomes null so that provideFont can try the fallback. Other exceptions
     * are not caught here.
     */
    private fun load(fontSource: FontSource.ResId, context: Context): Typeface? {
        return try {
            ResourcesCompat.getFont(context, fontSource.resId)
        } catch (exception: Resources.NotFoundException) {
            null
        }
    }

    /**
     * Nothing is logged if the default source also fails.
     */
    private fun loadFallbackFont(context: Context, fontType: FontType): Typeface? {
        return loadFont(getSourceFor(TalsanoFontSystem.default, fontType), context)
    }

    /**
     * The font system is asked for on every call, so a change in the provider takes effect on the
     * next request.
     */
    private fun loadFont(context: Context, fontType: FontType): Typeface? {
        val fontSystem = fontSystemProvider.provideFontSystem()
        val typeface = loadFont(getSourceFor(fontSystem, fontType), context)
        if (typeface == null) {
            logger.error("Presentation", "Font not found for fontType: $fontType")
        }
        return typeface
    }

    /**
     * For example, if BOLD is missing from the configured system, an error is logged and the
     * default system's bold is loaded. If both are missing, the result is null.
     */
    override fun provideFont(context: Context, fontType: FontType): Typeface? {
        return loadFont(context, fontType) ?: loadFallbackFont(context, fontType)
    }

    private fun load(fontSource: FontSource.AssetPath, context: Context): Typeface? {
        // Failed loads are cached as well, so a broken asset is only tried once.
        return assetTypefaceCache.getOrPut(fontSource.path) {
            try {
                Result.success(Typeface.createFromAsset(context.assets, fontSource.path))
            } catch (exception: Exception) {
                Result.failure(exception)
            }
        }.getOrNull()
    }

    /**
     * Picks the resource or asset overload from the runtime kind of the source.
     */
    private fun loadFont(fontSource: FontSource, context: Context): Typeface? {
        return when (fontSource) {
            is FontSource.ResId -> load(fontSource, context)
            is FontSource.AssetPath -> load(fontSource, context)
        }
    }
}
