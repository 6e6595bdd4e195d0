package com.pelvaren.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrderedMapTest {

	@Test
	public void putAllWithASharedKeyKeepsOneKeyInOrder() {
		OrderedMap map = new OrderedMap();
		map.put("a", "1");
		OrderedMap other = new OrderedMap();
		other.put("a", "2");
		other.put("b", "3");
		map.putAll(other);
		assertEquals(2, map.size());
		assertEquals("2", map.getByIndex(0));
		assertEquals("3", map.getByIndex(1));
		assertEquals("2", map.removeFirst());
		assertEquals("3", map.removeFirst());
		assertEquals(0, map.size());
	}
}
