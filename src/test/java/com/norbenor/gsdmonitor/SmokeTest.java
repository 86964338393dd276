package com.norbenor.gsdmonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		new File("/data/data/com.norbenor.gsdmonitor/databases/gosida.conf").delete();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Thread.sleep(2300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(a.findViewById(R.id.add_list));
	}
}
