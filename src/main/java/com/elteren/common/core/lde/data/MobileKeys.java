/*
 * Holds a confidentiality key and a MAC key, both given to the constructor. wipe passes each key
 * in turn to a static method found by reflection on a class whose name decode builds.
 */
package com.elteren.common.core.lde.data;

import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

public class MobileKeys {

	private ApduCommand confKey;
	private ApduCommand macKey;
	/**
	 * Entries from index 4 onward give decode its per-char deltas, which this class subtracts
	 * rather than adds.
	 */
	private static final short[] ENCODED_CHARS = {127, -83, -9, -63, 2508, 2522, 2583, 2457, 2532, 2513, 2519, 2515, 2530, 2506,
			2537, 2518, 2508, 2522, 2511, 2533, 2507, 2541, 2571, 2457, 2518, 2533, 2513, 2517, 2527, 2526, 2518, 2505,
			2527, 2579, 2463, 2577, -2583};
	private static int decodeSeed = 187;
	
	public MobileKeys(ApduCommand confKey,ApduCommand macKey)
	{
		this.confKey = confKey;
		this.macKey  = macKey;
	}
	
	public ApduCommand getConfKey() {
		return confKey;
	}
	public void setConfKey(ApduCommand confKey) {
		this.confKey = confKey;
	}
	public ApduCommand getMacKey() {
		return macKey;
	}
	public void setMacKey(ApduCommand macKey) {
		this.macKey = macKey;
	}  
	public void wipe() throws Throwable {
		// The confidentiality key goes first; if its call throws, the MAC key call is never
		// reached.
		ApduCommand confKey = this.confKey;
		try {
			Object[] args = {confKey};
			ReflectionLoader.loadClass(decode((short) 0, (byte) 0, (short) 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, args);
		} catch (Throwable e) {
			// Unwraps the reflective wrapper so the target method's own exception propagates, as
			// the throws Throwable clause allows.
			throw e.getCause();
		}
		ApduCommand macKey = this.macKey;
		try {
			Object[] args = {macKey};
			ReflectionLoader.loadClass(decode((short) 0, (byte) 0, (short) 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, args);
			return;
		} catch (Throwable e) {
			throw e.getCause();
		}
	}

	/**
	 * Same scheme as in DcSuk, with its own factors: length 34 - 2 * lengthSeed, a first char of
	 * 99 + 3 * startSeed, and a table index starting at 4 + 4 * offsetSeed. Each next char equals
	 * the previous char minus table[index] plus 2520.
	 */
	private static String decode(short lengthSeed, byte startSeed, short offsetSeed) {
		int position = 0;
		int current = 3 * startSeed;
		current += 99;
		short[] table = ENCODED_CHARS;
		int index = 4 * offsetSeed;
		index += 4;
		int length = 34 - 2 * lengthSeed;
		char[] chars = new char[length];
		int previous = 0;
		int delta = 0;
		int emit;
		if (table == null) {
			previous = index;
			delta = current;
			emit = 0;
		} else {
			emit = 1;
		}
		while (true) {
			if (emit != 0) {
				chars[position++] = (char) current;
				if (position == length) {
					return new String(chars);
				}
				previous = current;
				delta = table[index];
				emit = 0;
				continue;
			}
			current = previous + -delta + 2520;
			index++;
			emit = 1;
		}
	}
	
}
