/*
 * Gives Room's builder the one metrics table, its invalidation tracker and a single DAO. The open
 * delegate creates and drops the table, and schema version 1 has no migrations or auto-migrations.
 * Validation always passes, so an existing file's table is never compared with Metric.
 */
package expo.modules.appmetrics.storage

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/** The half of the database that Room's processor would generate: the schema of `metrics` and the DAO. */
public class MetricsDatabase_Impl : MetricsDatabase() {
  /**
   * Built on first use and then shared, so every metricDao call returns the same instance.
   */
  private val _metricDao: MetricDao by lazy { MetricDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, "metrics-v1", "metrics-v1") {
    public override fun createAllTables(connection: SQLiteConnection) {
      // The columns follow Metric's fields, with value_ stored as value. metricId is the primary
      // key that the REPLACE inserts conflict on.
      connection.execSQL("CREATE TABLE IF NOT EXISTS `metrics` (`metricId` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `category` TEXT NOT NULL, `name` TEXT NOT NULL, `value` REAL NOT NULL, `routeName` TEXT, `updateId` TEXT, `params` TEXT, PRIMARY KEY(`metricId`))")
    }

    public override fun dropAllTables(connection: SQLiteConnection) {
      connection.execSQL("DROP TABLE IF EXISTS `metrics`")
    }

    public override fun onCreate(connection: SQLiteConnection) {}

    public override fun onOpen(connection: SQLiteConnection) {
      // Sets up the tracker for the metrics table on each opened connection.
      internalInitInvalidationTracker(connection)
    }

    public override fun onPreMigrate(connection: SQLiteConnection) {}

    public override fun onPostMigrate(connection: SQLiteConnection) {}

    // Reports the schema as valid without comparing the table to the entity.
    public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult =
      RoomOpenDelegate.ValidationResult(true, null)
  }

  protected override fun createInvalidationTracker(): InvalidationTracker =
    InvalidationTracker(this, emptyMap(), emptyMap(), "metrics")

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = emptyList()

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
    mapOf(MetricDao::class to MetricDao_Impl.getRequiredConverters())

  public override fun metricDao(): MetricDao = _metricDao
}
