/*
 * Answers commands once the application is selected. handleGpo checks the GET PROCESSING OPTIONS
 * data field, takes two AIP bytes from the profile's GPO response, and stores the PDOL data in the
 * shared CardSession. It then moves to ContactlessInitiatedState and returns the whole GPO
 * response. Whenever CardSession.isActive() is true, it reads the profile's alternate contactless
 * payment data instead of the main data.
 */
package com.elteren.common.core.contactless;

import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

/**
 * The state after selection. COMPUTE CC is refused, READ RECORD is served, and GET PROCESSING
 * OPTIONS is handled by handleGpo.
 */
public class SelectedState extends ContactlessState {

    /**
     * Table read by this class's decode; its layout is independent of the table in CardSession.
     */
    private static final short[] ENCODED = {118, -26, -64, -101, 2508, 2522, 2583, 2457, 2532, 2513, 2519, 2515, 2530, 2506,
            2537, 2518, 2508, 2522, 2511, 2533, 2507, 2541, 2571, 2457, 2518, 2533, 2513, 2517, 2527, 2526, 2518, 2505,
            2527, 2579, 2463, 2577, -2583};

    public SelectedState(PaymentContext context) {
        super(context);
    }

    @Override
    protected ApduCommand handleComputeCc(ApduCommand command) {
        return ApduCodec.getInstance().createFromCode((short) 0x6985);
    }

    @Override
    protected ApduCommand handleReadRecord(ApduCommand command) {
        return readRecordValue(command);
    }

    @Override
    protected ApduCommand handleGenerateAc(ApduCommand command) {
        // The state changes even though the command is refused, so the next APDU is handled by
        // ContactlessSelectedState.
        sessionContext.setState(new ContactlessSelectedState(sessionContext));
        return ApduCodec.getInstance().createFromCode((short) 0x6985);
    }

    @Override
    protected ApduCommand handleGpo(ApduCommand command) {
        try {
            byte expectedCmd = (byte) 0;
            // P1 and P2, at offsets 2 and 3, must both be zero; otherwise the command gets 0x6A86.
            if (command.getByte(2) == expectedCmd && command.getByte(3) == expectedCmd) {
                // The mask reads Lc as unsigned; for example, 0x0D becomes 13 rather than a
                // negative value.
                int command_len = (int) command.getByte(4) & 0xff;
                CardSession session = sessionContext.getData();
                byte cardType;
                // Lc 3 means the data field is 83 01 followed by one byte. Any other tag or inner
                // length gets 0x6985.
                if (command_len == 3) {
                    if (command.getByte(5) != (byte) 0x83 || command.getByte(6) != 1) {
                        return ApduCodec.getInstance().createFromCode((short) 0x6985);
                    }
                    cardType = command.getByte(7);
                    if (session.isActive()) {
                        // The AIP is the two bytes at offsets 4 and 5 of the GPO response. The
                        // 13-byte case reads offsets 9 and 10 instead.
                        int start = 4;
                        session.setAip(sessionContext.getProfile().getContactlessPaymentData().getAlternateContactlessPaymentData().getGPO_Response().copyOfRange(start, start + 2));
                    } else {
                        int start = 4;
                        session.setAip(sessionContext.getProfile().getContactlessPaymentData().getGPO_Response().copyOfRange(start, start + 2));
                    }
                    // A one-byte buffer holding only cardType becomes the stored PDOL data.
                    ApduCommand responseValue = ApduCodec.getInstance().createOfLength(1);
                    responseValue.setByte(0, cardType);
                    session.setPdolData(responseValue);

                } else if (command_len == 13) {
                    if (command.getByte(5) != (byte) 0x83 || command.getByte(6) != 11) {
                        return ApduCodec.getInstance().createFromCode((short) 0x6985);
                    }
                    // cardType is the last byte of the 11-byte value, at offset 17.
                    cardType = command.getByte(17);
                    // The cryptogram is offsets 7 to 16. sw is the two bytes at offsets 15 and 16,
                    // inside that range.
                    ApduCommand applicationCryptogram = command.copyOfRange(7, 17);
                    ApduCommand sw = command.copyOfRange(15, 17);
                    if (session.isActive()) {
                        int start = 9;
                        session.setAip(sessionContext.getProfile().getContactlessPaymentData().getAlternateContactlessPaymentData().getGPO_Response().copyOfRange(start, start + 2));
                    } else {
                        int start = 9;
                        session.setAip(sessionContext.getProfile().getContactlessPaymentData().getGPO_Response().copyOfRange(start, start + 2));
                    }
                    // Copies offsets 7 through 17, the data field.
                    session.setPdolData(command.copyOfRange(7, 18));
                    boolean swAccepted = true;
                    // The reflective check runs only when sw differs from 0x0840. When sw equals
                    // 0x0840, swAccepted stays true and the cryptogram check always runs.
                    if (!sw.isEqual(ApduCodec.getInstance().createFromCode((short) 0x0840))) {
                        try {
                            Object[] args = {sw};
                            byte seed = (byte) 0;
                            byte offset = (byte) seed;
                            swAccepted = (Boolean) ReflectionLoader.loadClass(decode(seed, offset, (byte) offset))
                                    .getMethod("\u0971", ApduCommand.class).invoke(null, args);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                    }
                    if (swAccepted) {
                        boolean cryptogramAccepted;
                        try {
                            Object[] args = {applicationCryptogram};
                            byte seed = (byte) 0;
                            byte offset = (byte) seed;
                            cryptogramAccepted = (Boolean) ReflectionLoader.loadClass(decode(seed, offset, (byte) offset))
                                    .getMethod("\u0971", ApduCommand.class).invoke(null, args);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        if (cryptogramAccepted) {
                            // ANDs the stored AIP with 0xFF7F. For a two-byte AIP this clears the
                            // 0x80 bit of the second byte, so 0x1980 becomes 0x1900.
                            session.setAip(session.getAip().bitWiseAnd(ApduCodec.getInstance().createFromCode((short) 0xFF7F)));
                        }
                    }
                } else {
                    // ISO 7816 "wrong length". Only Lc values 3 and 13 are accepted.
                    return ApduCodec.getInstance().createFromCode((short) 0x6700);
                }

                // A true result cancels the payment and refuses the GPO with no state change.
                if (isValidCardType(cardType)) {
                    cancelPayment();
                    return ApduCodec.getInstance().createFromCode((short) 0x6985);
                } else {
                    sessionContext.setState(new ContactlessInitiatedState(sessionContext));
                    if (sessionContext.getData().isActive()) {
                        // (short) -28672 is 0x9000, the success status word. It is appended to a
                        // clone so that the profile's stored response is not modified.
                        return sessionContext.getProfile().getContactlessPaymentData().getAlternateContactlessPaymentData().getGPO_Response().clone().append(ApduCodec.getInstance().createFromCode((short) -28672));
                    } else {
                        return sessionContext.getProfile().getContactlessPaymentData().getGPO_Response().clone().append(ApduCodec.getInstance().createFromCode((short) -28672));
                    }
                }
            } else {

                return ApduCodec.getInstance().createFromCode((short) 0x6A86);
            }
        } catch (Throwable thrown) {
            // Exceptions from the reflective calls leave unchanged; rethrow hides their checked
            // type from the compiler.
            throw rethrow(thrown);
        }
    }

    @Override
    public com.elteren.common.core.payment.ContactlessState getStateType() {
        return com.elteren.common.core.payment.ContactlessState.CLSelected;
    }

    /**
     * Decodes a string from the encoded table.
     */
    private static String decode(int lengthSeed, byte positionSeed, byte charSeed) {
        // The output length is 34 plus twice lengthSeed, and reads begin after index 3 minus four
        // times positionSeed. The character step matches CardSession.decode: previous - delta +
        // 2520.
        int current = 3 * charSeed;
        current += 99;
        int index = -1;
        short[] table = ENCODED;
        int position = 3 - 4 * positionSeed;
        int end = 2 * lengthSeed;
        end += 34;
        char[] chars = new char[end];
        end--;
        int previous = 0;
        int delta = 0;
        int emit;
        if (table == null) {
            previous = position;
            delta = current;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                position++;
                index++;
                chars[index] = (char) current;
                if (index == end) {
                    return new String(chars);
                }
                previous = current;
                delta = table[position];
                emit = 0;
                continue;
            }
            current = previous + -delta + 2520;
            emit = 1;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
