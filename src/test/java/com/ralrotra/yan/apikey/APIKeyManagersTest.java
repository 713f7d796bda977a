/*
 * Runs the same register, find, delete and list sequence against the H2 and Derby API key stores,
 * each on a fresh database named with System.nanoTime. It also checks that DBUtil.execute answers
 * false, rather than throwing, when a statement fails.
 */
package com.ralrotra.yan.apikey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrotra.yan.util.DBUtil;

import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;

/** The API key stores that are not bound by default, built with a database name under target/. */
public class APIKeyManagersTest {

	private static String dbName(String store) {
		return "./target/test-db/" + store + "-" + System.nanoTime();
	}

	private static void registerFindListDelete(APIKeyManager manager) {
		ApiKeyEntry shop = manager.register("shop", "shop.example");
		ApiKeyEntry blog = manager.register("blog", "blog.example");
		assertEquals("shop", shop.getAppName());
		assertEquals("shop.example", shop.getDomain());
		assertEquals(shop.getApikey(), manager.getAppByKey(shop.getApikey()).getApikey());
		assertEquals("blog", manager.getAppByDomain("blog.example").getAppName());
		// A domain that was never registered gives null, not an error.
		assertNull(manager.getAppByDomain("other.example"));

		manager.delete(shop.getApikey());
		assertNull(manager.getAppByKey(shop.getApikey()));
		List<ApiKeyEntry> all = manager.list();
		// Only blog remains after shop is deleted, so the list holds exactly one entry. This
		// requires a new, empty database, which dbName provides.
		assertEquals(1, all.size());
		assertEquals(blog.getApikey(), all.get(0).getApikey());
	}

	@Test
	public void h2Store() {
		registerFindListDelete(new H2APIKeyManager(dbName("h2")));
	}

	@Test
	public void derbyStore() {
		registerFindListDelete(new DerbyAPIKeyManager(dbName("derby")));
	}

	@Test
	public void aWriteReportsWhetherItSucceeded() {
		BasicDataSource dataSource = new BasicDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the table
		// created by the first call is still there for the insert.
		dataSource.setUrl("jdbc:h2:mem:writes;DB_CLOSE_DELAY=-1");
		assertTrue(DBUtil.execute(dataSource, "CREATE TABLE t_write(id INT)"));
		assertTrue(DBUtil.execute(dataSource, "INSERT INTO t_write VALUES(?)", 1));
		// t_missing was never created, so the insert fails and execute reports false.
		assertFalse(DBUtil.execute(dataSource, "INSERT INTO t_missing VALUES(?)", 1));
	}
}
