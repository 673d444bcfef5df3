package com.elteren.common.request;

import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;

import java.util.Calendar;

/**
 * Helper class that returns the current date in
 * ApduCommand in the YYMMDD format.
 */
public class DateStamp {

	/**
	 * Hiding the constructor, as we dont expect instances of this class.
	 */
	private DateStamp() {

	}

	/**
	 * Gets the current date in bytes format.
	 *
	 * @return the current date bytes
	 */
	public static ApduCommand getCurrentDateBytes() {

		Calendar calendar = Calendar.getInstance();

		// Two digits hold only for years 2000 to 2099. An earlier year goes negative and a later
		// one gives three digits.
		int year = calendar.get(Calendar.YEAR) - 2000;
		// Calendar.MONTH is zero-based, so month index 2 becomes 3 and is then padded to "03".
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DAY_OF_MONTH);

		// Builds the six-digit YYMMDD text from the local date in the default time zone; for
		// example, year 24, month 3 and day 5 give "240305".
		StringBuffer dateBuffer = new StringBuffer();
		dateBuffer.append(padTwoDigits(String.valueOf(year)))
				  .append(padTwoDigits(String.valueOf(month)))
				  .append(padTwoDigits(String.valueOf(date)));

		return ApduCodec.getInstance().decode(dateBuffer.toString());

	}

	/**
	 * Takes an input and returns a string
	 * that is guaranteed to be at least
	 * two characters long.
	 *
	 * @param input
	 * @return the input, prefixed with "0" if it has one character
	 */
	private static String padTwoDigits(String input) {

		// Pads only single characters. An empty string stays empty, and longer input, including
		// three-digit years, is returned as is.
		if (input.length() == 1) {

			return "0" + input;

		}

		return input;

	}

}
