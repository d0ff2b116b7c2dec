/*
 * Integration tests for the DB query builder against a live JdbcTemplate. Each test starts from
 * four fixed users and three department rows, then checks select, count, insert, update and delete
 * through chained table, where, group and limit calls.
 */
package cn.mimebex.springboot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest
public class DBTest {
    @Autowired
    private DB db;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Before
    public void createTables() {
        // Dropping first clears tables left behind by an aborted run, which would otherwise make
        // the create statements fail.
        dropTables();
        // Tables carry a system_ prefix while the tests call table("t_user"), so they rely on DB
        // adding that prefix.
        jdbcTemplate.execute("create table system_t_user (id int primary key, name varchar(20), age int)");
        jdbcTemplate.execute("create table system_t_dept (user_id int, title varchar(20))");
        jdbcTemplate.execute("insert into system_t_user values (1,'a',20),(2,'b',30),(3,'c',30),(4,'d',40)");
        jdbcTemplate.execute("insert into system_t_dept values (1,'x'),(2,'y'),(3,'y')");
    }

    @After
    public void dropTables() {
        jdbcTemplate.execute("drop table if exists system_t_user, system_t_dept");
    }

    @Test
    public void readsWithEveryClause() {
        // Every age is above 10, so the where clause keeps all users, and the inner join then
        // drops user 4, who has no department. Grouping gives x with 1 row and y with 2.
        // Descending order puts y first, and limit 0,1 keeps only that row.
        List<Map<String, Object>> rows = db.table("t_user").field("title, count(*) as n")
                .join("join system_t_dept on user_id = id").where("age > ?", 10).whereOr("name = ?", "d")
                .group("title").order("title desc").limit("0,1").select();
        assertEquals(1, rows.size());
        assertEquals("y", rows.get(0).get("title"));
        assertEquals(2L, ((Number) rows.get(0).get("n")).longValue());
        // Users 2 and 3 both have age 30; ordering by id makes find return user 2, "b", as the
        // first row.
        assertEquals("b", db.table("t_user").order("id").find("age = ?", 30).get("name"));
        // find gives an empty map, not null, when nothing matches.
        assertTrue(db.table("t_user").find("id = ?", 99).isEmpty());
    }

    @Test
    public void countsRows() {
        assertEquals(4, db.table("t_user").total());
        assertEquals(2, db.table("t_user").where("age = ?", 30).total());
        // With group, total counts groups, not rows: ages 20, 30 and 40 give 3.
        assertEquals(3, db.table("t_user").group("age").total());
        assertEquals(0, db.table("t_user").where("age > ?", 99).group("age").total());
    }

    @Test
    public void insertsByFormatMapAndBatch() {
        // The column list is a comma-separated string whose values follow positionally. The map
        // form may omit columns, such as age here.
        assertEquals(1, db.table("t_user").insert("id,name,age", 5, "e", 50));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", 6);
        map.put("name", "f");
        assertEquals(1, db.table("t_user").insert(map));
        db.table("t_user").insertMuti(new String[]{"id", "name"}, Arrays.asList(new Object[]{7, "g"}, new Object[]{8, "h"}));
        assertEquals(50, db.table("t_user").find("id = ?", 5).get("age"));
        assertEquals("f", db.table("t_user").find("id = ?", 6).get("name"));
        assertEquals("h", db.table("t_user").find("id = ?", 8).get("name"));
    }

    @Test
    public void updatesUnderWhere() {
        // The set clause takes its own placeholders, and the where clause limits the change to the
        // two age-30 users.
        assertEquals(2, db.table("t_user").where("age = ?", 30).update("name = ?", "z"));
        assertEquals(2, db.table("t_user").where("name = ?", "z").total());
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "w");
        map.put("age", 41);
        assertEquals(1, db.table("t_user").where("id = ?", 4).update(map));
        assertEquals("w", db.table("t_user").find("age = ?", 41).get("name"));
    }

    @Test
    public void deletesUnderWhere() {
        assertEquals(2, db.table("t_user").delete("age = ?", 30));
        assertEquals(2, db.table("t_user").total());
    }

    @Test
    public void firstConditionIsWrappedOnceASecondJoins() {
        // Each condition is wrapped in parentheses and followed by a trailing space, which the
        // expected string must match exactly.
        assertEquals("(a=?) or (b=?) ", db.new DBParamer("a=?", 1).append("or", "b=?", 2).getFormat());
        // Thanks to that wrapping, the rows must satisfy (age 20 or 30) and name b, which gives 1.
        // Without parentheses, AND would bind first and also match user a, giving 2.
        assertEquals(1, db.table("t_user").where("age = ? or age = ?", 20, 30).where("name = ?", "b").total());
    }

    @Test
    public void emptyValuesChangeNothing() {
        // Calls with no values or columns return 0 or an empty array and leave all four rows in
        // place.
        assertEquals(0, db.table("t_user").insert("id"));
        assertEquals(0, db.table("t_user").update(Collections.<String, Object>emptyMap()));
        assertArrayEquals(new int[0], db.table("t_user").insertMuti(new String[0], Collections.<Object[]>emptyList()));
        assertEquals(4, db.table("t_user").total());
    }
}
