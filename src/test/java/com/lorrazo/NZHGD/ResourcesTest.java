package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lorrazo.NZHGD.GZ.R;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void appNameComesFromTheBuiltResources() {
		assertEquals("城市服务", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
