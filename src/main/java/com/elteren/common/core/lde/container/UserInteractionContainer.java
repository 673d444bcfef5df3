/*
 * Keeps a card's DC_CP_BL and SUK count. At construction it builds a layout object by loading a
 * class whose name decodeString produces and calling that class's ApduCommand constructor with the
 * card layout description. An ApduException, whether from reading the description or from that
 * constructor, is only logged and leaves the layout object null. Other failures propagate
 * unchecked.
 */
package com.elteren.common.core.lde.container;

import com.elteren.common.core.mcbpcards.profile.DC_CP_BL;
import com.elteren.mobile_api.apdu.ApduException;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;
import com.elteren.sdk.hce.ByteUtils;

/**
 * Holds a card's DC_CP_BL, a layout object built from its card layout description, and its SUK
 * count.
 */
public class UserInteractionContainer {
    private final DC_CP_BL dcCpBl;

    private Object cardLayoutObject;

    private int sukCount;

    public UserInteractionContainer(DC_CP_BL dcCpBl, int sukCount) {
        ByteUtils.logDebug("UserInteractionContainer", "UserInteractionContainer dc_cp_bl::" + dcCpBl);
        this.dcCpBl = dcCpBl;

        try {
            ApduCommand cardLayoutDescription = dcCpBl.getCardLayoutDescription();
            try {
                byte start = (byte) -encodedBytes[10];
                byte offset = (byte) (start + 1);
                cardLayoutObject = ReflectionLoader.loadClass(decodeString(start, offset, (byte) offset))
                        .getDeclaredConstructor(ApduCommand.class)
                        .newInstance(new Object[]{cardLayoutDescription});
            } catch (Throwable throwable) {
                // Reflection wraps a constructor failure in InvocationTargetException, so the
                // cause is rethrown; sneakyThrow lets a checked ApduException out of this block to
                // the catch below.
                throw sneakyThrow(throwable.getCause());
            }
        } catch (ApduException ex) {
            ByteUtils.logDebug("DigitizedCardTemplete", "" + ex.getMessage());
        }

        this.sukCount = sukCount;

        ByteUtils.logDebug("UserInteractionContainer", "UserInteractionContainer COMPLETE");
    }

    public DC_CP_BL getDcCpBl() {
        return dcCpBl;
    }

    public Object getCardLayoutObject() {
        return cardLayoutObject;
    }

    public void setSukCount(int sukCount) {
        this.sukCount = sukCount;
    }

    public int getSukCount() {
        return sukCount;
    }

    private static final byte[] encodedBytes = {123, -86, 125, -55, 12, -2, -63, 63, -12, 7, 1, 5, -10, 14, -17, 2, 12, -2, 9, -13, 13, -21, -51, 63, 2, -13, 7, 3, -7, -6, 2, 15, -7, -59, 52, -52, 54, -54, 27, 29};
private static int encodedKey = 13;
/**
 * Fills a byte array of 37 - arg1*3 entries. The first byte is 99 - arg2*2, and each next byte is
 * the previous one plus the following encodedBytes entry, with reads starting at index arg0+5. The
 * String(byte[], int) constructor with high byte 0 turns each byte b into the char b & 0xFF.
 */
private static String decodeString(short arg0, byte arg1, final short arg2) {
  final byte[] DEFAULT_BYTE_ARRAY = encodedBytes;
  int otherKey = arg0 + 4;
  int hiddenLength = 99 - (arg2 * 2);
  int count = 37 - (arg1 * 3);
  byte[] returnCode = new byte[count];

  boolean distinct = (DEFAULT_BYTE_ARRAY == null);
  int another = 0;
  count --;
  int outofBoundsFlag = 0;
  int someKey = 0;
  if (distinct) {
    someKey = count;
    another = hiddenLength;
  }
  while (true) {
    if (distinct) {
      hiddenLength = someKey + another;
      distinct = false;
    } else {
      returnCode[outofBoundsFlag] = (byte) (hiddenLength);
      otherKey++;
      if (outofBoundsFlag == count) {
        break;
      }
      outofBoundsFlag ++;
      someKey = hiddenLength;
      another = DEFAULT_BYTE_ARRAY[otherKey];
      distinct = true;
    }
  }
  return new String(returnCode,0);
}

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the erased cast checks nothing,
        // so a checked throwable leaves unchanged; the method never returns normally.
        throw (T) thrown;
    }
}
