package app.config

/** The bound install service, as the endpoints' parameters name it. */
typealias Api = ignite.service.ApplicationContext
