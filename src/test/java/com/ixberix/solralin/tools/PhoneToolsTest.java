/*
 * Plain JUnit tests of PhoneTools' two validators, with cases just inside and just outside each
 * bound and a null that gives false.
 */
package com.ixberix.solralin.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneToolsTest {

    @Test
    public void mobileNumberIsElevenDigitsStartingWith13To19() {
        assertTrue(PhoneTools.isMobileNO("13812345678"));
        assertTrue(PhoneTools.isMobileNO("19912345678"));
        // A second digit of 2 is out of range; 10 and 12 digits fail on length, and a letter fails
        // even at 11.
        assertFalse(PhoneTools.isMobileNO("12812345678"));
        assertFalse(PhoneTools.isMobileNO("1381234567"));
        assertFalse(PhoneTools.isMobileNO("138123456789"));
        assertFalse(PhoneTools.isMobileNO("1381234567a"));
        assertFalse(PhoneTools.isMobileNO(null));
    }

    @Test
    public void passwordIsSixToTwentyPrintableCharacters() {
        assertTrue(PhoneTools.isPWDlegal("abc123"));
        // 19 characters of letters, digits and ASCII punctuation pass; 5 or 21 characters fail, as
        // do Chinese characters and a space.
        assertTrue(PhoneTools.isPWDlegal("Ab1!@#$%^&*()_+-=[]"));
        assertFalse(PhoneTools.isPWDlegal("abc12"));
        assertFalse(PhoneTools.isPWDlegal("abcdefghij0123456789x"));
        assertFalse(PhoneTools.isPWDlegal("密码密码密码"));
        assertFalse(PhoneTools.isPWDlegal("abc 123"));
        assertFalse(PhoneTools.isPWDlegal(null));
    }
}
