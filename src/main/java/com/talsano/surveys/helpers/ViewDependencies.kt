/*
 * Groups an image loader and a font provider into one interface, so both travel as a single
 * dependency.
 */
package com.talsano.surveys.helpers

import com.talsano.surveys.infrastructure.network.image.TalsanoImageLoader
import com.talsano.surveys.presentation.theming.FontProvider

internal interface ViewDependencies {
    val imageLoader: TalsanoImageLoader
    val fontProvider: FontProvider
}
