/*
 * Holds the parameters used to initialize the LDE. The three-argument constructor sets cmsmpaId,
 * urlRm and mobileKeys, and mpaFgp has its own setter; the remaining fields can only be read
 * through getters. Every field is transient, so Java serialization skips all of them. wipe
 * overwrites the values in place, passing the two ApduCommand fields to a helper loaded by
 * reflection.
 */
package com.elteren.common.core.lde;

import com.elteren.common.core.lde.data.MobileKeys;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

import java.lang.reflect.Method;

public class LDEInitParams {

	private transient ApduCommand cmsmpaId;
	private transient String urlRm;
	private transient ApduCommand mpaFgp;
	private transient MobileKeys mobileKeys;
	private transient String mno;
	private transient GeoLocation geoloc;
	private transient String wspName;
	private transient String applicationLifeCycle;
	
	/**
	 * Read only by decodeText, one entry per character after the first. With zero seeds it starts
	 * at index 4.
	 */
	private static final short[] encodedChars = {64, -68, 39, -17, -2508, -2522, -2583, -2457, -2532, -2513, -2519, -2515, -2530,
            -2506, -2537, -2518, -2508, -2522, -2511, -2533, -2507, -2541, -2571, -2457, -2518, -2533, -2513, -2517,
            -2527, -2526, -2518, -2505, -2527, -2579, -2463, -2577, 2583};

	
	/**
	 * Fields not passed here stay null until their setters run or wipe touches them.
	 */
	public LDEInitParams(ApduCommand cmsmpaId, String urlRm, MobileKeys mobileKeys) {
		this.setCmsmpaId(cmsmpaId);
		this.setUrlRm(urlRm);	
		this.setMobileKeys(mobileKeys);
	}

	public LDEInitParams() {

	}


	public boolean isValid() {
		return true;
	}

	public ApduCommand getCmsmpaId() {
		return cmsmpaId;
	}

	public void setCmsmpaId(ApduCommand cmsmpaId) {
		this.cmsmpaId = cmsmpaId;
	}

	public String getUrlRm() {
		return urlRm;
	}

	public void setUrlRm(String urlRm) {
		this.urlRm = urlRm;
	}

	public ApduCommand getMpaFgp() {
		return mpaFgp;
	}

	public void setMpaFgp(ApduCommand mpaFgp) {
		this.mpaFgp = mpaFgp;
	}


	public String getALCD() {
		return applicationLifeCycle;
	}

	public MobileKeys getMobileKeys() {
		return mobileKeys;
	}

	public void setMobileKeys(MobileKeys mobileKeys) {
		this.mobileKeys = mobileKeys;
	}

	public String getMNO() {
		return mno;
	}
	
	public GeoLocation getGeolocation() {
		return geoloc;
	}

	public String getWspName() {
		return wspName;
	}


	/**
	 * Steps run in a fixed order: the lifecycle string is cleared, cmsmpaId is passed to the
	 * helper, the geolocation is zeroed, mno is cleared, the mobile keys are wiped, mpaFgp is
	 * passed to the helper, and wspName is cleared. Fields are overwritten, not set to null. Any
	 * failure is rethrown as its cause; a failure whose cause is null surfaces as a
	 * NullPointerException, and the steps after the failing one do not run.
	 */
	public void wipe() throws Throwable {
		this.applicationLifeCycle = "";
        try {
        	// The class name comes from decodeText with zero seeds. The method takes one
        	// ApduCommand and is invoked with a null receiver, so it must be static.
        	Class<?> wipeHelper = ReflectionLoader.loadClass(decodeText((byte)0, (byte)0, (byte)0));
        	Method wipeMethod = wipeHelper.getMethod("\u02ce", ApduCommand.class);
			wipeMethod.invoke(null, new Object[] {this.cmsmpaId});
		} catch (Throwable e) {
			throw e.getCause();
		}               
                
		if (this.geoloc != null) {
			this.geoloc.setLatitude(0.0d);
			this.geoloc.setLongitude(0.0d);
		}

		this.mno = "";
		if (this.mobileKeys != null) {
			this.mobileKeys.wipe();
		}
        try {
    		Class<?> wipeHelper = ReflectionLoader.loadClass(decodeText((byte)0, (byte)0, (byte)0));
        	Method wipeMethod = wipeHelper.getMethod("\u02ce", ApduCommand.class); 
			wipeMethod.invoke(null, new Object[] {this.mpaFgp});
		} catch (Throwable e) {
			throw e.getCause();
		} 
		this.wspName = "";
	}
	
	private static int decodeOffset = 32;

	// Rebuilds a string from the table: each next char is the previous one plus a table delta plus 2520
	private static String decodeText(byte indexSeed, byte lengthSeed, byte valueSeed) {
		// A zero lengthSeed gives 34 characters, and each unit of lengthSeed drops 3. A zero
		// indexSeed starts at table index 4, and each unit moves the start back by 2.
		int length = 34 - 3 * lengthSeed;
		int index = 4 - 2 * indexSeed;
		int value = 99 - 4 * valueSeed;
		short[] table = encodedChars;
		int position = 0;
		char[] chars = new char[length];
		length--;
		int previous = 0;
		int delta = 0;
		int emit;
		if (table == null) {
			previous = value;
			delta = length;
			emit = 0;
		} else {
			emit = 1;
		}
		// The loop alternates two steps. An emit step writes the current value and returns once
		// the last position is filled; an advance step moves the index on and computes the next
		// value. With 34 characters, 33 deltas are read, from index 4 through index 36, the
		// table's last entry.
		for(;;) {
			if (emit != 0) {
				chars[position] = (char) value;
				if (position == length) {
					return new String(chars);
				}
				previous = value;
				delta = table[index];
				position++;
				emit = 0;
				continue;
			}
			index++;
			value = previous + delta + 2520;
			emit = 1;
		}
	}
}
