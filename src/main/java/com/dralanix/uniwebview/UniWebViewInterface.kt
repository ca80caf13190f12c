package com.dralanix.uniwebview

import android.content.ComponentName
import com.unity3d.player.UnityPlayer

/**
 * What the game engine calls: static methods, from the engine's thread. Each runs on the UI thread
 * of the engine's activity; a view's commands act on the view the game made under that name, and
 * its events go to the game object of that name.
 */
object UniWebViewInterface {
    /**
     * Read and written only inside ui blocks, so only on the UI thread. A second init with the
     * same name replaces the entry.
     */
    private val controllers = HashMap<String, WebViewController>()
    private val sender = MessageSender()

    /**
     * Each call from the engine thread is posted to the current engine activity's UI thread and
     * returns before the command runs. Posted commands run in the order they were called.
     */
    private fun ui(block: () -> Unit) = UnityPlayer.currentActivity.runOnUiThread(ExecutorRunnable(0, block))

    /**
     * The name is looked up when the block runs, not when the call is made, so an init posted just
     * before is already in the map. An unknown name makes the command do nothing.
     */
    private fun apply(name: String, command: (UniWebViewView) -> Any?) = ui {
        controllers[name]?.let { command(it.view) }
    }

    @JvmStatic
    fun init(name: String, x: Int, y: Int, width: Int, height: Int) = ui {
        val view = UniWebViewView(UnityPlayer.currentActivity, name, sender)
        view.frame.place(x, y, width, height)
        controllers[name] = WebViewController(view)
    }

    @JvmStatic
    fun load(name: String, url: String) = apply(name) { it.webView.loadUrl(url) }

    /**
     * JavaScript calls go to the controller rather than to its view.
     */
    @JvmStatic
    fun evaluateJavaScript(name: String, js: String) = ui { controllers[name]?.evaluateJavaScript(js) }

    @JvmStatic
    fun addJavaScript(name: String, js: String) = ui { controllers[name]?.addJavaScript(js) }

    @JvmStatic
    fun setFrame(name: String, left: Int, top: Int, right: Int, bottom: Int, scaleX: Float, scaleY: Float, identifier: String) =
        apply(name, RectForwarder(left, top, right, bottom, scaleX, scaleY, identifier))

    /** Moves and resizes the view over [duration] seconds, after [delay] seconds. */
    @JvmStatic
    fun animateTo(name: String, left: Int, top: Int, right: Int, bottom: Int, scaleX: Float, scaleY: Float,
                  duration: Float, delay: Float, identifier: String) =
        apply(name) { it.updateRect(left, top, right, bottom, scaleX, scaleY, identifier, duration, delay) }

    /** Shows the view; [fade], [edge] (1 top, 2 left, 3 bottom, 4 right, 0 none) and [duration] make the transition. */
    @JvmStatic
    fun show(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String) =
        apply(name) { it.setShow(true, fade, edge, duration, identifier) }

    /**
     * Takes the same transition arguments as show, ending with the view hidden.
     */
    @JvmStatic
    fun hide(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String) =
        apply(name) { it.setShow(false, fade, edge, duration, identifier) }

    /** Whether a spinner shows while the view loads a page. */
    @JvmStatic
    fun setShowSpinnerWhileLoading(name: String, show: Boolean) = apply(name) { it.spinnerWhileLoading = show }

    /**
     * This setter and those below each wrap their arguments in a command object that apply runs on
     * the named view.
     */
    @JvmStatic
    fun setBackgroundColor(name: String, red: Float, green: Float, blue: Float, alpha: Float) =
        apply(name, BackgroundColorSetter(red, green, blue, alpha))

    @JvmStatic
    fun setCacheMode(name: String, mode: Int) = apply(name, CacheModeSetter(mode))

    @JvmStatic
    fun setCalloutEnabled(name: String, enabled: Boolean) = apply(name, CalloutEnabledSetter(enabled))

    @JvmStatic
    fun setSendDownloadEventForContextMenu(name: String, enabled: Boolean) =
        apply(name, ContextMenuDownloadEventSetter(enabled))

    @JvmStatic
    fun setDefaultFontSize(name: String, size: Int) = apply(name, DefaultFontSizeSetter(size))

    @JvmStatic
    fun addSslExceptionDomain(name: String, domain: String) = apply(name, DomainAdder(domain))

    @JvmStatic
    fun setDomainPair(name: String, key: String, value: String) = apply(name, DomainPairSetter(key, value))

    @JvmStatic
    fun setAllowFileDownload(name: String, enabled: Boolean) = apply(name, DownloaderEnabledSetter(enabled))

    @JvmStatic
    fun setDragInteractionEnabled(name: String, enabled: Boolean) = apply(name, DragInteractionSetter(enabled))

    @JvmStatic
    fun addFrameDomain(name: String, domain: String) = apply(name, FrameDomainAdder(domain))

    @JvmStatic
    fun addUrlScheme(name: String, scheme: String) = apply(name, SchemeAdder(scheme))

    @JvmStatic
    fun setBouncesEnabled(name: String, enabled: Boolean) = apply(name, OverScrollSetter(enabled))

    @JvmStatic
    fun safeBrowsingInit(name: String, url: String) = ui {
        BrowsingSession(UnityPlayer.currentActivity, name, url, sender)
    }

    @JvmStatic
    fun safeBrowsingSetToolbarColor(name: String, red: Float, green: Float, blue: Float) = ui {
        // Channels from 0 to 1 are scaled to 0–255 and packed as 0xRRGGBB with no alpha byte. For
        // example, red 1, green 0.5 and blue 0 give 255 shl 16 or 127 shl 8, which is 0xFF7F00,
        // since toInt truncates 127.5.
        BrowsingManager.sessions[name]?.toolbarColor =
            ((255 * red).toInt() shl 16) or ((255 * green).toInt() shl 8) or (255 * blue).toInt()
    }

    /** Opens the session's page now, or as soon as the tab service is connected. */
    @JvmStatic
    fun safeBrowsingShow(name: String) = ui {
        val session = BrowsingManager.sessions[name] ?: return@ui
        session.sessionStarted = true
        // When a client already exists, the connected callback is called directly with a component
        // whose class name is empty, so the page opens along the same path as a fresh connection.
        val client = session.customTabsClient ?: return@ui
        BrowsingServiceConnection(session).onCustomTabsServiceConnected(ComponentName(session.activity, ""), client)
    }

    /**
     * Each auth call builds its command object for the name and invokes it at once on the UI
     * thread.
     */
    @JvmStatic
    fun authenticationInit(name: String, url: String, scheme: String) = ui { SessionCreator(name, url, scheme)() }

    @JvmStatic
    fun authenticationStart(name: String) = ui { AuthenticationStarter(name)() }

    @JvmStatic
    fun authenticationSetPrivateMode(name: String, enabled: Boolean) = ui { HandlerFlagSetter(name, enabled)() }
}
