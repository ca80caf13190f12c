package com.talsano.surveys.infrastructure.storage

import android.content.SharedPreferences

/**
 * One step of the SDK's stored-data format: [migrate] turns data of version - 1 into [version].
 */
abstract class TalsanoStoreMigration(val version: Int) {
    abstract fun migrate(sharedPrefs: SharedPreferences)

    companion object {
        const val STORE_VERSION_KEY = "storeVersion"

        /** The version of a store that has never been migrated. */
        const val INITIAL_STORE_VERSION = 1

        /**
         * Runs, in version order, each migration newer than the version saved in [sharedPrefs],
         * saving the version after each step.
         */
        @JvmStatic
        fun migrate(sharedPrefs: SharedPreferences, migrations: List<TalsanoStoreMigration>) {
            var currentVersion = sharedPrefs.getInt(STORE_VERSION_KEY, INITIAL_STORE_VERSION)
            migrations.sortedBy { it.version }
                .filter { it.version > currentVersion }
                .forEach { migration ->
                    migration.migrate(sharedPrefs)
                    currentVersion = migration.version
                    sharedPrefs.edit().putInt(STORE_VERSION_KEY, currentVersion).apply()
                }
        }
    }
}

/**
 * Every migration of the store, oldest first.
 */
val STORE_MIGRATIONS: List<TalsanoStoreMigration> = listOf(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
