/*
 * Drives LionConfigUtils through the shared ConfigCache singleton: values set there must be
 * readable, a missing key must fall back to the given default, and a registered listener must hear
 * later changes.
 */
package com.dianping.filecloud.download.api.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.dianping.lion.client.ConfigCache;

public class LionConfigUtilsTest {

	@Test
	public void readsValuesAndTellsListeners() {
		LionConfigUtils config = LionConfigUtils.getInstance();
		ConfigCache.getInstance().setProperty("filecloud.host", "files.example");
		assertEquals("files.example", config.getProperty("filecloud.host"));
		assertEquals("def", config.getProperty("filecloud.unset", "def"));

		final List<String> told = new ArrayList<String>();
		config.addChange(new LionConfigUtils.LionConfigChange() {
			public void onChange(String key, String value) {
				told.add(key + "=" + value);
			}
		});
		ConfigCache.getInstance().setProperty("filecloud.host", "other.example");
		// Only the change made after registering is heard; the earlier set came before the
		// listener existed.
		assertEquals("[filecloud.host=other.example]", told.toString());
	}

}
