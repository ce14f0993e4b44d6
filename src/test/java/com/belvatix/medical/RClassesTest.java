/*
 * Checks by reflection that each int constant in each nested class of com.belvatix.medical.R has
 * an equal, same-named constant in com.belvatix.medical.activity.R.
 */
package com.belvatix.medical;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;

/** The code imports both R classes: every resource must have the same id in each. */
public class RClassesTest {

	@Test
	public void bothRClassesCarryTheSameIds() throws Exception {
		int compared = 0;
		for (Class<?> type : com.belvatix.medical.R.class.getClasses()) {
			// Class.forName names a nested class Outer$Inner; a nested class missing from the twin
			// throws ClassNotFoundException and fails the test.
			Class<?> twin = Class.forName("com.belvatix.medical.activity.R$" + type.getSimpleName());
			for (Field f : type.getFields()) {
				// Only plain int ids are compared, so int[] styleable arrays are skipped.
				if (f.getType() == int.class) {
					assertEquals(type.getSimpleName() + "." + f.getName(), f.getInt(null), twin.getField(f.getName()).getInt(null));
					compared++;
				}
			}
		}
		assertEquals(com.belvatix.medical.activity.R.layout.new_mainactivity, com.belvatix.medical.R.layout.new_mainactivity);
		System.out.println(compared + " resource ids agree");
	}
}
