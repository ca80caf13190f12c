package com.talsano.surveys.utils

enum class AppLifecycleState {
    FOREGROUND,
    BACKGROUND,
}
