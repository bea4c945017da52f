package expo.modules.appmetrics.storage

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MetricDao_Impl(
  __db: RoomDatabase,
) : MetricDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMetric: EntityInsertAdapter<Metric>

  private val __deleteAdapterOfMetric: EntityDeleteOrUpdateAdapter<Metric>
  init {
    this.__db = __db
    this.__insertAdapterOfMetric = object : EntityInsertAdapter<Metric>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `metrics` (`metricId`,`sessionId`,`timestamp`,`category`,`name`,`value`,`routeName`,`updateId`,`params`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Metric) {
        statement.bindText(1, entity.metricId)
        statement.bindText(2, entity.sessionId)
        statement.bindText(3, entity.timestamp)
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.name)
        statement.bindDouble(6, entity.value_)
        val _tmpRouteName: String? = entity.routeName
        if (_tmpRouteName == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpRouteName)
        }
        val _tmpUpdateId: String? = entity.updateId
        if (_tmpUpdateId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpUpdateId)
        }
        val _tmpParams: String? = entity.params
        if (_tmpParams == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpParams)
        }
      }
    }
    this.__deleteAdapterOfMetric = object : EntityDeleteOrUpdateAdapter<Metric>() {
      protected override fun createQuery(): String = "DELETE FROM `metrics` WHERE `metricId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Metric) {
        statement.bindText(1, entity.metricId)
      }
    }
  }

  public override suspend fun insert(metric: Metric): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMetric.insert(_connection, metric)
  }

  public override suspend fun insertAll(metrics: List<Metric>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMetric.insert(_connection, metrics)
  }

  public override suspend fun delete(metrics: List<Metric>): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfMetric.handleMultiple(_connection, metrics)
  }

  public override suspend fun getByIds(metricIds: List<String>): List<Metric> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM metrics WHERE metricId IN (")
    val _inputSize: Int = metricIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY timestamp ASC")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in metricIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfMetricId: Int = getColumnIndexOrThrow(_stmt, "metricId")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _columnIndexOfRouteName: Int = getColumnIndexOrThrow(_stmt, "routeName")
        val _columnIndexOfUpdateId: Int = getColumnIndexOrThrow(_stmt, "updateId")
        val _columnIndexOfParams: Int = getColumnIndexOrThrow(_stmt, "params")
        val _result: MutableList<Metric> = ArrayList<Metric>()
        while (_stmt.step()) {
          val _item_1: Metric
          val _tmpMetricId: String
          _tmpMetricId = _stmt.getText(_columnIndexOfMetricId)
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpTimestamp: String
          _tmpTimestamp = _stmt.getText(_columnIndexOfTimestamp)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpValue: Double
          _tmpValue = _stmt.getDouble(_columnIndexOfValue)
          val _tmpRouteName: String?
          if (_stmt.isNull(_columnIndexOfRouteName)) {
            _tmpRouteName = null
          } else {
            _tmpRouteName = _stmt.getText(_columnIndexOfRouteName)
          }
          val _tmpUpdateId: String?
          if (_stmt.isNull(_columnIndexOfUpdateId)) {
            _tmpUpdateId = null
          } else {
            _tmpUpdateId = _stmt.getText(_columnIndexOfUpdateId)
          }
          val _tmpParams: String?
          if (_stmt.isNull(_columnIndexOfParams)) {
            _tmpParams = null
          } else {
            _tmpParams = _stmt.getText(_columnIndexOfParams)
          }
          _item_1 = Metric(_tmpMetricId,_tmpSessionId,_tmpTimestamp,_tmpCategory,_tmpName,_tmpValue,_tmpRouteName,_tmpUpdateId,_tmpParams)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getMetricsForSession(sessionId: String): List<Metric> {
    val _sql: String = "SELECT * FROM metrics WHERE sessionId = ? ORDER BY timestamp ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionId)
        val _columnIndexOfMetricId: Int = getColumnIndexOrThrow(_stmt, "metricId")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _columnIndexOfRouteName: Int = getColumnIndexOrThrow(_stmt, "routeName")
        val _columnIndexOfUpdateId: Int = getColumnIndexOrThrow(_stmt, "updateId")
        val _columnIndexOfParams: Int = getColumnIndexOrThrow(_stmt, "params")
        val _result: MutableList<Metric> = ArrayList<Metric>()
        while (_stmt.step()) {
          val _item: Metric
          val _tmpMetricId: String
          _tmpMetricId = _stmt.getText(_columnIndexOfMetricId)
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpTimestamp: String
          _tmpTimestamp = _stmt.getText(_columnIndexOfTimestamp)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpValue: Double
          _tmpValue = _stmt.getDouble(_columnIndexOfValue)
          val _tmpRouteName: String?
          if (_stmt.isNull(_columnIndexOfRouteName)) {
            _tmpRouteName = null
          } else {
            _tmpRouteName = _stmt.getText(_columnIndexOfRouteName)
          }
          val _tmpUpdateId: String?
          if (_stmt.isNull(_columnIndexOfUpdateId)) {
            _tmpUpdateId = null
          } else {
            _tmpUpdateId = _stmt.getText(_columnIndexOfUpdateId)
          }
          val _tmpParams: String?
          if (_stmt.isNull(_columnIndexOfParams)) {
            _tmpParams = null
          } else {
            _tmpParams = _stmt.getText(_columnIndexOfParams)
          }
          _item = Metric(_tmpMetricId,_tmpSessionId,_tmpTimestamp,_tmpCategory,_tmpName,_tmpValue,_tmpRouteName,_tmpUpdateId,_tmpParams)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
