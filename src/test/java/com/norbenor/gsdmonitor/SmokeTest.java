package com.norbenor.gsdmonitor;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmokeTest extends AppTest {
	@Test
	public void firstStartShowsTheAddForm() {
		start();
		assertNotNull(view(R.id.add_list));
	}

	@Test
	public void storedServerShowsTheList() {
		storeServer("Warehouse", "127.0.0.1", 8000, "admin", "admin");
		start();
		assertNotNull(view(R.id.device_list));
	}
}
