package com.dralanix.uniwebview

import android.content.Context
import android.widget.FrameLayout

/** The layout a web view lies in, laid over the game's content. */
class ContentLayout(context: Context) : FrameLayout(context)
