/*
 * Walks R's nested classes by reflection and checks that each id the app's resource table resolves
 * keeps R's field name, type and package. It also checks that one literal id resolves to the
 * launcher icon.
 */
package com.synerex.phonecloudplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/** Every resource the table holds sits at R.java's id under R.java's type and name. */
	@Test
	public void resourceTableKeepsTheIdsOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int held = 0;
		for (Class<?> type : R.class.getClasses()) {
			// The styleable class is skipped, because its fields include int arrays that getInt
			// cannot read.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field f : type.getFields()) {
				// The fields are static, so they are read without an instance.
				int id = f.getInt(null);
				String name;
				try {
					name = res.getResourceName(id);
				} catch (Resources.NotFoundException e) {
					// Ids the table does not hold are skipped rather than failed.
					continue;
				}
				// Entry names with dots appear in R with underscores, so "A.B" is compared as
				// "A_B".
				assertEquals(f.getName(), res.getResourceEntryName(id).replace('.', '_'));
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
				assertTrue(name.startsWith(BuildConfig.class.getPackage().getName() + ":"));
				held++;
			}
		}
		// Fails if no id was checked, so the test cannot pass on an empty walk.
		assertTrue(held > 0);
		assertEquals("drawable/ic_launcher", "drawable/" + res.getResourceEntryName(0x7f020111));
	}
}
