/*
 * Plain holder that fulfils ViewDependencies by keeping the two instances passed to its
 * constructor.
 */
package com.talsano.surveys.helpers

import com.talsano.surveys.infrastructure.network.image.TalsanoImageLoader
import com.talsano.surveys.presentation.theming.FontProvider

internal class ViewDependenciesImpl(
    override val imageLoader: TalsanoImageLoader,
    override val fontProvider: FontProvider
) : ViewDependencies
