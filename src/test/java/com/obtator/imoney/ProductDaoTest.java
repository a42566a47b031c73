/*
 * Round-trips one product through the ProductDao singleton: add, read back by package name, update
 * under the same name, the two list queries, and delete.
 */
package com.obtator.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtator.imoney.dao.ProductDao;
import com.obtator.imoney.model.Product;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProductDaoTest extends AppTest {

	/**
	 * Every product made here has code -1; only the token and passed vary between calls.
	 */
	private static Product product(String packageName, String token, boolean passed) {
		Product product = new Product();
		product.setPackageName(packageName);
		product.setTitle("Bus Map");
		product.setAppHoldDay(2);
		product.setToken(token);
		product.setPassed(passed);
		product.setCode(-1);
		return product;
	}

	@Test
	public void storesReadsBackUpdatesAndDeletesAProduct() {
		ProductDao dao = ProductDao.getInstance(RuntimeEnvironment.getApplication());
		// The package name holds an apostrophe, so the lookups must cope with a quote inside the
		// key.
		dao.addOrUpdate(product("com.example.bus'map", "step", false));
		Product stored = dao.getProduct("com.example.bus'map");
		assertEquals("Bus Map", stored.getTitle());
		assertEquals(2, stored.getAppHoldDay());
		assertEquals("step", stored.getToken());

		dao.addOrUpdate(product("com.example.bus'map", null, true));
		// The id is the same after the second addOrUpdate, so the row is updated by package name,
		// not duplicated, and a null token overwrites the stored one.
		assertEquals(stored.getId(), dao.getProduct("com.example.bus'map").getId());
		assertNull(dao.getProduct("com.example.bus'map").getToken());
		// Once passed is true, the product is expected only in getListPassTime.
		assertTrue(dao.getList().isEmpty());
		assertEquals(1, dao.getListPassTime().size());

		dao.delete("com.example.bus'map");
		assertNull(dao.getProduct("com.example.bus'map"));
	}
}
