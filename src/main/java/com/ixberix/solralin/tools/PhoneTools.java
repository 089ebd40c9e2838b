/*
 * Reads the IMEI through TelephonyManager using the application context, and checks phone numbers
 * and passwords with whole-string regular expressions.
 */
package com.ixberix.solralin.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixberix.solralin.base.BaseApplication;

/**
 * Phone identity and the phone number and password rules of the sign-up and password screens.
 */
public class PhoneTools {

	public static PhoneInfo getPhoneInfo() {
		return new PhoneInfo(BaseApplication.getSelf());
	}

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isMobileNO(String phone) {
		// matches needs the entire string to fit: "13812345678" passes, while "12812345678" and
		// any +86 prefix fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * A password of 6 to 20 printable ASCII characters, no spaces.
	 */
	public static boolean isPWDlegal(String pwd) {
		// The range 0x21 to 0x7E leaves out space and all non-ASCII characters, so "abc 123"
		// fails.
		return pwd != null && pwd.matches("[\\x21-\\x7E]{6,20}");
	}

	public static class PhoneInfo {
		private final Context context;

		PhoneInfo(Context context) {
			this.context = context;
		}

		/**
		 * The device IMEI, or null when there is no phone, no permission or no application yet.
		 */
		public String getPhoneIMEI() {
			if (context == null) {
				return null;
			}
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Without the phone-state permission, getDeviceId throws SecurityException, which
				// the catch turns into null.
				return tm != null ? tm.getDeviceId() : null;
			} catch (SecurityException e) {
				return null;
			}
		}
	}
}
