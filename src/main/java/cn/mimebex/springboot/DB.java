/*
 * Builds and runs SQL through the injected JdbcTemplate using chained Table objects. A Table
 * stores clause fragments (columns, joins, conditions, grouping, order, limit) in its fields. Then
 * select, total, update, insert or delete joins them into one statement on the table prefix + "_"
 * + name and passes the collected arguments for its ? placeholders. DBParamer pairs each
 * fragment's text with its arguments, so join arguments and then condition arguments line up with
 * placeholder order. A Table keeps its state, so conditions added by one call stay in force for
 * later calls on the same object.
 */
package cn.mimebex.springboot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DB {
    private static final Logger log = LoggerFactory.getLogger(DB.class);
    /**
     * Table is an inner class, so every Table reaches this template through DB.this rather than
     * holding its own copy.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    public DB() {
    }

    /**
     * The returned Table has no name yet; call name() before any SQL method, because the name is
     * concatenated as is into the table reference.
     */
    public DB.Table table() {
        return new DB.Table();
    }

    public DB.Table table(String name) {
        return (new DB.Table()).name(name);
    }

    public DB.Table table(String name, String prefix) {
        return (new DB.Table()).name(name).prefix(prefix);
    }

    /**
     * Mutable builder: each setter stores one clause and returns this for chaining, and nothing is
     * reset after a statement runs.
     */
    public class Table {
        /**
         * Default prefix, so table("user") targets system_user, while table("user", "app") targets
         * app_user.
         */
        private String prefix = "system";
        private String field;
        private String name;
        private DB.DBParamer where;
        private String limit;
        private String order;
        private String group;
        private DB.DBParamer join;
        private int pageSize = 20;
        private int pageCount = 0;

        public Table() {
        }

        public DB.Table prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public DB.Table name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Runs the statement with positional arguments and turns each row into a map keyed by
         * column label, using ColumnMapRowMapper.
         */
        public List<Map<String, Object>> query(String sql, Object... args) {
            DB.log.debug(sql, args);
            return DB.this.jdbcTemplate.query(sql, args, new ColumnMapRowMapper());
        }

        /**
         * The first parameter is a condition fragment, not a full statement; it is added through
         * where(), so it is joined with any earlier conditions by "and".
         */
        public List<Map<String, Object>> select(String sql, Object... args) {
            this.where(sql, args);
            return this.select();
        }

        /**
         * Assembles the clauses in fixed SQL order, for example
         * field("id,name").where("age>?",18).order("id desc") gives "select id,name from
         * system_user where age>? order by id desc" with args [18].
         */
        public List<Map<String, Object>> select() {
            List<Object> param = new ArrayList();
            StringBuilder sb = new StringBuilder();
            sb.append("select ");
            if (this.field != null) {
                sb.append(this.field);
            } else {
                sb.append("*");
            }

            sb.append(" from ");
            sb.append(this.prefix + "_" + this.name);
            // Join arguments are collected before condition arguments because the join text comes
            // first in the statement, matching ? order.
            if (this.join != null) {
                sb.append(" ");
                sb.append(this.join.format);
                param.addAll(this.join.args);
            }

            if (this.where != null) {
                sb.append(" where ");
                sb.append(this.where.format);
                param.addAll(this.where.args);
            }

            if (this.group != null) {
                sb.append(" group by ");
                sb.append(this.group);
            }

            // Order and limit are inserted as raw text and carry no arguments.
            if (this.order != null) {
                sb.append(" order by " + this.order);
            }

            if (this.limit != null) {
                sb.append(" limit " + this.limit);
            }

            return this.query(sb.toString(), param.toArray(new Object[0]));
        }

        public Map<String, Object> find(String format, Object... args) {
            this.where(format, args);
            return this.find();
        }

        /**
         * Sets a MySQL-style "offset,count" limit of one row, which replaces any earlier limit and
         * stays on this Table; returns an empty map when nothing matches.
         */
        public Map<String, Object> find() {
            this.limit(" 0,1 ");
            List<Map<String, Object>> list = this.select();
            if (list.size() > 0) {
                return list.get(0);
            } else {
                return new HashMap<>();
            }
        }

        /**
         * Counts matching rows using the same join, condition and group clauses as select, but
         * ignores field, order and limit.
         */
        public long total() {
            List<Object> param = new ArrayList();
            StringBuilder sb = new StringBuilder();
            sb.append("select count(*) as c");
            sb.append(" from ");
            sb.append(this.prefix + "_" + this.name);
            if (this.join != null) {
                sb.append(" ");
                sb.append(this.join.format);
                param.addAll(this.join.args);
            }

            if (this.where != null) {
                sb.append(" where ");
                sb.append(this.where.format);
                param.addAll(this.where.args);
            }

            // With grouping, the grouped count becomes a subquery, so the result is the number of
            // groups: "select count(*) as c from (select count(*) as c from system_t group by a)
            // t".
            if (this.group != null) {
                sb.append(" group by ");
                sb.append(this.group);
                sb.insert(0, "select count(*) as c from (").append(") t");
            }

            List<Map<String, Object>> list = this.query(sb.toString(), param.toArray(new Object[0]));
            // Count returns one row; the cast requires the driver to deliver column c as a Long,
            // or a ClassCastException is thrown.
            return (Long)list.get(0).get("c");
        }

        /**
         * The format is the set clause, for example "a=?,b=?"; its arguments go before the
         * condition arguments to match placeholder order.
         */
        public int update(String format, Object... args) {
            DB.DBParamer dp = new DB.DBParamer(format, args);
            List<Object> param = new ArrayList();
            String sql = "update " + this.prefix + "_" + this.name + " set " + dp.getFormat();
            param.addAll(dp.getArgs());
            if (this.where != null) {
                sql = sql + " where " + this.where.getFormat();
                param.addAll(this.where.getArgs());
            }

            return DB.this.jdbcTemplate.update(sql, param.toArray());
        }

        /**
         * Builds the set clause from the map in its iteration order, so {a:1, b:2} gives "a=? ,b=?
         * " with args [1,2]; an empty map returns 0 without touching the database.
         */
        public int update(Map<String, Object> map) {
            DB.DBParamer dp = null;
            Iterator<Entry<String, Object>> iterator = map.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                if (dp == null) {
                    dp = DB.this.new DBParamer(entry.getKey() + "=?", new Object[]{entry.getValue()});
                } else {
                    dp.append("," + entry.getKey() + "=?", new Object[]{entry.getValue()});
                }
            }

            if (dp != null) {
                List<Object> param = new ArrayList();
                param.addAll(dp.getArgs());
                String sql = "update " + this.prefix + "_" + this.name + " set " + dp.getFormat();
                if (this.where != null) {
                    sql = sql + " where " + this.where.getFormat();
                    param.addAll(this.where.getArgs());
                }

                return DB.this.jdbcTemplate.update(sql, param.toArray());
            } else {
                return 0;
            }
        }

        /**
         * The format is the column list and one ? is produced per argument, so insert("a,b", 1, 2)
         * gives "(a,b) values (? ,? )"; the column count is not checked against the argument
         * count, and no arguments returns 0.
         */
        public int insert(String format, Object... args) {
            DB.DBParamer dvalue = null;
            for (Object arg : args) {
                if (dvalue == null) {
                    dvalue = DB.this.new DBParamer("?", new Object[]{arg});
                } else {
                    dvalue.append("," + "?", new Object[]{arg});
                }
            }

            if (dvalue != null) {
                String sql = "insert into " + this.prefix + "_" + this.name + " (" + format + ") values (" + dvalue.getFormat() + ")";
                return DB.this.jdbcTemplate.update(sql, dvalue.getArgs().toArray());
            } else {
                return 0;
            }
        }

        /**
         * Column names and placeholders come from the same pass over the map, so columns and
         * values stay aligned; conditions set with where() are ignored here.
         */
        public int insert(Map<String, Object> param) {
            DB.DBParamer dfield = null;
            DB.DBParamer dvalue = null;
            Iterator<Entry<String, Object>> iterator = param.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                if (dfield == null) {
                    dfield = DB.this.new DBParamer(entry.getKey());
                    dvalue = DB.this.new DBParamer("?", new Object[]{entry.getValue()});
                } else {
                    dfield.append("," + entry.getKey());
                    dvalue.append("," + "?", new Object[]{entry.getValue()});
                }
            }

            if (dfield != null) {
                String sql = "insert into " + this.prefix + "_" + this.name + " (" + dfield.getFormat() + ") values (" + dvalue.getFormat() + ")";
                return DB.this.jdbcTemplate.update(sql, dvalue.getArgs().toArray());
            } else {
                return 0;
            }
        }

        /**
         * Builds one statement with a ? per field and runs it once per array in args, so each
         * array must list values in field order; the result holds the update count for each array,
         * or is empty when field is empty.
         */
        public int[] insertMuti(String[] field, List<Object[]> args) {
            DB.DBParamer dfield = null;
            DB.DBParamer dvalue = null;
            for (String fieldName : field) {
                if (dfield == null) {
                    dfield = DB.this.new DBParamer(fieldName);
                    dvalue = DB.this.new DBParamer("?");
                } else {
                    dfield.append("," + fieldName);
                    dvalue.append("," + "?");
                }
            }

            if (dfield != null) {
                String sql = "insert into " + this.prefix + "_" + this.name + " (" + dfield.getFormat() + ") values (" + dvalue.getFormat() + ")";
                return DB.this.jdbcTemplate.batchUpdate(sql, args);
            } else {
                return new int[0];
            }
        }

        /**
         * The condition is added through where(), so it also combines with any conditions already
         * on this Table.
         */
        public int delete(String format, Object... args) {
            return this.where(format, args).delete();
        }

        /**
         * With no conditions set, the statement removes every row of the table.
         */
        public int delete() {
            List<Object> param = new ArrayList();
            String sql = "delete from " + this.prefix + "_" + this.name;
            if (this.where != null) {
                sql = sql + " where " + this.where.getFormat();
                param.addAll(this.where.getArgs());
            }

            return DB.this.jdbcTemplate.update(sql, param.toArray());
        }

        public DB.Table field(String field) {
            this.field = field;
            return this;
        }

        /**
         * The first call stores the fragment unchanged; later calls wrap it, so
         * where("a=?",1).where("b=?",2) gives "(a=?) and (b=?) " with args [1,2].
         */
        public DB.Table where(String format, Object... args) {
            if (this.where == null) {
                this.where = DB.this.new DBParamer(format, args);
            } else {
                this.where.append("and", format, args);
            }

            return this;
        }

        /**
         * Mixes with where() by plain concatenation: where("a=?").where("b=?").whereOr("c=?")
         * gives "(a=?) and (b=?) or (c=?)", which SQL evaluates with "and" binding tighter than
         * "or".
         */
        public DB.Table whereOr(String format, Object... args) {
            if (this.where == null) {
                this.where = DB.this.new DBParamer(format, args);
            } else {
                this.where.append("or", format, args);
            }

            return this;
        }

        public DB.Table limit(String limit) {
            this.limit = limit;
            return this;
        }

        public DB.Table order(String order) {
            this.order = order;
            return this;
        }

        public DB.Table group(String group) {
            this.group = group;
            return this;
        }

        /**
         * Further joins are appended with spaces only, so each fragment must carry its own join
         * keyword, such as "left join system_u u on u.id=t.uid".
         */
        public DB.Table join(String format, Object... args) {
            if (this.join == null) {
                this.join = DB.this.new DBParamer(format, args);
            } else {
                this.join.append(format, args);
            }

            return this;
        }
    }

    /**
     * Holds one SQL fragment with its arguments in placeholder order; callers read both through
     * the getters when assembling statements.
     */
    public class DBParamer {
        private String format;
        private List<Object> args;
        /**
         * Number of fragments added so far, 1 right after construction; only the three-argument
         * append reads it.
         */
        private int index = 0;

        public String getFormat() {
            return this.format;
        }

        public List<Object> getArgs() {
            return this.args;
        }

        /**
         * Copies the arguments into a new list; when only a format is given, the list starts
         * empty.
         */
        public DBParamer(String format, Object... args) {
            this.format = format;
            this.args = new ArrayList();
            for (Object arg : args) {
                this.args.add(arg);
            }
            ++this.index;

        }

        /**
         * Joins fragments with spaces and no separator word or parentheses; it still raises index,
         * so a later three-argument append will not add the leading parentheses.
         */
        public DB.DBParamer append(String format, Object... args) {
            this.format += " " + format + " ";
            for (Object arg : args) {
                this.args.add(arg);
            }

            ++this.index;
            return this;
        }

        /**
         * Puts each new fragment in parentheses after the separator word, so a third condition
         * only appends "or (c=?) " to text already wrapped.
         */
        public DB.DBParamer append(String split, String format, Object... args) {
            // wrap the first condition in parentheses before the second one is joined
            if (this.index == 1) {
                this.format = "(" + this.format + ") ";
            }

            this.format += split + " (" + format + ") ";
            for (Object arg : args) {
                this.args.add(arg);
            }

            ++this.index;
            return this;
        }
    }
}
