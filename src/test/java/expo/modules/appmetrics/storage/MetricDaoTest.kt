/*
 * Runs MetricDao against a real SQLite file opened by MetricsDatabase.open. It checks REPLACE on a
 * repeated metricId, ascending timestamp order within a session, getByIds with missing and empty
 * ids, and delete by primary key. metric makes timestamps that differ only in the seconds digit,
 * so their text order is their time order.
 */
package expo.modules.appmetrics.storage

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class MetricDaoTest {
    private fun metric(id: String, session: String, at: String, route: String? = null) =
        Metric(id, session, "2026-12-18T10:00:0${at}Z", "navigation", "ttr", 1.5, route, null, null)

    @Test
    fun insertsReplacesReadsInTimestampOrderAndDeletes() = runBlocking {
        val db = MetricsDatabase.open(File(File.createTempFile("metrics", "").path + ".db").path)
        val dao = db.metricDao()
        dao.insert(metric("a", "s1", "3"))
        dao.insertAll(listOf(metric("b", "s1", "1"), metric("c", "s2", "2"), metric("d", "s1", "2")))
        // Reusing id a with seconds 0 replaces the first row whole, so it sorts first in s1 with
        // the new value, route, updateId and params.
        val replaced = metric("a", "s1", "0", route = "home").copy(value_ = 2.5, updateId = "u1", params = "{}")
        dao.insert(replaced)
        val session = dao.getMetricsForSession("s1")
        assertEquals(listOf("a", "b", "d"), session.map { it.metricId })
        assertEquals(listOf(replaced, metric("b", "s1", "1")), session.take(2))
        // Results follow timestamp order, not the order of the ids asked for, and the unknown id
        // zz adds nothing.
        assertEquals(listOf("a", "c"), dao.getByIds(listOf("c", "a", "zz")).map { it.metricId })
        assertEquals(emptyList<Metric>(), dao.getByIds(emptyList()))
        // Delete matches on metricId only, so the stale fields passed for a still remove the
        // stored row.
        dao.delete(listOf(metric("a", "s1", "0"), metric("d", "s1", "2")))
        assertEquals(listOf("b"), dao.getMetricsForSession("s1").map { it.metricId })
        db.close()
    }
}
