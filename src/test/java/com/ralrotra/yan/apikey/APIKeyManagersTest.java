package com.ralrotra.yan.apikey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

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
		assertNull(manager.getAppByDomain("other.example"));

		manager.delete(shop.getApikey());
		assertNull(manager.getAppByKey(shop.getApikey()));
		List<ApiKeyEntry> all = manager.list();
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
}
