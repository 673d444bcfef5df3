/*
 * Holds a session-key identifier and its DcSukContent, and builds a SessionKey from them.
 * getSessionKey reads the content fields and constructs the key from clones of them. It then hands
 * five content fields, one at a time, to a static method found by reflection on a class whose name
 * decode builds. Any failure along that chain is rethrown unchecked through sneakyThrow, so
 * callers get the original exception although no throws clause is declared.
 */
package com.elteren.common.core.lde.data;

import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

public class DcSuk {
	
	/**
	 * Its hex string becomes the first SessionKey argument, so it must be set before getSessionKey
	 * is called.
	 */
	private ApduCommand DC_SUK_ID;
	/**
	 * Starts as an empty content object, so the getter returns non-null until a setter replaces
	 * it.
	 */
	private DcSukContent DC_SUK_CONTENT=new DcSukContent();
	/**
	 * With the all-zero seeds used here, decode reads entries 4 through 36, the last one included.
	 */
	private static final short[] ENCODED_CHARS = {57, 14, 125, -100, -2508, -2522, -2583, -2457, -2532, -2513, -2519, -2515, -2530,
			-2506, -2537, -2518, -2508, -2522, -2511, -2533, -2507, -2541, -2571, -2457, -2518, -2533, -2513, -2517,
			-2527, -2526, -2518, -2505, -2527, -2579, -2463, -2577, 2583};
	private static int decodeSeed = 94;
	
	/**
	 * Get DC_SUK_ID
	 */
	public ApduCommand getDC_SUK_ID() {
		return DC_SUK_ID;
	}
	/**
	 * Sets DC_SUK_ID
	 * @param dC_SUK_ID
	 */
	public void setDC_SUK_ID(ApduCommand dC_SUK_ID) {
		this.DC_SUK_ID = dC_SUK_ID;
	}
	/**
	 * Get DC_SUK_CONTENT
	 */
	public DcSukContent getDC_SUK_CONTENT() {
		return DC_SUK_CONTENT;
	}
	/**
	 * Sets DC_SUK_CONTENT
	 * @param dC_SUK_CONTENT
	 */
	public void setDC_SUK_CONTENT(DcSukContent dC_SUK_CONTENT) {
		this.DC_SUK_CONTENT = dC_SUK_CONTENT;
	}
	
	/**
	 * Get Session Key
	 * @return SessionKey object
	 */
	public SessionKey getSessionKey(){
		try {
			ApduCommand CL_UMD = getDC_SUK_CONTENT().getSUK_CL_UMD();
			ApduCommand CL_MD  = getDC_SUK_CONTENT().getSK_CL_MD();
			ApduCommand IDN    = getDC_SUK_CONTENT().getIDN(); 
			// The key is built before any wipe call, from the client fields, ATC, IDN and the
			// first byte of SUKInfo. A null content field makes clone or getByte throw, and that
			// reaches the outer catch.
			SessionKey sessionKey = new SessionKey(getDC_SUK_ID().getHexString(),CL_UMD.clone(),CL_MD.clone(),DC_SUK_CONTENT.getSUKInfo().getByte(0),getDC_SUK_CONTENT().getATC().clone(),IDN.clone());
			// the session key holds copies, so the originals are wiped
			try {
				Object[] args = {CL_UMD};
				// Loads the class named by decode and invokes its one-character static method with
				// this command, hence the null receiver.
				ReflectionLoader.loadClass(decode((byte) 0, (short) 0, (byte) 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, args);
			} catch (Throwable e) {
				// Reflective invoke wraps the target's exception, so its cause is rethrown to
				// surface the real failure.
				throw e.getCause();
			}
			try {
				Object[] args = {CL_MD};
				ReflectionLoader.loadClass(decode((byte) 0, (short) 0, (byte) 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, args);
			} catch (Throwable e) {
				throw e.getCause();
			}
			// The two RP fields get the same call but never go into the SessionKey.
			ApduCommand RP_UMD = getDC_SUK_CONTENT().getSUK_RP_UMD();
			try {
				Object[] args = {RP_UMD};
				ReflectionLoader.loadClass(decode((byte) 0, (short) 0, (byte) 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, args);
			} catch (Throwable e) {
				throw e.getCause();
			}
			ApduCommand RP_MD = getDC_SUK_CONTENT().getSK_RP_MD();
			try {
				Object[] args = {RP_MD};
				ReflectionLoader.loadClass(decode((byte) 0, (short) 0, (byte) 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, args);
			} catch (Throwable e) {
				throw e.getCause();
			}
			try {
				Object[] args = {IDN};
				ReflectionLoader.loadClass(decode((byte) 0, (short) 0, (byte) 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, args);
				// The key is returned only after all five calls finish without throwing.
				return  sessionKey;
			} catch (Throwable e) {
				throw e.getCause();
			}
		} catch (Throwable thrown) {
			// Rethrows any Throwable, checked or not, unwrapped; the RuntimeException return type
			// lets this read as a throw.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Builds a string of 34 - 3 * lengthSeed chars. The first char is 99 + 2 * startSeed, and each
	 * later one is the previous char plus table[index] plus 2520, with index starting at 4 + 2 *
	 * offsetSeed and moving up by one per char. The emit flag alternates between writing a char
	 * and computing the next one, and the method returns once the array is full.
	 */
	private static String decode(byte lengthSeed, short startSeed, byte offsetSeed) {
		int current = 2 * startSeed;
		current += 99;
		int index = 2 * offsetSeed;
		index += 4;
		int position = 0;
		short[] table = ENCODED_CHARS;
		int length = 34 - 3 * lengthSeed;
		char[] chars = new char[length];
		int previous = 0;
		int delta = 0;
		int emit;
		if (table == null) {
			previous = index;
			delta = length;
			emit = 0;
		} else {
			emit = 1;
		}
		while (true) {
			if (emit != 0) {
				int slot = position;
				position++;
				chars[slot] = (char) current;
				if (position == length) {
					return new String(chars);
				}
				previous = current;
				delta = table[index];
				emit = 0;
				continue;
			}
			index++;
			current = previous + delta + 2520;
			emit = 1;
		}
	}

	// rethrows a checked throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the same object is thrown
		// unchanged.
		throw (T) thrown;
	}
}
