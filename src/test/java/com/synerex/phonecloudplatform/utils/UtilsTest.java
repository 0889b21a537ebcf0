/*
 * Plain JUnit checks of Utils.IsMobiPhoneNum and Utils.isFixed, with accepted and rejected samples
 * of mobile and fixed-line numbers.
 */
package com.synerex.phonecloudplatform.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	/** The dial pad and the meeting screen accept 11-digit mobiles and fixed lines only with their area code. */
	@Test
	public void phoneNumberRules() {
		assertTrue(Utils.IsMobiPhoneNum("13816800001"));
		assertTrue(Utils.IsMobiPhoneNum("15816800005"));
		assertTrue(Utils.IsMobiPhoneNum("18912345678"));
		// A second digit of 2, ten digits, twelve digits, and a fixed line are all rejected as
		// mobiles.
		assertFalse(Utils.IsMobiPhoneNum("12816800001"));
		assertFalse(Utils.IsMobiPhoneNum("1381680000"));
		assertFalse(Utils.IsMobiPhoneNum("138168000012"));
		assertFalse(Utils.IsMobiPhoneNum("02161001000"));

		// Area codes of three and four digits are accepted, followed by seven or eight digits.
		assertTrue(Utils.isFixed("02161001000"));
		assertTrue(Utils.isFixed("01062345678"));
		assertTrue(Utils.isFixed("057188886666"));
		assertTrue(Utils.isFixed("07553456789"));
		// Rejected: a local number with no area code, a mobile, a number that is too long, and
		// "02101001000".
		assertFalse(Utils.isFixed("61001000"));
		assertFalse(Utils.isFixed("13816800001"));
		assertFalse(Utils.isFixed("0216100100012"));
		assertFalse(Utils.isFixed("02101001000"));
	}
}
