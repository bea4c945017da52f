package expo.modules.appmetrics.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One row of the `metrics` table. */
@Entity(tableName = "metrics")
data class Metric(
  @PrimaryKey val metricId: String,
  val sessionId: String,
  val timestamp: String,
  val category: String,
  val name: String,
  @ColumnInfo(name = "value") val value_: Double,
  val routeName: String?,
  val updateId: String?,
  val params: String?,
)
