package ignite.session

import android.content.Context

import androidx.work.impl.WorkDatabase

import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.google.firebase.crashlytics.internal.common.k_2

import java.util.concurrent.atomic.AtomicBoolean

import app.config.AppUpdaterUtils

import sqlite.SqlStatement

import task.TaskConfig
import task.TaskOwner
import task.TaskScope
import task.TaskTrace

/**
 * Shared base for several kinds of callbacks; [type] tells which constructor
 * built the instance and so what [first], [second] and [third] hold.
 */
abstract class ConnectionCallbacks {
    /**
     * Members cast these fields to the types of one constructor; calling them on an instance built
     * by another fails at run time.
     */
    private val type: Int
    private val third: Any?
    private val first: Any?
    private val second: Any?

    constructor(
        connection: IgniteConnection?,
        performOnSuccess: () -> Unit,
        performOnError: (Error) -> Unit,
    ) {
        this.type = 0
        this.third = connection
        this.first = performOnSuccess
        this.second = performOnError
    }

    constructor(owner: TaskOwner?, config: TaskConfig?, scope: TaskScope?) {
        this.type = 1
        this.first = owner
        this.second = config
        this.third = scope
    }

    constructor(database: WorkDatabase) {
        this.type = 2
        this.first = database
        // True while the shared statement is handed out.
        this.second = AtomicBoolean(false)
        // Lazy, so the abstract buildSql is not called during construction, before a subclass is
        // initialised.
        this.third = lazy { createStatement() }
    }

    abstract fun buildSql(): String

    abstract fun buildTrace(): TaskTrace

    open fun onSessionUpdated(newSession: Session) {
        val connection = this.third as IgniteConnection
        val context: Context? = connection.context.get()
        val logger = connection.logger as k_2?
        logger?.F(
            "[Ignite Svc Cxn API] session for " + context?.packageName + " was updated: " + newSession
        )

        // Stored before the success callback runs, so the callback sees isConnected as true.
        connection.session = newSession

        // The context is held weakly; the status report is skipped once it is gone.
        if (context != null) {
            AppUpdaterUtils.reportStatus(context, 110003 , null)
        }

        (this.first as () -> Unit).invoke()
    }

    open fun onAuthorisationFailed(error: Error) {
        val connection = this.third as IgniteConnection
        val context: Context? = connection.context.get()
        val logger = connection.logger as k_2?

        logger?.F(
            "[Ignite Svc Cxn API] authorisation for " + context?.packageName + " with client id: " + connection.clientId + " failed"
        )

        if (context != null) {
            AppUpdaterUtils.reportStatus(context, 110004, error.message)
        }

        (this.second as (Error) -> Unit).invoke(error)
    }

    /**
     * Returns the shared statement if it is not in use, otherwise a new statement.
     */
    open fun acquireStatement(): SqlStatement {
        (this.first as WorkDatabase).a()
        // Only one caller at a time gets the shared statement; others get a fresh one, which
        // releaseStatement leaves alone.
        return if ((this.second as AtomicBoolean).compareAndSet(false, true)) {
            (this.third as Lazy<SqlStatement>).value
        } else {
            createStatement()
        }
    }

    /**
     * Compiles a new statement from [buildSql].
     */
    open fun createStatement(): SqlStatement {
        val sql: String = this.buildSql()
        val database = this.first as WorkDatabase
        database.a()
        database.b()
        return database.h().writableDatabase.j(sql)
    }

    /**
     * Releases a statement. If it is the shared statement, it is marked as available.
     */
    open fun releaseStatement(statement: SqlStatement) {
        // Compares by identity. Reading the lazy value compiles the shared statement if it was
        // never acquired.
        if (statement === (this.third as Lazy<*>).value) {
            (this.second as AtomicBoolean).set(false)
        }
    }

    /**
     * Only type 1 adds buildTrace to the text.
     */
    override fun toString(): String {
        return when (this.type) {
            1 -> {
                val simpleName: String = javaClass.simpleName
                simpleName + ": " + buildTrace()
            }
            else -> super.toString()
        }
    }
}
