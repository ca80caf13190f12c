/*
 * Fills configuration objects for a group of components from one shared status list and one
 * settings object. ConfigBuilder is passed to also and then either fills an AuthConfig directly or
 * fills a ComponentsConfig. For a ComponentsConfig it creates each section config and runs a new
 * builder on it: the auth section goes through a second ConfigBuilder, and every other section
 * goes through SectionConfigBuilder, picked by an integer kind. Each section takes its status from
 * the first item of its matching event type. The object passed to invoke must have the type that
 * the kind expects, or the cast throws ClassCastException.
 */
package app.config

import android.content.Context
import builders.ActionConfig
import builders.ApplicationDetailsConfig
import builders.ApplicationsConfig
import builders.AuthConfig
import builders.CancelConfig
import builders.ComponentsConfig
import builders.InstallConfig
import builders.InventoryConfig
import builders.LoggerConfig
import builders.PropertyConfig
import builders.TaskInfoConfig
import events.ActionEvent
import events.ApplicationDetailsEvent
import events.ApplicationsEvent
import events.AuthEvent
import events.CancelEvent
import events.InstallEvent
import events.InventoryEvent
import events.LoggerEvent
import events.PropertyEvent
import events.StatusItem
import events.TaskInfoEvent

/**
 * The auth constructor passes 0 and the components constructor passes 1, so in invoke any kind
 * other than 0 takes the components branch.
 */
private const val TYPE_AUTH = 0

// Value of the first item of type T, or 0 when there is none (or no list at all).
private inline fun <reified T : StatusItem> ArrayList<StatusItem>?.status(): Int =
    this?.firstOrNull { it is T }?.value ?: 0

/**
 * Because this constructor is private, kind can only be set through the two public constructors
 * below, so it is always 0 or 1.
 */
class ConfigBuilder private constructor(
    private val kind: Int,
    private val items: ArrayList<StatusItem>?,
    private val settings: Settings,
    private val context: Context?,
    private val store: ServiceConnectionClient?,
    private val deviceId: String?,
    private val sessionKey: String
) : (Any) -> Unit {

    // Builds the whole components config; the owner is not used.
    constructor(
        owner: ConfigProvider?,
        items: ArrayList<StatusItem>?,
        settings: Settings,
        context: Context?,
        store: ServiceConnectionClient?,
        deviceId: String?,
        sessionKey: String
    ) : this(1, items, settings, context, store, deviceId, sessionKey)

    // Builds only the auth config.
    constructor(
        items: ArrayList<StatusItem>?,
        settings: Settings,
        context: Context?,
        store: ServiceConnectionClient?,
        deviceId: String?,
        sessionKey: String
    ) : this(TYPE_AUTH, items, settings, context, store, deviceId, sessionKey)

    /**
     * The casts depend on kind: kind 0 needs an AuthConfig and kind 1 needs a ComponentsConfig.
     */
    override fun invoke(p1: Any) {
        when (kind) {
            TYPE_AUTH -> (p1 as AuthConfig).apply {
                version = 1
                status = items.status<AuthEvent>()
                // Inside apply, a bare name on the left refers to the AuthConfig. The right side
                // therefore needs the label to read the builder's own field; without it, the
                // config's value would be assigned to itself.
                settings = this@ConfigBuilder.settings
                context = this@ConfigBuilder.context
                store = this@ConfigBuilder.store
                this.deviceId = this@ConfigBuilder.deviceId
                this.sessionKey = this@ConfigBuilder.sessionKey
            }
            else -> (p1 as ComponentsConfig).apply {
                // Each section gets a new builder that shares the same items and settings, and
                // also returns the filled config so it can be assigned.
                logger = LoggerConfig().also(SectionConfigBuilder(items, settings, 1))
                // Auth reuses ConfigBuilder through its auth constructor (kind 0), because it
                // needs context, store, deviceId and sessionKey, which SectionConfigBuilder does
                // not carry.
                auth = AuthConfig().also(ConfigBuilder(items, settings, context, store, deviceId, sessionKey))
                taskInfo = TaskInfoConfig().also(SectionConfigBuilder(items, settings, 2))
                inventory = InventoryConfig().also(SectionConfigBuilder(items, settings, 3))
                cancel = CancelConfig().also(SectionConfigBuilder(items, settings, 4))
                applications = ApplicationsConfig().also(SectionConfigBuilder(items, settings, 5))
                applicationDetails = ApplicationDetailsConfig().also(SectionConfigBuilder(items, settings, 6))
                install = InstallConfig().also(SectionConfigBuilder(items, settings, 7))
                action = ActionConfig().also(SectionConfigBuilder(items, settings, 8))
                // Property uses kind 0, which SectionConfigBuilder maps to PropertyConfig; action
                // uses kind 8 and falls through to the else branch.
                property = PropertyConfig().also(SectionConfigBuilder(items, settings, 0))
            }
        }
    }
}

/**
 * Fills a single non-auth section. The kind number decides both which config type p1 is cast to
 * and which event type supplies its status.
 */
class SectionConfigBuilder(
    private val items: ArrayList<StatusItem>?,
    private val settings: Settings,
    private val kind: Int
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        when (kind) {
            0 -> (p1 as PropertyConfig).apply {
                version = 1
                status = items.status<PropertyEvent>()
                settings = this@SectionConfigBuilder.settings
            }
            1 -> (p1 as LoggerConfig).apply {
                version = 1
                status = items.status<LoggerEvent>()
                settings = this@SectionConfigBuilder.settings
            }
            2 -> (p1 as TaskInfoConfig).apply {
                version = 1
                status = items.status<TaskInfoEvent>()
                settings = this@SectionConfigBuilder.settings
            }
            3 -> (p1 as InventoryConfig).apply {
                version = 1
                status = items.status<InventoryEvent>()
                settings = this@SectionConfigBuilder.settings
            }
            4 -> (p1 as CancelConfig).apply {
                version = 1
                status = items.status<CancelEvent>()
                settings = this@SectionConfigBuilder.settings
            }
            5 -> (p1 as ApplicationsConfig).apply {
                version = 1
                status = items.status<ApplicationsEvent>()
                settings = this@SectionConfigBuilder.settings
            }
            6 -> (p1 as ApplicationDetailsConfig).apply {
                // ApplicationDetails and Install set version 2, while every other section sets
                // version 1.
                version = 2
                status = items.status<ApplicationDetailsEvent>()
                settings = this@SectionConfigBuilder.settings
            }
            7 -> (p1 as InstallConfig).apply {
                version = 2
                status = items.status<InstallEvent>()
                settings = this@SectionConfigBuilder.settings
            }
            else -> (p1 as ActionConfig).apply {
                version = 1
                status = items.status<ActionEvent>()
                settings = this@SectionConfigBuilder.settings
            }
        }
    }
}
