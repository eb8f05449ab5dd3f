/*
 * Tests JQL-style database commands sent through the database function. Each test uses its own
 * collection name, and books fills one with five known records. The tests cover filters, ordering,
 * paging, field selection, updates, removal, counts, regular expressions, refused queries,
 * multiSend and geometries.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.utsArrayOf
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DatabaseTest {
    /**
     * cmd builds the condition values, such as gt, lt, in and neq, used in where.
     */
    private val db = newUniCloud().databaseForJQL()
    private val cmd = db.getCommand()

    /** A new collection holding A (5, x), B (20, y), C (30, z), D (40, x), E (50, y). */
    private fun books(name: String): Collection {
        // One single add and one array add, checked to give a non-empty id and four ids with
        // inserted 4.
        val books = db.collection(name)
        assertTrue(books.add(obj("title" to "A", "price" to 5, "tag" to "x")).value().id.isNotEmpty())
        val many = books.add(utsArrayOf(
            obj("title" to "B", "price" to 20, "tag" to "y"), obj("title" to "C", "price" to 30, "tag" to "z"),
            obj("title" to "D", "price" to 40, "tag" to "x"), obj("title" to "E", "price" to 50, "tag" to "y")
        )).value()
        assertEquals(listOf(4, 4), listOf(many.inserted, many.ids.size))
        return books
    }

    private fun titles(data: UTSArray<UTSJSONObject>) = data.map { it["title"] }

    @Test
    fun whereWithCommandsOrderSkipLimitAndFieldGiveTheRightRecords() {
        // price > 35 or tag in [y] matches B (20, y), D (40) and E (50, y).
        val condition = cmd.or(utsArrayOf(obj("price" to cmd.gt(35)), obj("tag" to cmd.`in`(utsArrayOf("y")))))
        // Ordered by price, highest first, this gives E, D, B; skip 1 leaves D, B; limit 2 keeps
        // both; field keeps only title.
        val data = books("query").where(condition).orderBy("price desc").skip(1).limit(2).field("title").get().value().data
        assertEquals(listOf("D", "B"), titles(data))
        // _id comes back even though only title was asked for.
        assertEquals(setOf("_id", "title"), data[0].toMap().keys)
    }

    @Test
    fun docUpdateIsSeenByTheNextGet() {
        val books = db.collection("update")
        val id = books.add(obj("title" to "A", "price" to 5)).value().id
        // Updating by id changes one record, and the next get returns the new price.
        assertEquals(1, books.doc(id).update(obj("price" to 6)).value().updated)
        assertEquals(6, books.doc(id).get().value().data[0]["price"])
    }

    @Test
    fun removeDeletesOnlyTheMatchesAndCountsAgree() {
        val books = books("remove")
        // price < 25 removes A (5) and B (20), leaving C, D and E.
        assertEquals(2, books.where(obj("price" to cmd.lt(25))).remove().value().deleted)
        assertEquals(3, books.count().value().total)
        // Among C, D and E, tag ≠ z matches D and E, so the requested count is 2.
        assertEquals(2, books.where(obj("tag" to cmd.neq("z"))).get(obj("getCount" to true)).value().count)
    }

    @Test
    fun whereWithARegularExpressionMatches() {
        // The regex ignores case, so ^[bd] matches the titles B and D.
        assertEquals(listOf("B", "D"), titles(books("regexp").where(obj("title" to UTSRegExp("^[bd]", "i"))).get().value().data))
    }

    @Test
    fun refusedQueriesRejectWithAUniCloudError() {
        val books = db.collection("refused")
        val getOne = obj("getOne" to true)
        // getOne is refused on a bare collection, after where and after limit alike.
        for (query in listOf(books.get(getOne), books.where(obj()).get(getOne), books.limit(1).get(getOne))) {
            assertEquals("Paramter getOne is not supported yet", query.error().errMsg)
        }
        // A groupBy stage is refused by name.
        assertEquals("unsupported stage: groupBy", books.where(obj()).groupBy("tag").get().error().errMsg)
    }

    @Test
    fun multiSendGivesOneItemPerCommand() {
        val books = books("multi")
        // getTemp builds the commands without sending them; multiSend sends both in one call.
        val dataList = db.multiSend(books.where(obj("tag" to "x")).getTemp(), books.where(obj()).groupBy("tag").getTemp()).value().dataList
        assertEquals(2, dataList.size)
        // Each item nests its get result under data; tag x matches A and D.
        assertEquals(listOf("A", "D"), titles((dataList[0]["data"] as UTSJSONObject)["data"] as UTSArray<UTSJSONObject>))
        // A refused command fills its own item's errMsg, and the other command's item still holds
        // data.
        assertEquals("unsupported stage: groupBy", dataList[1]["errMsg"])
    }

    @Test
    fun geometriesAreStoredAsTheirStages() {
        val geo = db.getGeo()
        val places = db.collection("places")
        // A LineString of two points is stored as its stage JSON, not as a separate geometry type.
        places.add(obj("line" to geo.LineString(utsArrayOf(geo.Point(1, 2), geo.Point(3, 4))))).value()
        val line = (places.get().value().data[0]["line"] as UTSJSONObject)["\$stages"] as UTSArray<UTSJSONObject>
        assertEquals("LineString", line[0]["\$method"])
        val points = (line[0]["\$param"] as UTSArray<*>)[0] as UTSArray<UTSJSONObject>
        // Each point keeps its own one-stage chain whose param is [longitude, latitude].
        assertEquals(listOf(listOf(1, 2), listOf(3, 4)), points.map { (it["\$stages"] as UTSArray<UTSJSONObject>)[0]["\$param"] })
    }
}
