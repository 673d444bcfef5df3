package com.elteren.common.core.contactless;

import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;

public class StatusFlagUpdater {

    /**
     * statusButes is laid out as offset, length and rowCount, then rowCount rows of length bytes.
     * Row 0 masks the response bytes, and rows 1 onward are compared with the result.
     */
    public static void updateStatusFlags(ApduCommand response, ApduCommand statusButes, ApduCommand statusFlagsBytes) {
        byte offset = statusButes.getByte(0);
        byte length = statusButes.getByte(1);
        byte rowCount = statusButes.getByte(2);
        // Exits without change when the offset is 4, the masked bytes run past the response,
        // there are fewer than 2 rows, the length is not positive, or the rows need more than 15
        // bytes. For example, 5×3=15 passes and 4×4=16 exits. Bytes are signed, so 0x80 and above
        // read as negative.
        if (offset == (byte) 0x04 || (offset + length) > response.getLength() || rowCount <= 1 || length <= 0 || (rowCount * length) > ProtocolConstants.COUNT_FIFTEEN) {
            return;
        }
        ApduCommand temp = ApduCodec.getInstance().createOfLength(length);
        for (int i = 0; i < length; i++) {
            temp.setByte(i, (byte) (statusButes.getByte(3 + i) & response.getByte(offset + i)));
        }
        boolean match = false;
        for (int i = 1; i < rowCount; i++) {
            if (temp.isEqual(statusButes.copyOfRange(3 + (i * length), 3 + (i + 1) * length))) {
                match = true;
                break;
            }
        }
        // Only ORs one bit into byte 5 and never clears bits.
        byte statusByte = statusFlagsBytes.getByte(5);
        if (match) {
            statusByte |= ProtocolConstants.FLAG_TWO;
        } else {
            statusByte |= ProtocolConstants.FLAG_ONE;
        }
        statusFlagsBytes.setByte(5, statusByte);
    }

}
