package expo.modules.appmetrics.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.driver.bundled.BundledSQLiteDriver

/** The app-metrics store. */
@Database(entities = [Metric::class], version = 1)
abstract class MetricsDatabase : RoomDatabase() {
  abstract fun metricDao(): MetricDao

  companion object {
    /** Opens (creating if needed) the store in the SQLite file at [path]. */
    fun open(path: String): MetricsDatabase =
      Room.databaseBuilder(path) { MetricsDatabase_Impl() }.setDriver(BundledSQLiteDriver()).build()
  }
}
