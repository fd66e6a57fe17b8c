/*
 * Integration tests for BaseDaoImpl against a real PostgreSQL database, with Hibernate creating
 * the schema when the class starts and dropping it at the end. setUp builds a DataSource whose
 * connections are proxied to record each CallableStatement, a SessionFactory for Item, a
 * TransactionTemplate and the DAO, then creates a stored function. Every DAO call goes through run
 * or call, so each one runs in its own transaction, and clean empties the table before each test.
 * The tests cover entity operations, HQL and SQL queries, paging, stored function calls and the
 * wrapping of failures in DatabaseException.
 */
package com.garlalin.framework.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlalin.framework.exception.DatabaseException;
import com.garlalin.framework.util.Page;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.SessionFactory;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * BaseDaoImpl against the machine's PostgreSQL (settings test.db.url and test.db.user).
 */
public class BaseDaoImplTest {

    /**
     * Named Item for HQL and mapped to dao_item for native SQL. An id left null is generated by
     * GeneratePK, while a preset id such as k1 is kept.
     */
    @javax.persistence.Entity(name = "Item")
    @javax.persistence.Table(name = "dao_item")
    public static class Item {
        @Id
        @GeneratedValue(generator = "pk")
        @GenericGenerator(name = "pk", strategy = "com.garlalin.framework.hibernate.GeneratePK",
                parameters = @Parameter(name = "pk", value = "id"))
        private String id;
        private String name;
        private int qty;

        /**
         * Hibernate needs a no-argument constructor to build entities from rows.
         */
        public Item() {
        }

        Item(String id, String name, int qty) {
            this.id = id;
            this.name = name;
            this.qty = qty;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }
    }

    /**
     * Shared by every test and set once in setUp.
     */
    private static SessionFactory sessionFactory;
    private static TransactionTemplate tx;
    private static BaseDaoImpl dao;
    /** every CallableStatement that the DAO prepared */
    private static List<CallableStatement> calls = new ArrayList<>();

    @BeforeClass
    public static void setUp() {
        DriverManagerDataSource dataSource = new DriverManagerDataSource(
                System.getProperty("test.db.url", "jdbc:postgresql://127.0.0.1:5432/test"),
                System.getProperty("test.db.user", "postgres"), "") {
            @Override
            protected Connection getConnectionFromDriver(Properties props) throws SQLException {
                Connection connection = super.getConnectionFromDriver(props);
                // Every Connection method is forwarded by reflection, and results that are
                // CallableStatements are recorded so that the call test can check whether the DAO
                // closed its statement.
                return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                            try {
                                Object result = method.invoke(connection, args);
                                if (result instanceof CallableStatement) {
                                    calls.add((CallableStatement) result);
                                }
                                return result;
                            } catch (InvocationTargetException e) {
                                // Unwraps the reflection wrapper so that callers see the driver's
                                // own exception instead of InvocationTargetException.
                                throw e.getCause();
                            }
                        });
            }
        };
        Properties settings = new Properties();
        settings.put("hibernate.dialect", "org.hibernate.dialect.PostgreSQL95Dialect");
        // create-drop builds dao_item when the factory starts and drops it when tearDown closes
        // the factory.
        settings.put("hibernate.hbm2ddl.auto", "create-drop");
        // the DAO binds positional parameters of native SQL from 0
        settings.put("hibernate.query.sql.jdbc_style_params_base", "true");
        sessionFactory = new LocalSessionFactoryBuilder(dataSource).addAnnotatedClasses(Item.class)
                .addProperties(settings).buildSessionFactory();
        tx = new TransactionTemplate(new HibernateTransactionManager(sessionFactory));
        dao = new BaseDaoImpl();
        dao.setSessionFactory(sessionFactory);
        // Called by hand because no Spring container manages the DAO here.
        dao.afterPropertiesSet();
        // The function returns two out values, a + b and the text sum, which the callExecute test
        // reads back.
        run(d -> d.executeSQL("create or replace function dao_sum(a integer, b integer, out total integer,"
                + " out label varchar) as 'select a + b, ''sum''' language sql"));
    }

    @AfterClass
    public static void tearDown() {
        sessionFactory.close();
    }

    @Before
    public void clean() {
        // Runs before every test, so fixed ids such as k1 and a1 never collide with rows left by
        // an earlier test.
        run(d -> d.executeSQL("delete from dao_item"));
    }

    /**
     * Each invocation is its own transaction. A RuntimeException thrown by work rolls it back and
     * propagates out of execute.
     */
    private static void run(Consumer<BaseDaoImpl> work) {
        tx.execute(status -> {
            work.accept(dao);
            return null;
        });
    }

    private static <T> T call(java.util.function.Function<BaseDaoImpl, T> work) {
        // The result is handed back after commit, so any entity it returns is detached from the
        // session.
        return tx.execute(status -> work.apply(dao));
    }

    /** five items a1..a5 with qty 1..5 */
    private static void saveFive() {
        run(d -> d.save(Arrays.asList(new Item("a1", "n1", 1), new Item("a2", "n2", 2), new Item("a3", "n3", 3),
                new Item("a4", "n4", 4), new Item("a5", "n5", 5))));
    }

    private static List<String> ids(List<?> items) {
        return items.stream().map(i -> ((Item) i).getId()).collect(Collectors.toList());
    }

    @Test
    public void entityJobs() {
        Item fresh = call(d -> d.save(new Item(null, "new", 1)));
        // The id was left null, so it was generated, and it is 32 characters long.
        assertEquals(32, fresh.getId().length());
        run(d -> d.save(new Item("k1", "keep", 2)));
        assertEquals("keep", call(d -> d.get(Item.class, "k1").getName()));
        // getName is read inside the transaction because load may hand back a proxy that is only
        // initialised on first access.
        assertEquals("keep", call(d -> d.load(Item.class, "k1").getName()));
        // get answers null for an id that does not exist.
        assertNull(call(d -> d.get(Item.class, "none")));

        run(d -> d.update(new Item("k1", "renamed", 3)));
        run(d -> d.update(Arrays.asList(new Item("k1", "listed", 4))));
        assertEquals(4, (int) call(d -> d.get(Item.class, "k1").getQty()));
        // only the named fields are copied onto the stored row
        run(d -> d.update(new Item(null, "partial", 99), "k1", new String[] {"name"}));
        Item stored = call(d -> d.get(Item.class, "k1"));
        assertEquals("partial", stored.getName());
        // qty keeps the 4 set by the list update, since only name was copied.
        assertEquals(4, stored.getQty());
        // a field that cannot be copied fails the update and leaves the row as it was
        try {
            run(d -> d.update(new Item(null, "half", 98), "k1", new String[] {"name", "colour"}));
            fail("no DatabaseException");
        } catch (DatabaseException e) {
            // Read in a new transaction, so it sees only what was committed.
            assertEquals("partial", call(d -> d.get(Item.class, "k1").getName()));
        }

        Item saved = new Item(null, "su", 5);
        // saveOrUpdate inserts the entity and fills saved's id, which the next lines rely on.
        run(d -> d.saveOrUpdate(saved));
        Item merged = call(d -> d.mergeUpdate(new Item(saved.getId(), "merged", 6)));
        assertEquals("merged", merged.getName());
        assertEquals("merged", call(d -> d.get(Item.class, saved.getId()).getName()));

        // Deleting an id that does not exist passes without an exception.
        run(d -> d.deleteById(Item.class, "none"));
        run(d -> d.deleteById(Item.class, saved.getId()));
        run(d -> d.delete(d.get(Item.class, fresh.getId())));
        // Of the three rows, only k1 remains after the two deletes.
        assertEquals(Arrays.asList("k1"), ids(call(d -> d.findEntity("from Item"))));
        run(d -> d.deleteAll(d.findEntity("from Item")));
        assertFalse(call(d -> d.exist("from Item")));
    }

    @Test
    public void hqlJobs() {
        saveFive();
        assertEquals(5, call(d -> d.findEntity("from Item")).size());
        // HQL takes 0-based ordinal parameters. The cast to Object makes 2 a query parameter
        // rather than a paging number.
        assertEquals(Arrays.asList("a2"), ids(call(d -> d.findEntity("from Item where qty = ?0", (Object) 2))));
        assertEquals(Arrays.asList("a2", "a3"), ids(call(d -> d.findEntity(
                "from Item where qty between ?0 and ?1 order by qty", new Object[] {2, 3}))));
        // The two numbers act as first-row offset and row count: skipping 2 of a1..a5 and taking 2
        // gives a3 and a4.
        assertEquals(Arrays.asList("a3", "a4"), ids(call(d -> d.findEntity("from Item order by qty", 2, 2))));
        // Among a3..a5, offset 1 with count 1 leaves a4.
        assertEquals(Arrays.asList("a4"), ids(call(d -> d.findEntity(
                "from Item where qty > ?0 order by qty", new Object[] {2}, 1, 1))));
        // count(*) in HQL comes back as Long, and three rows have qty above 2.
        assertEquals(Long.valueOf(3), call(d -> d.uniqueFindByHql("select count(*) from Item where qty > ?0",
                new Object[] {2}, Long.class)));
        assertEquals("a5", call(d -> d.findFirstEntity("from Item order by qty desc", Item.class)).getId());
        assertTrue(call(d -> d.exist("from Item where name = ?0", new Object[] {"n1"})));
        assertFalse(call(d -> d.exist("from Item where name = ?0", new Object[] {"zz"})));
        // a1 and a2 have qty below 3, so they are set to 0 and then deleted, which leaves three
        // rows.
        run(d -> d.executeHQL("update Item set qty = ?0 where qty < ?1", new Object[] {0, 3}));
        run(d -> d.executeHQL("delete from Item where qty = 0"));
        assertEquals(3, call(d -> d.findEntity("from Item")).size());
    }

    @Test
    public void sqlJobs() {
        saveFive();
        // Native rows come back as Object[] in select order, so index 0 is the id.
        List<Object[]> rows = call(d -> d.findBySql("select id, qty from dao_item where qty >= ? order by qty",
                new Object[] {4}));
        assertEquals("a4", rows.get(0)[0]);
        assertEquals(2, rows.size());
        assertEquals(1, call(d -> d.findBySql("select id from dao_item where name = ?", (Object) "n1")).size());
        assertEquals(5, call(d -> d.findBySql("select id from dao_item")).size());
        assertEquals("n3", call(d -> d.uniqueFindBySql("select name from dao_item where qty = ?",
                new Object[] {3}, String.class)));
        run(d -> d.executeSQL("update dao_item set name = ? where qty = ?", new Object[] {"x", 1}));
        run(d -> d.executeSQL("delete from dao_item where name = ?", (Object) "x"));
        // PostgreSQL's count(*) is bigint and arrives as BigInteger from a native query. Four rows
        // remain after the renamed row is deleted.
        assertEquals(BigInteger.valueOf(4), call(d -> d.uniqueFindBySql("select count(*) from dao_item",
                BigInteger.class)));
    }

    @Test
    public void pagingClampsThePageAndDerivesTheCount() {
        saveFive();
        // The numbers are page size 2, then page 2. Five rows give maxPage 3, rows a3 and a4,
        // links 1 to 3, next page 3 and previous page 1.
        Page page = call(d -> d.search("from Item where qty > ?0 order by qty", new Object[] {0}, 2, 2));
        assertEquals(5, page.getCount());
        assertEquals(3, page.getMaxPage());
        assertEquals(Arrays.asList("a3", "a4"), ids(page.getResults()));
        assertEquals(Arrays.asList(1, 2, 3), page.getPageNum());
        assertEquals(3, page.getNextPage());
        assertEquals(1, page.getPrePage());

        // past the last page and below the first are clamped
        page = call(d -> d.search("select i from Item i order by i.qty", 2, 9));
        assertEquals(3, page.getCurrentPage());
        assertEquals(Arrays.asList("a5"), ids(page.getResults()));
        assertEquals(3, page.getNextPage());
        // Page 0 becomes 1, and previous stays 1 on the first page.
        page = call(d -> d.searchForPager("from Item order by qty", null, 2, 0));
        assertEquals(1, page.getCurrentPage());
        assertEquals(1, page.getPrePage());
        // an empty result still has one page
        page = call(d -> d.search("from Item where qty > 9", 2, 4));
        assertEquals(1, page.getMaxPage());
        assertEquals(1, page.getCurrentPage());

        // links around a page far from the start
        run(d -> {
            for (int i = 6; i <= 40; i++) {
                d.save(new Item("b" + i, "m", i));
            }
        });
        // 40 rows at size 2 make 20 pages, and around page 8 the links run from 4 to 12, four on
        // either side.
        page = call(d -> d.search("from Item order by qty", 2, 8));
        assertEquals(Arrays.asList(4, 5, 6, 7, 8, 9, 10, 11, 12), page.getPageNum());

        // select distinct is counted by distinct values
        page = call(d -> d.searchForPager2("select distinct i.name from Item i order by i.name", null, 3, 1));
        assertEquals(6, page.getCount());
        assertEquals(Arrays.asList("m", "n1", "n2"), page.getResults());
    }

    @Test
    public void sqlPagingMapsEntitiesAndRows() {
        saveFive();
        // {i.*} with the Entity alias i maps rows to Item. Four rows have qty above 1, which at
        // size 3 makes two pages, and page 2 holds a5.
        Page page = call(d -> d.searchBySql("select {i.*} from dao_item i where i.qty > ? order by i.qty",
                new Object[] {1}, 3, 2, new Entity("i", Item.class), null));
        assertEquals(4, page.getCount());
        assertEquals(2, page.getMaxPage());
        assertEquals(Arrays.asList("a5"), ids(page.getResults()));
        // A plain select * with an alias of a single space still yields Item objects, and page 1
        // of size 2 holds a1 and a2.
        page = call(d -> d.searchBySql("select * from dao_item order by qty", 2, 1, new Entity(" ", Item.class)));
        assertEquals(Arrays.asList("a1", "a2"), ids(page.getResults()));

        // With Item.class here the rows stay Object[] with the id first, and paging still counts
        // the four matching rows.
        page = call(d -> d.searchBySql("select id, name from dao_item where qty > ? order by qty",
                new Object[] {1}, 3, 2, Item.class));
        assertEquals(4, page.getCount());
        assertEquals(2, page.getCurrentPage());
        assertEquals("a5", ((Object[]) page.getResults().get(0))[0]);
    }

    @Test
    public void callExecuteReturnsTheOutsInOrder() throws SQLException {
        // dao_sum(2, 3) fills both out parameters. Their JDBC types are given in order, and the
        // values come back in that same order.
        Object[] outs = call(d -> d.callExecute("dao_sum", new Object[] {2, 3},
                new Integer[] {Types.INTEGER, Types.VARCHAR}));
        assertArrayEquals(new Object[] {5, "sum"}, outs);
        // The proxy recorded the statement the DAO prepared, and it is expected to be closed once
        // callExecute returns.
        assertTrue(calls.get(calls.size() - 1).isClosed());
    }

    @Test
    public void failuresAreWrappedInDatabaseException() {
        try {
            // An unknown entity in HQL fails, and the original exception is kept as the cause.
            call(d -> d.findEntity("from NoSuchEntity"));
            fail("no DatabaseException");
        } catch (DatabaseException e) {
            assertTrue(e.getCause() != null);
        }
        try {
            // A missing table in a native insert also ends in a DatabaseException that carries a
            // message.
            run(d -> d.executeSQL("insert into no_such_table values (?)", (Object) 1));
            fail("no DatabaseException");
        } catch (DatabaseException e) {
            assertTrue(e.getMessage() != null);
        }
        try {
            // A column missing from dao_item fails the SQL paging query, and the message of the
            // deepest cause names that column.
            call(d -> d.searchBySql("select {i.*}, i.colour from dao_item i", 2, 1, new Entity("i", Item.class)));
            fail("no DatabaseException");
        } catch (DatabaseException e) {
            assertTrue(NestedExceptionUtils.getMostSpecificCause(e).getMessage().contains("colour"));
        }
    }
}
