/*
 * Vibrates the device through the system Vibrator for a duration read at run time. The name of a
 * class is rebuilt from ENCODED and loaded through ReflectionLoader. A static no-argument method
 * on that class returns a settings object, and a second no-argument method on that object returns
 * the duration. Any failure leaves vibrate as an unchecked throw.
 */
package com.elteren.mobile_api.d.e.b;

import android.content.Context;
import android.os.Vibrator;

import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;
import com.elteren.mobile_api.g.VibrationService;

public class SystemVibrationService extends VibrationService {
	private transient Context context;
	private static final short[] ENCODED = {88, -9, -102, 105, -290, -304, -365, -239, -314, -295, -301, -297, -312, -288,
			-319, -300, -290, -304, -293, -315, -289, -323, -353, -239, -300, -315, -295, -299, -309, -308, -300, -287,
			-309, -361, -251, -353, 366};
	private static int decodeState = 131;

	/**
	 * context must be non-null, because vibrate calls getSystemService on it.
	 */
	public SystemVibrationService(final Context context) {
		this.context = context;
	}

	@Override
	public void vibrate() {
		try {
			final Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
			Object settings;
			try {
				settings = ReflectionLoader.loadClass(decode((short) 0, (byte) 0, (byte) 0)).getMethod("\u02cb", null)
						.invoke(null, null);
			} catch (final Throwable e) {
				// Reflection wraps errors from the invoked method in InvocationTargetException, so
				// the cause is rethrown instead of the wrapper.
				throw e.getCause();
			}
			int duration;
			try {
				duration = (Integer) ReflectionLoader.loadClass(decode((short) 0, (byte) 0, (byte) 0))
						.getMethod("\u02bb", null).invoke(settings, null);
			} catch (final Throwable e) {
				throw e.getCause();
			}
			// The int duration widens to long, which Vibrator treats as milliseconds.
			vibrator.vibrate(duration);
		} catch (final Throwable thrown) {
			// sneakyThrow lets checked throwables leave vibrate, which declares none.
			throw sneakyThrow(thrown);
		}
	}

	// Rebuilds a string from ENCODED: each char is the previous one plus the next table entry plus 302.
	private static String decode(final short lengthSeed, final byte valueSeed, final byte indexSeed) {
		// The three seeds set the start value, the length and the table start index. The only
		// caller passes zeros, giving a 34-char string read from ENCODED starting at index 4.
		int value = 3 * valueSeed;
		value += 99;
		int length = 2 * lengthSeed;
		length += 34;
		int index = 3 * indexSeed;
		index += 4;
		int position = 0;
		final short[] data = ENCODED;
		final char[] chars = new char[length];
		// After this decrement, length is the last position to write, so the loop returns once
		// position 33 is filled.
		length--;
		int previous = 0;
		int delta = 0;
		boolean emit;
		if (data == null) {
			previous = index;
			delta = value;
			emit = false;
		} else {
			emit = true;
		}
		// Steps alternate: an emit step stores value and loads the next delta, then a compute step
		// advances index and builds the next value. The 33 deltas come from ENCODED[4] through
		// ENCODED[36], the table's last entry.
		while (true) {
			if (emit) {
				chars[position] = (char) value;
				if (position++ == length) {
					return new String(chars);
				}
				previous = value;
				delta = data[index];
				emit = false;
				continue;
			}
			index++;
			value = previous + delta + 302;
			emit = true;
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is erased, so the throwable is thrown unchanged. The RuntimeException
		// return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
