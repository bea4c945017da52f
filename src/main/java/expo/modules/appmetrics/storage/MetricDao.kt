/*
 * Room DAO for the metrics table. Both inserts replace a row with the same metricId, and delete
 * matches rows by primary key. Both reads sort by the TEXT timestamp column, so the order is
 * string order.
 */
package expo.modules.appmetrics.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MetricDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insert(metric: Metric)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertAll(metrics: List<Metric>)

  @Delete
  suspend fun delete(metrics: List<Metric>)

  @Query("SELECT * FROM metrics WHERE metricId IN (:metricIds) ORDER BY timestamp ASC")
  suspend fun getByIds(metricIds: List<String>): List<Metric>

  @Query("SELECT * FROM metrics WHERE sessionId = ? ORDER BY timestamp ASC")
  suspend fun getMetricsForSession(sessionId: String): List<Metric>
}
