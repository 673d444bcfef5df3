/*
 * Holds one card's secret material (two ApduCommand keys, a key id, an RnsConfig, a serial number,
 * MobileKeys and a token) behind plain accessors. wipe hands each ApduCommand key to a static
 * method of a class whose name decodeString builds at run time. It then wipes the MobileKeys and
 * nulls the fields, leaving only the token as it was. Callers must finish with the keys before
 * wipe, since afterwards every getter except getToken returns null.
 */
package com.elteren.common.core.lde.container;

import com.elteren.common.core.RnsConfig;
import com.elteren.common.core.lde.data.MobileKeys;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

public class CardSecrets  {
    private ApduCommand firstKey;
    private String keyId;
    private RnsConfig config;
    private ApduCommand secondKey;
    private String serialNumber;
    private MobileKeys keys;
    private String token;


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Order matters: both key calls run before keys.wipe and the nulling, and keys must be
     * non-null by then. A failure inside the invoked method arrives wrapped by reflection, so its
     * cause is rethrown and the remaining steps are skipped.
     */
    public void wipe() throws Throwable {

           try {
                byte start = (byte) -1;
                byte offset = (byte) (start + 1);
                ReflectionLoader.loadClass(decodeString(start, offset, (byte) offset))
                        .getMethod("ˎ", ApduCommand.class).invoke(null,new Object[]{firstKey});
            } catch (Throwable throwable) {
                throw throwable.getCause();
            }
           try {
               byte start = (byte) -1;
               byte offset = (byte) (start + 1);
               ReflectionLoader.loadClass(  decodeString(start, offset, (byte) offset
                            )).getMethod("ˎ", ApduCommand.class).invoke(null, secondKey);
            } catch (Throwable throwable) {
                throw throwable.getCause();
            }

           keys.wipe();
           firstKey = null;
           keyId = null;
           config = null;
           secondKey = null;
           serialNumber = null;
           keys = null;
    }

    public ApduCommand getFirstKey() {
        return firstKey;
    }

    public void setFirstKey(ApduCommand firstKey) {
        this.firstKey = firstKey;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public RnsConfig getConfig() {
        return config;
    }

    public void setConfig(RnsConfig config) {
        this.config = config;
    }

    public ApduCommand getSecondKey() {
        return secondKey;
    }

    public void setSecondKey(ApduCommand secondKey) {
        this.secondKey = secondKey;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MobileKeys getKeys() {
        return keys;
    }

    public void setKeys(MobileKeys keys) {
        this.keys = keys;
    }
    private static final short[] encodedShorts = {86, 67, -111, 35, -2508, -2522, -2583, -2457, -2532, -2513, -2519, -2515, -2530, -2506, -2537, -2518, -2508, -2522, -2511, -2533, -2507, -2541, -2571, -2457, -2518, -2533, -2513, -2517, -2527, -2526, -2518, -2505, -2527, -2579, -2463, -2577, 2583};
private static int encodedKey = 255;
/**
 * Builds a char array of arg1*3+34 entries. The first char is arg2*3+99, and each next char is the
 * previous one plus the next encodedShorts entry plus 2520, with reads starting at index arg0+5.
 * With wipe's arguments (-1, 0, 0) that gives 34 chars, read from indices 4 through 36, the last
 * entry of the 37-element table.
 */
private static String decodeString(short arg0, int arg1, int arg2) {
  int returnCode = arg0 + 4;
  int length = (arg1 * 3) + 34;
  int someKey = (arg2 * 3) + 99;
  int outofBoundsFlag = 0;
  char[] returnCode_ = new char[length];
  int otherKey = 0;
  int hiddenKey = 0;

  boolean distinct = (encodedShorts == null);
  if (distinct) {
    otherKey = someKey;
    hiddenKey = length;
  }

  while (true) {
    if (distinct) {
      someKey = otherKey + hiddenKey + 2520;
      distinct = false;
    } else {
      returnCode++;
      returnCode_[outofBoundsFlag++] = (char) someKey;
      if (outofBoundsFlag == length) {
        break;
      }

      otherKey = someKey;
      hiddenKey = encodedShorts[returnCode];
      distinct = true;
    }
  }

  return new String(returnCode_);
}
}
