package com.unity3d.ads.core.data.model

/** Stand-in for an ads SDK's hidden ad model, which HandleOpenUrl takes. */
class AdObject
