/*
 * Lightsaber module that provides one shared BraveBexDatabase built from the given context. If
 * getInstance returns null, an IllegalStateException is thrown when the database is first
 * requested.
 */
package `in`.bravebex.di.modules

import android.content.Context
import com.bravebex.evry.model.data.local.BraveBexDatabase
import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides
import javax.inject.Singleton

@Module
class DatabaseModule(val context: Context) {
    @Provides
    @Singleton
    internal fun provideBraveBexDatabase(): BraveBexDatabase {
        return BraveBexDatabase.getInstance(context)
            ?: throw IllegalStateException("BraveBexDatabase can't be null")
    }
}
