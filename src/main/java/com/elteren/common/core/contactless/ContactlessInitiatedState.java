package com.elteren.common.core.contactless;

import app.whitebox.ByteUtils;

import com.elteren.common.core.SDKManager;
import com.elteren.common.core.SDKServices;
import com.elteren.common.core.payment.CryptoSession;
import com.elteren.common.core.payment.KeySet;
import com.elteren.common.core.mcbpcards.McbpResult;
import com.elteren.common.core.mcbpcards.McbpStatus;
import com.elteren.common.core.mcbpcards.profile.AlternateContactlessPaymentData;
import com.elteren.common.core.mcbpcards.profile.ContactlessPaymentData;
import com.elteren.common.core.mcbpcards.profile.DC_CP_MPP;
import com.elteren.common.crypto.Crypto;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds one mutable field, currentCvrBuffer, which handleGenerateAc rebuilds on each call before
 * any outcome or response method reads it; the private outcome and response builders are reached
 * only from that handler, so they rely on that order within a single command.
 */
public class ContactlessInitiatedState extends ContactlessState {

    /**
     * Command bytes that are not command data: getLength() minus 6 must equal the length byte at
     * offset 4, so a length byte of 0x21 (33) requires a 39-byte command.
     */
    static final int HEADER_LENGTH = 6;
    /**
     * Outcome buffers stored with setOutcome are always this long; byte 1 carries the outcome
     * flags.
     */
    static final int OUTCOME_LENGTH = 3;
    /**
     * Two-byte values that validateAmounts compares with the code read from the start of the
     * validation data when the transaction amount is reported as zero by the helper; any match
     * ends the payment with status UNSUPPORTED_TRANSIT and an all-new outcome buffer.
     */
    static final short TRANSIT_CODE_1 = 16657;
    static final short TRANSIT_CODE_2 = 16689;
    static final short TRANSIT_CODE_3 = 18308;
    static final short TRANSIT_CODE_4 = 29987;
    /**
     * Last byte of the block passed to encryptBlock in buildCdaSignedData.
     */
    private static final byte SIGNATURE_TRAILER = -68;
    /**
     * First byte of the block passed to encryptBlock in buildCdaSignedData; with the trailer it
     * frames the truncated data and its signature.
     */
    private static final byte SIGNATURE_HEADER = 106;
    /**
     * Fill byte for the pad block of keyLength - 63 bytes appended to the signed dynamic data.
     */
    private static final byte SIGNATURE_PAD = -69;
    /**
     * P2 of a GENERATE AC command must equal this, otherwise the handler answers 0x6A86.
     */
    private static final int P2_GENERATE_AC = 0;
    /**
     * Number of leading CDOL bytes copied into the MAC input in buildGenAcResponse; the CDOL data
     * must be at least this long or copyOfRange cannot supply them.
     */
    private static final int CDA_DATA_LENGTH = 29;
    /**
     * 0x2F: any of these P1 bits set rejects the command with 0x6A86, e.g. P1 0x80 passes while
     * 0x81 or 0x08 fails.
     */
    private static final int P1_RFU_MASK = 47;
    /**
     * 0xC0 selects the two top P1 bits; with AC_TYPE_RFU it rejects P1 values that have both bits
     * set, such as 0xC0.
     */
    private static final int AC_TYPE_MASK = 192;
    /**
     * Low two bits tested in CVR mask byte 5 and decline mask byte 2; either one set makes
     * handleGenerateAc run StatusFlagUpdater with the additional check table.
     */
    private static final int CHECK_TABLE_MASK = 3;
    private static final int AC_TYPE_RFU = 192;
    /**
     * 0x3F keeps the code part of the first CVM result byte; its complement 0xC0 is what
     * handleGenerateAc tests to detect a P1 with both top bits clear.
     */
    private static final int CVM_CODE_MASK = 63;
    /**
     * Together with CVM_ENCIPHERED_PIN, the masked codes counted as a PIN check when the result
     * byte equals CVM_RESULT_SUCCESSFUL.
     */
    private static final int CVM_PLAINTEXT_PIN = 1;
    private static final int CVM_ENCIPHERED_PIN = 4;
    private static final int CVM_RESULT_SUCCESSFUL = 2;
    /**
     * Set in CVR byte 3 after a successful PIN result on the first-tap path.
     */
    private static final int CVR_OFFLINE_PIN_BIT = 1;
    /**
     * Set in CVR byte 5 on both first-tap branches, whether the PIN succeeded or CVM is merely
     * required.
     */
    private static final int CVR_CVM_BIT = 8;
    /**
     * Written into outcome byte 1 when handleGenerateAc stops on a first tap.
     */
    private static final int OUTCOME_FIRST_TAP_BIT = 1;
    /**
     * Exclusive end of the CVR slice taken from issuer application data: copyOfRange(2, 8) yields
     * six bytes.
     */
    private static final int CVR_END_OFFSET = 8;
    /**
     * Size of the buffers created for the session MAC under the master key and the MAC under the
     * MAC key.
     */
    private static final int SESSION_MAC_LENGTH = 8;
    /**
     * ORed into CVR byte 1 by both outcome methods; it is the same bit that buildGenAcResponse
     * reads as CDA_REQUESTED_BIT, so setting it here leads to signed data unless the CVR mask
     * clears it.
     */
    private static final int CVR_ISSUER_UPDATE_BIT = 64;
    /**
     * ORed into CVR byte 0 by applyCvmOutcomeFlags; e.g. a byte of 0x05 becomes 0x85.
     */
    private static final int END_OF_TRANSACTION = 128;
    /**
     * applyOutcomeFlags tests it as a bit of the CID, while applyCvmOutcomeFlags compares the
     * whole CID with it.
     */
    private static final int CID_ISSUER_UPDATE_BIT = 16;
    /**
     * Checked in masked CVR byte 1; when set, buildGenAcResponse replaces the session MAC with the
     * block from buildCdaSignedData and passes true as the response flag.
     */
    private static final int CDA_REQUESTED_BIT = 64;
    /**
     * First of the two issuer-data bytes (8 and 9) that receive CVM data in buildGenAcResponse.
     */
    private static final int IAD_CVM_OFFSET = 8;
    /**
     * COMPUTE CRYPTOGRAPHIC CHECKSUM requires P1 0x8E and P2 0x80 exactly; both are compared after
     * a byte cast.
     */
    private static final int P1_COMPUTE_CC = 142;
    private static final int P2_COMPUTE_CC = 128;
    /**
     * The only two data-length bytes handleComputeCc accepts; any other value, including 0, gives
     * 0x6700.
     */
    private static final int UDOL_LENGTH_LONG = 22;
    private static final int UDOL_LENGTH_SHORT = 16;
    /**
     * Outcome byte 1 flag set at the start of handleComputeCc when CVM was entered.
     */
    private static final int OUTCOME_CVM_ENTERED_BIT = 16;
    /**
     * Bit of the mag stripe parser's CVM byte that, on a tap without entered CVM, selects the
     * first-tap outcome.
     */
    private static final int MAGSTRIPE_CVM_BIT = 2;
    private static final int MAGSTRIPE_FIRST_TAP_BIT = 1;
    private static final int MAGSTRIPE_END_OF_TRANSACTION = 128;
    /**
     * ORed into outcome byte 1 by buildMagstripeResponse when the CVM byte has bit 0x01 set.
     */
    private static final int MAGSTRIPE_CVM_REQUIRED_BIT = 16;
    /**
     * Bit 0x01 of the mag stripe CVM byte: finishMagstripeResponse answers 0x6982 when it is
     * clear, and buildMagstripeResponse appends the outcome only when it is set.
     */
    private static final int CDCVM_SUPPORTED_BIT = 1;
    /**
     * With the next two constants, the first three bytes of the signed dynamic data block built in
     * buildCdaSignedData, in this order.
     */
    private static final byte SIGNED_DATA_FORMAT = 5;
    private static final byte HASH_ALGORITHM_INDICATOR = 1;
    private static final byte DYNAMIC_DATA_LENGTH = 38;

    /**
     * Shared codec used to build status-word responses, blank buffers of a given length and TLV
     * tag headers throughout this class.
     */
    private final ApduCodec cardDataFactory = ApduCodec.getInstance();

    /**
     * Shared service for the MACs in both response builders and the signing and block encryption
     * in buildCdaSignedData.
     */
    private final Crypto cryptoService = Crypto.getInstance();

    /**
     * CVR being built for the current GENERATE AC; it is replaced in handleGenerateAc and again by
     * the mask AND in buildGenAcResponse, and read by the outcome methods in between.
     */
    private ApduCommand currentCvrBuffer;

    /**
     * Step values read by decodeString; entries from the start position onward each change one
     * character code, so editing any entry alters every name whose range covers it.
     */
    private static final short[] ENCODED_TABLE = { 105, -11, 42, -77, 2505, 2519, 2580, 2454, 2529, 2510, 2516, 2512,
            2527, 2503, 2534, 2515, 2505, 2519, 2508, 2530, 2504, 2538, 2568, 2454, 2515, 2530, 2510, 2514, 2524, 2523,
            2515, 2502, 2524, 2576, 2460, 2574, 2462, 2572, 2462, 2572, 2490, 2488, 2505, 2519, 2580, 2454, 2529, 2510,
            2516, 2512, 2527, 2503, 2534, 2515, 2505, 2519, 2508, 2530, 2504, 2538, 2568, 2454, 2515, 2530, 2510, 2514,
            2524, 2523, 2515, 2502, 2524, 2576, 2460, 2574, 2462, 2572, 2462, 2572, -2586, 2505, 2519, 2580, 2454, 2529,
            2510, 2516, 2512, 2527, 2503, 2534, 2515, 2505, 2519, 2508, 2530, 2504, 2538, 2568, 2454, 2515, 2530, 2510,
            2514, 2524, 2523, 2515, 2502, 2524, 2576, 2460, 2574, 2462, 2572, 2462, 2572, 1864, 2505, 2519, 2580, 2454,
            2529, 2510, 2516, 2512, 2527, 2503, 2534, 2515, 2505, 2519, 2508, 2530, 2504, 2538, 2568, 2454, 2515, 2530,
            2510, 2514, 2524, 2523, 2515, 2502, 2524, 2576, 2460, 2574, 2462, 2572, 2462, 2572, 1848, 2505, 2519, 2580,
            2454, 2529, 2510, 2516, 2512, 2527, 2503, 2534, 2515, 2505, 2519, 2508, 2530, 2504, 2538, 2568, 2454, 2515,
            2530, 2510, 2514, 2524, 2523, 2515, 2502, 2524, 2576, 2460, 2574, 1845, 2505, 2519, 2580, 2454, 2529, 2510,
            2516, 2512, 2527, 2503, 2534, 2515, 2505, 2519, 2508, 2530, 2504, 2538, 2568, 2454, 2515, 2530, 2510, 2514,
            2524, 2523, 2515, 2502, 2524, 2576, 2465, 2494, 2522, 2532, 2503, 2586, 1848, 2505, 2519, 2580, 2454, 2529,
            2510, 2516, 2512, 2527, 2503, 2534, 2515, 2505, 2519, 2508, 2530, 2504, 2538, 2568, 2454, 2515, 2530, 2510,
            2514, 2524, 2523, 2515, 2502, 2524, 2576, 2460, 2574, -2586 };

    /**
     * Every class name passed to ReflectionLoader is built from this value, e.g.
     * decodeSeed | 0x35 = 181 and decodeSeed | 0x5b = 219. Changing it changes every name.
     */
    private static int decodeSeed = 128;

    /**
     * @param context payment context
     */
    public ContactlessInitiatedState(PaymentContext context) {
        // Keeps the payment context in the inherited state; sessionContext used throughout comes
        // from there.
        super(context);
    }

    @Override
    protected ApduCommand handleReadRecord(ApduCommand data) {
        // No checks of this state apply to record reads; the inherited reader builds the whole
        // answer.
        return readRecordValue(data);
    }

    @Override
    protected ApduCommand handleGpo(ApduCommand payload) {
        // A processing-options command after initiation is refused with status 0x6985 and changes
        // no session data.
        return cardDataFactory.createFromCode(0x6985);
    }

    /**
     * Computes new ac based on the data
     * 
     * @param command command from terminal.
     * @return GenAc Response
     */
    @Override
    protected ApduCommand handleGenerateAc(ApduCommand command) {
        try {
            // P1 at offset 2 and P2 at offset 3; the length byte at offset 4 is masked with 0xFF
            // so lengths above 127 stay positive, e.g. 0xA0 gives 160 rather than -96.
            byte reference = command.getByte(2);
            byte kuInfo = command.getByte(3);
            // checking valid TLV or not
            int dataLength = command.getByte(4) & 0xFF;
            ByteUtils.logMessage("processGenAC", "processGenAC --> 1");
            // The profile fetched here serves every later check; hasCompleteData and the
            // issuer-data reads use it directly, not the alternate copy built below.
            DC_CP_MPP dc_CP_MPP = sessionContext.getProfile();
            ByteUtils.logMessage("processGenAC", "processGenAC --> 2" + dc_CP_MPP);

            ContactlessPaymentData contactlessPaymentData;
            // When session data is active, a new ContactlessPaymentData is filled from the
            // alternate data with AID, FCI, GPO response, CVR mask and decline mask; only those
            // five fields are copied onto it.
            if(sessionContext.getData().isActive()) {
                AlternateContactlessPaymentData alternateContactlessPaymentData=dc_CP_MPP.getContactlessPaymentData().getAlternateContactlessPaymentData();
                ByteUtils.logMessage("processGenAC", "processGenAC --> 3" + alternateContactlessPaymentData);
                contactlessPaymentData=new ContactlessPaymentData();
                ByteUtils.logMessage("processGenAC", "processGenAC --> 4" + contactlessPaymentData);
                contactlessPaymentData.setAID(alternateContactlessPaymentData.getAID());
                contactlessPaymentData.setPaymentFCI(alternateContactlessPaymentData.getPaymentFCI());
                contactlessPaymentData.setGPO_Response(alternateContactlessPaymentData.getGPO_Response());
                contactlessPaymentData.setCVR_MaskAnd(alternateContactlessPaymentData.getCVR_MaskAnd());
                contactlessPaymentData.setCIAC_Decline(alternateContactlessPaymentData.getCIAC_Decline());
            }else{
                // Inactive sessions use the profile's own contactless data object as is.
                contactlessPaymentData= dc_CP_MPP.getContactlessPaymentData();
                ByteUtils.logMessage("processGenAC", "processGenAC --> 5" + contactlessPaymentData);
            }

            // the profile must hold the data needed for the cryptogram
            if (!hasCompleteData(dc_CP_MPP)) {
                // Missing profile data ends the payment and reports the command to the transaction
                // handler before returning 0x6985; the two length failures below end the payment
                // without that report.
                cancelPayment();
                sessionContext.getData().getTransaction().handleGenerateAc(sessionContext.getData().getApduHandler());
                ByteUtils.logMessage("processGenAC", "processGenAC --> 6");
                return cardDataFactory.createFromCode(0x6985);
            } else if ((reference & P1_RFU_MASK) != 0
                    || kuInfo != P2_GENERATE_AC
                    || (reference & AC_TYPE_MASK) == AC_TYPE_RFU) {
                // e.g. P1 0x80 or 0x40 with P2 0x00 passes; P1 0xC0, P1 0x01 or any non-zero P2
                // reaches this 0x6A86 branch.
                cancelPayment();
                sessionContext.getData().getTransaction().handleGenerateAc(sessionContext.getData().getApduHandler());
                return cardDataFactory.createFromCode(0x6A86);
                // checking valid TLV or not
            } else if (dataLength == 0
                    || command.getLength() - HEADER_LENGTH != dataLength) {
                // The length byte must be non-zero and match the bytes after the header; a 39-byte
                // command with length byte 0x20 fails here with 0x6700.
                cancelPayment();
                return cardDataFactory.createFromCode(0x6700);

                // check cdol1 length is match with incoming data APDU length.
            } else if (contactlessPaymentData.getCDOL1_RelatedDataLength() != command.getLength()
                    - HEADER_LENGTH) {
                // The data must also be exactly as long as the CDOL1 related data length of the
                // selected data, so a consistent but differently sized command still gets 0x6700.
                cancelPayment();
                return cardDataFactory.createFromCode(0x6700);
            } else {

                Object parsedCommand;
                try {
                    // The whole command is passed to the constructor of the class named by
                    // decodeString(181, 1, 0); every accessor call below reloads that class by
                    // name and invokes its methods on this one instance.
                    Object[] args = {command};
                    short index = (short) (decodeSeed | 0x35);
                    byte lengthOffset = (byte) (index & 3);
                    parsedCommand = ReflectionLoader.loadClass(decodeString(index, lengthOffset, (byte) (lengthOffset - 1)))
                            .getDeclaredConstructor(ApduCommand.class).newInstance(args);
                } catch (Throwable e) {
                    // Reflection wraps exceptions from the called constructor or method in
                    // InvocationTargetException; rethrowing getCause hands the original exception
                    // to the outer catch, which passes it on through sneakyThrow. Each reflective
                    // call in this class follows this pattern.
                    throw e.getCause();
                }
                ByteUtils.logMessage("processGenAC", "processGenAC --> 7");
                byte type;
                try {
                    short index = (short) (decodeSeed | 0x35);
                    byte lengthOffset = (byte) (index & 3);
                    // A Byte read from the parsed command goes to isValidCardType; a true result
                    // ends the payment with 0x6985 before any session data is written.
                    type = (Byte) ReflectionLoader.loadClass(decodeString(index, lengthOffset, (byte) (lengthOffset - 1)))
                            .getMethod("\u02bb\u0971").invoke(parsedCommand);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (isValidCardType(type)) {
                    cancelPayment();
                    return cardDataFactory.createFromCode(0x6985);
                }
                // Counter, issuer data, CID, TVR and IAD from the parsed command, plus the card
                // nonce, are stored on the result object first; initContextFromCard then installs
                // the KeySet whose state the outcome methods set, so it must run before any of
                // them.
                copyTransactionData(parsedCommand, sessionContext.getCard(), sessionContext.getData().getApduHandler());
                ByteUtils.logMessage("processGenAC", "processGenAC --> 8");

                // Create context
                initContextFromCard();

                // Initialize CVR
                if (dc_CP_MPP.getContactlessPaymentData().getIssuerApplicationData() != null) {
                    // Issuer data bytes 2 to 7 form the starting CVR; each is ANDed with the byte
                    // at the same index of DEFAULT_BYTES_A, which must hold at least six bytes.
                    ApduCommand cvrBytes = dc_CP_MPP.getContactlessPaymentData().getIssuerApplicationData().clone();
                    ApduCommand cvrApduCommand = cvrBytes.copyOfRange(2, CVR_END_OFFSET);
                    byte[] cvr16 = cvrApduCommand.getBytes();
                    byte[] cvr16b = ProtocolConstants.DEFAULT_BYTES_A;
                    cvr16 = bitwiseAnd(cvr16, cvr16b);
                    try {
                        Object[] args = {cvr16};
                        short index = (short) 37;
                        byte lengthOffset = (byte) (index & 3);
                        // The six masked bytes are wrapped through the byte[] constructor of the
                        // class named by decodeString(37, 1, 0); the result becomes
                        // currentCvrBuffer, which later steps change in place.
                        currentCvrBuffer = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                                (byte) (lengthOffset - 1))).getDeclaredConstructor(byte[].class).newInstance(args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                } else {
                    // Without issuer data the CVR is DEFAULT_BYTES_B as given, with no mask
                    // applied.
                    byte[] defaultCvr = ProtocolConstants.DEFAULT_BYTES_B;
                    try {
                        Object[] args = {defaultCvr};
                        short index = (short) 37;
                        byte lengthOffset = (byte) (index & 3);
                        currentCvrBuffer = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                                (byte) (lengthOffset - 1))).getDeclaredConstructor(byte[].class).newInstance(args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                }
                ByteUtils.logMessage("processGenAC", "processGenAC --> 9");

                // Byte 3 is read once here, so the country bit below is ORed into this saved
                // value; e.g. 0x00 becomes 0x02 on a country match and 0x04 otherwise.
                byte authIndicator = currentCvrBuffer.getByte(3);
                ByteUtils.logMessage("processGenAC", "processGenAC --> 10" + dc_CP_MPP.getCardRiskManagementData());
                ByteUtils.logMessage("processGenAC", "processGenAC --> 10" + dc_CP_MPP.getCardRiskManagementData().getCRM_CountryCode());
                ByteUtils.logMessage("processGenAC", "processGenAC --> 10" + dc_CP_MPP.getCardRiskManagementData());
                ApduCommand terminalCountryCode;
                try {
                    short index = (short) (decodeSeed | 0x35);
                    byte lengthOffset = (byte) (index & 3);
                    // The value read here is only logged; the comparison below reads the same
                    // accessor again.
                    terminalCountryCode = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                            (byte) (lengthOffset - 1))).getMethod("\u037a").invoke(parsedCommand);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                ByteUtils.logMessage("CLInitiatedState", "Terminal Country Code:" + terminalCountryCode.getHexString());
                ByteUtils.logMessage("CLInitiatedState", "CMR Country Code:" + dc_CP_MPP.getCardRiskManagementData().getCRM_CountryCode().getHexString());
                ByteUtils.logMessage("processGenAC", "processGenAC --> 11");

                // isEqual compares the profile's CRM country code with the value from the parsed
                // command; any difference, including length, takes the 0x04 branch.
                ApduCommand crmCountryCode = dc_CP_MPP.getCardRiskManagementData().getCRM_CountryCode();
                ApduCommand countryCode;
                try {
                    short index = (short) (decodeSeed | 0x35);
                    byte lengthOffset = (byte) (index & 3);
                    countryCode = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                            (byte) (lengthOffset - 1))).getMethod("\u037a").invoke(parsedCommand);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (crmCountryCode.isEqual(countryCode)) {
                    // domestic transaction
                    currentCvrBuffer.setByte(3, (byte) (authIndicator | 2));
                } else {
                    // international transaction
                    currentCvrBuffer.setByte(3, (byte) (authIndicator | 4));
                }
                ByteUtils.logMessage("processGenAC", "processGenAC --> 12");

                // The additional check table is applied only if bits 0x03 are set in CVR mask byte
                // 5 or decline mask byte 2, so those masks need at least six and three bytes
                // respectively.
                if ((contactlessPaymentData.getCVR_MaskAnd().getByte(5) & CHECK_TABLE_MASK) != 0
                        || (contactlessPaymentData.getCIAC_Decline().getByte(2) & CHECK_TABLE_MASK) != 0) {
                    ApduCommand ac;
                    try {
                        short index = (short) (decodeSeed | 0x35);
                        byte lengthOffset = (byte) (index & 3);
                        ac = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                                (byte) (lengthOffset - 1))).getMethod("\u0971\u02cb").invoke(parsedCommand);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    // StatusFlagUpdater gets the parsed command's CDOL data, the profile's
                    // additional check table and the live CVR buffer.
                    StatusFlagUpdater.updateStatusFlags(ac,
                            dc_CP_MPP.getCardRiskManagementData().getAdditionalCheckTable(), currentCvrBuffer);
                }
                ByteUtils.logMessage("processGenAC", "processGenAC --> 13");
                // With isCvmEntered, 0x05 is ORed into CVR byte 0. Otherwise 0x20 is ORed into
                // byte 3.
                byte authReady = currentCvrBuffer.getByte(0);
                // The first-tap tests further down also depend on isCvmEntered, so a session with
                // entered CVM never reaches them.
                if (sessionContext.getData().isCvmEntered()) {
                    currentCvrBuffer.setByte(0, (byte) (authReady | 5));
                } else {
                    currentCvrBuffer.setByte(3, (byte) (currentCvrBuffer.getByte(3) | 0x20));
                }

                // Check transaction amounts
                try {
                    // Amount checks use the session data and a value from the parsed command; on
                    // ContactlessPaymentException validateAmounts has already set the status and
                    // outcome, and only the decline-style response remains to be built.
                    CardSession profileContext = sessionContext.getData();
                    ApduCommand validationData;
                    try {
                        short index = (short) (decodeSeed | 0x35);
                        byte lengthOffset = (byte) (index & 3);
                        validationData = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                                (byte) (lengthOffset - 1))).getMethod("\u02bc\u0971").invoke(parsedCommand);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    validateAmounts(profileContext, validationData);
                } catch (ContactlessPaymentException e) {
                    ByteUtils.logMessage("CLInitiatedState", "Exception aac");
                    return applyCvmOutcomeFlags(parsedCommand);
                } finally {
                    // The finally clears the stored previous amount, currency and exact flag on
                    // every exit, so only values stored later, at the CVM-required branch, carry
                    // over to the next tap.
                    clearBlAmount();
                }
                ByteUtils.logMessage("processGenAC", "processGenAC --> 14");

                // AAC requested
                if ((byte) (reference & ~CVM_CODE_MASK) == 0) {
                    // Apply Outcome Flags and Return
                    ByteUtils.logMessage("CLInitiatedState", "GenerateACApdu.P1_AAC");
                    // Reached when P1 has both top bits clear, e.g. P1 0x00 or 0x10 (0x20 was
                    // already rejected by the 0x2F check); the outcome is reset to three new bytes
                    // and the decline-style flags applied.
                    sessionContext.getData().getApduHandler().setStatus(McbpStatus.MCHIP_COMPLETED);
                    sessionContext.getData().setOutcome(cardDataFactory.createOfLength(OUTCOME_LENGTH));
                    return applyCvmOutcomeFlags(parsedCommand);
                }
                ByteUtils.logMessage("processGenAC", "processGenAC --> 15");

                // GEN AC shall check does The CVR have the same ac_outcome
                // as "CIAC - Decline"?
                ByteUtils.logMessage("CLInitiatedState", "cvr:" + currentCvrBuffer.getHexString());
                ByteUtils.logMessage("CLInitiatedState", "ciac decline:" + contactlessPaymentData.getCIAC_Decline().getHexString());
                // CVR bytes 3 and 4 are ANDed with the decline mask and passed to the static
                // single-argument method of the class named by decodeString(0, 5, 0); a false
                // result ends with status MCHIP_COMPLETED and the decline-style response.
                ApduCommand value = currentCvrBuffer.copyOfRange(3, 5)
                        .bitWiseAnd(contactlessPaymentData.getCIAC_Decline());
                boolean isZero;
                try {
                    Object[] args = {value};
                    short index = (short) 0;
                    byte lengthOffset = (byte) (index + 5);
                    isZero = (Boolean) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                            (byte) (lengthOffset - 5))).getMethod("\u0971", ApduCommand.class).invoke(null, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (!isZero) {
                    ByteUtils.logMessage("CLInitiatedState", "cvr.copyOfRange(3, 5).bitWiseAnd(clData.getCIAC_Decline()");
                    sessionContext.getData().getApduHandler().setStatus(McbpStatus.MCHIP_COMPLETED);
                    sessionContext.getData().setOutcome(cardDataFactory.createOfLength(OUTCOME_LENGTH));
                    return applyCvmOutcomeFlags(parsedCommand);
                }
                ByteUtils.logMessage("processGenAC", "processGenAC --> 16");

                // Check first tap
                if (!sessionContext.getData().isCvmEntered()) {
                    // The first-tap checks run only when isCvmEntered is false. cvmResult must
                    // hold at least three bytes. A code (byte 0, low six bits) of 1 or 4 with
                    // result byte 2 equal to 2 counts as a successful PIN.
                    ApduCommand cvmResult;
                    try {
                        short index = (short) (decodeSeed | 0x35);
                        byte lengthOffset = (byte) (index & 3);
                        cvmResult = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                                (byte) (lengthOffset - 1))).getMethod("\u02bd\u0971").invoke(parsedCommand);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    // e.g. a first CVM byte of 0x41 masks to 0x01; with byte 2 equal to 0x02 the
                    // PIN counts as successful, setting CVR byte 3 bit 0x01 and byte 5 bit 0x08.
                    byte first = (byte) (cvmResult.getByte(0) & CVM_CODE_MASK);
                    boolean cvmOk = (first == CVM_PLAINTEXT_PIN || first == CVM_ENCIPHERED_PIN)
                            && cvmResult.getByte(2) == CVM_RESULT_SUCCESSFUL;
                    if (cvmOk) {
                        byte temp = currentCvrBuffer.getByte(3);
                        currentCvrBuffer.setByte(3, (byte) (temp | CVR_OFFLINE_PIN_BIT));
                        temp = currentCvrBuffer.getByte(5);
                        currentCvrBuffer.setByte(5, (byte) (temp | CVR_CVM_BIT));

                        // The first-tap outcome has byte 1 = 0x01 with the other two bytes as
                        // createOfLength left them.
                        sessionContext.getData().getApduHandler().setStatus(McbpStatus.MCHIP_FIRST_TAP);
                        ApduCommand outcome = cardDataFactory.createOfLength(OUTCOME_LENGTH);
                        outcome.setByte(1, (byte) OUTCOME_FIRST_TAP_BIT);
                        sessionContext.getData().setOutcome(outcome);
                        ByteUtils.logMessage("CLInitiatedState", "cvmOk");
                        return applyCvmOutcomeFlags(parsedCommand);
                    } else if (sessionContext.getData().isCvmRequired()) {
                        byte temp = currentCvrBuffer.getByte(5);
                        currentCvrBuffer.setByte(5, (byte) (temp | CVR_CVM_BIT));

                        sessionContext.getData().getApduHandler().setStatus(McbpStatus.MCHIP_FIRST_TAP);
                        ApduCommand outcome = cardDataFactory.createOfLength(OUTCOME_LENGTH);
                        outcome.setByte(1, (byte) OUTCOME_FIRST_TAP_BIT);
                        sessionContext.getData().setOutcome(outcome);
                        ByteUtils.logMessage("CLInitiatedState", "isCVMRequired");
                        SDKServices sdkService = SDKManager.getSdkService();
                        ApduCommand amount;
                        try {
                            short index = (short) (decodeSeed | 0x35);
                            byte lengthOffset = (byte) (index & 3);
                            amount = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                                    (byte) (lengthOffset - 1))).getMethod("\u02cf\u0971").invoke(parsedCommand);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        // These stores happen after the finally around validateAmounts has run, so
                        // they outlive this call.
                        sdkService.setBlAmount(amount);
                        SDKServices currencyService = SDKManager.getSdkService();
                        ApduCommand currency;
                        try {
                            short index = (short) (decodeSeed | 0x35);
                            byte lengthOffset = (byte) (index & 3);
                            currency = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                                    (byte) (lengthOffset - 1))).getMethod("\u1fbe").invoke(parsedCommand);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        currencyService.setBlCurrency(currency);
                        SDKManager.getSdkService().setBlExactAmount(true);
                        ByteUtils.logMessage("CLInitiatedState", "Previous amt set " + SDKManager.getSdkService().getBlAmount().getHexString());
                        ByteUtils.logMessage("CLInitiatedState", "Previous currency set " + SDKManager.getSdkService().getBlCurrency().getHexString());
                        ByteUtils.logMessage("CLInitiatedState", "Previous exact amt set " + SDKManager.getSdkService().isBlExactAmount());
                        return applyCvmOutcomeFlags(parsedCommand);
                    }
                }
                ByteUtils.logMessage("processGenAC", "processGenAC --> 17");

                // If neither first-tap branch returned, the transaction is complete: online
                // sessions take applyOutcomeFlags, offline ones reset the outcome to three new
                // bytes and take the decline-style applyCvmOutcomeFlags.
                sessionContext.getData().getApduHandler().setStatus(McbpStatus.MCHIP_COMPLETED);
                if (sessionContext.getData().isOnline()) {
                    // Apply Outcome Flags and Return
                    ByteUtils.logMessage("processGenAC", "processGenAC --> 18");
                    return applyOutcomeFlags(parsedCommand);
                } else {
                    sessionContext.getData().setOutcome(cardDataFactory.createOfLength(OUTCOME_LENGTH));
                    ByteUtils.logMessage("CLInitiatedState", "isOnlineAllowed");
                    return applyCvmOutcomeFlags(parsedCommand);
                }
            }
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword only satisfies Java's return rules, and
            // the original throwable reaches the caller unwrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * Online outcome: sets CVR byte 0 bits 0xA0, parent state and status byte to 0x80, and CVR
     * byte 1 bit 0x40 when the CID has bit 0x10, then builds the response; e.g. a CID of 0x90 sets
     * that bit and 0x80 does not.
     */
    private ApduCommand applyOutcomeFlags(Object parsedCommand) {
        try {
            byte cid;
            try {
                short index = (short) (decodeSeed | 0x35);
                byte lengthOffset = (byte) (index & 3);
                cid = (Byte) ReflectionLoader.loadClass(decodeString(index, lengthOffset, (byte) (lengthOffset - 1)))
                        .getMethod("\u02ca").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            // e.g. byte 0 of 0x05 becomes 0xA5.
            byte cryptoType = (byte) (currentCvrBuffer.getByte(0) | 0xA0);
            currentCvrBuffer.setByte(0, cryptoType);
            ByteUtils.logMessage("processGenAC", "processGenAC --> 19");
            // End Of Transaction
            sessionContext.getData().getParent().setState((byte) 0x80);
            sessionContext.getData().getApduHandler().setStatusByte((byte) 0x80);
            ByteUtils.logMessage("processGenAC", "processGenAC --> 20");
            if ((cid & CID_ISSUER_UPDATE_BIT) == CID_ISSUER_UPDATE_BIT) {
                byte tempCid = currentCvrBuffer.getByte(1);
                currentCvrBuffer.setByte(1, (byte) (tempCid | CVR_ISSUER_UPDATE_BIT));
                ByteUtils.logMessage("processGenAC", "processGenAC --> 506");

            }
            ByteUtils.logMessage("processGenAC", "processGenAC --> 21");
            return buildGenAcResponse(parsedCommand);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds the GENERATE AC response: masks the CVR, MACs CDOL data, AIP, nonce and CVR under the
     * master key and MAC key, patches CVR, CVM data and MAC into a copy of the issuer data,
     * optionally builds signed data, then serialises a response object.
     */
    private ApduCommand buildGenAcResponse(Object parsedCommand) {
        try {
            ByteUtils.logMessage("processGenAC", "processGenAC --> 22");
            ContactlessPaymentData contactlessPaymentData;
            // The data is reselected as in handleGenerateAc; here only its CVR mask is used.
            if(sessionContext.getData().isActive()) {
                AlternateContactlessPaymentData alternateContactlessPaymentData=sessionContext.getProfile().getContactlessPaymentData().getAlternateContactlessPaymentData();
                contactlessPaymentData=new ContactlessPaymentData();
                contactlessPaymentData.setAID(alternateContactlessPaymentData.getAID());
                contactlessPaymentData.setPaymentFCI(alternateContactlessPaymentData.getPaymentFCI());
                contactlessPaymentData.setGPO_Response(alternateContactlessPaymentData.getGPO_Response());
                contactlessPaymentData.setCVR_MaskAnd(alternateContactlessPaymentData.getCVR_MaskAnd());
                contactlessPaymentData.setCIAC_Decline(alternateContactlessPaymentData.getCIAC_Decline());
            }else{
                contactlessPaymentData= sessionContext.getProfile().getContactlessPaymentData();
            }
            ByteUtils.logMessage("processGenAC", "processGenAC --> 23");
            // The mask is applied after all flags are set, so a flag it clears never reaches the
            // MAC or issuer data; e.g. CVR byte 1 of 0x40 with mask byte 0x00 also drops the
            // signed-data request checked below.
            currentCvrBuffer = currentCvrBuffer.bitWiseAnd(contactlessPaymentData.getCVR_MaskAnd());

            // data covered by the application cryptogram
            ApduCommand cdolData;
            try {
                short index = (short) (decodeSeed | 0x35);
                byte lengthOffset = (byte) (index & 3);
                // The same accessor supplies the data for StatusFlagUpdater, the signed data and
                // the IAD bytes below.
                cdolData = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u0971\u02cb").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            // MAC input: CDOL bytes 0..28, then the AIP, the card nonce and the six-byte
            // CVR. The CDOL data must be at least 29 bytes.
            ApduCommand data = cardDataFactory.copyOf(cdolData.copyOfRange(0, CDA_DATA_LENGTH));
            // cvrNew is the copy used both in the MAC input and, byte for byte, in issuer data
            // bytes 2 to 7.
            ApduCommand cvrNew = currentCvrBuffer.clone();
            data.append(sessionContext.getData().getAip());
            data.append(sessionContext.getCard().getNonce());
            data.append(cvrNew);
            ByteUtils.logMessage("processGenAC", "processGenAC --> 24");
            try {
                data.getBytes();
                // The master key bytes are read only for their length; with a zero-length key no
                // MAC is computed, smd_KeyHashA keeps what its eight-byte constructor gave it, and
                // neither the parent session key nor the dynamic data is set.
                byte[] skUmd = sessionContext.getCard().getMasterKey().getBytes();
                ByteUtils.logMessage("CLInitializedState", "SK_UMD: <hidden>");
                ApduCommand smd_KeyHashA = null;
                int bytesLenth = skUmd.length;
                try {
                    Object[] args = {SESSION_MAC_LENGTH};
                    short index = (short) 37;
                    byte lengthOffset = (byte) (index & 3);
                    // Built through the int constructor of the class named by decodeString(37, 1,
                    // 0), the same class that wraps the CVR.
                    smd_KeyHashA = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                            (byte) (lengthOffset - 1))).getDeclaredConstructor(int.class).newInstance(args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                ByteUtils.logMessage("CLInitializedState", "SK_UMD Lungth: " + bytesLenth);

                if (bytesLenth != 0) {
                    // The master-key MAC becomes the parent session key and the result's dynamic
                    // data; it is also what the response object receives unless signed data
                    // replaces it.
                    smd_KeyHashA.setBytes(cryptoService.computeMac(data, sessionContext.getCard().getMasterKey()).getBytes());
                    sessionContext.getData().getParent().setSessionKey(smd_KeyHashA);
                    sessionContext.getData().getApduHandler().setDynamicData(smd_KeyHashA);
                }

                data.getBytes();
                sessionContext.getCard().getMacKey().getBytes();
                // A second MAC over the same input under the MAC key; its first five bytes go into
                // issuer data bytes 11 to 15.
                ApduCommand dataBlockMac = cryptoService.computeMac(data, sessionContext.getCard().getMacKey());
                ByteUtils.logMessage("CLInitializedState", "SK_MD: <hidden>");
                ApduCommand mdKeyHashA;
                try {
                    Object[] args = {SESSION_MAC_LENGTH};
                    short index = (short) 37;
                    byte lengthOffset = (byte) (index & 3);
                    mdKeyHashA = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                            (byte) (lengthOffset - 1))).getDeclaredConstructor(int.class).newInstance(args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                mdKeyHashA.setBytes(dataBlockMac.getBytes());

                // issuer application data with the current CVR
                ApduCommand ciam = sessionContext.getProfile().getContactlessPaymentData().getIssuerApplicationData().clone();
                for (int i = 0; i < 6; i++) {
                    ciam.setByte(i + 2, cvrNew.getByte(i));
                }
                // CDOL bytes 32 to 39 go to the single-argument static helper, so the CDOL data
                // must be at least 40 bytes; a true result takes IAD bytes 8 and 9 from another
                // accessor of the parsed command, otherwise from CDOL bytes 32 and 33.
                ApduCommand pad2Ni = cdolData.copyOfRange(32, 40);
                boolean isZero;
                try {
                    Object[] args = {pad2Ni};
                    short index = (short) 0;
                    byte lengthOffset = (byte) (index + 5);
                    isZero = (Boolean) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                            (byte) (lengthOffset - 5))).getMethod("\u0971", ApduCommand.class).invoke(null, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (isZero) {
                    for (int i = 0; i < 2; i++) {
                        int target;
                        ApduCommand cvmData;
                        try {
                            target = i + IAD_CVM_OFFSET;
                            short index = (short) (decodeSeed | 0x35);
                            byte lengthOffset = (byte) (index & 3);
                            cvmData = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                                    (byte) (lengthOffset - 1))).getMethod("\u02be").invoke(parsedCommand);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        // The accessor is invoked again on each of the two passes, and byte i of
                        // its result goes to IAD byte 8 + i.
                        ciam.setByte(target, cvmData.getByte(i));
                    }
                } else {
                    for (int i = 0; i < 2; i++) {
                        ciam.setByte(i + IAD_CVM_OFFSET, cdolData.copyOfRange(32, 34).getByte(i));
                    }
                }

                // first five bytes of the session MAC
                for (int i = 0; i < 5; i++) {
                    // e.g. MAC bytes 0 to 4 land in IAD bytes 11 to 15; copyOfRange(0, 5) is
                    // rebuilt on each pass.
                    ciam.setByte(i + 11, mdKeyHashA.copyOfRange(0, 5).getByte(i));
                }

                // flagGenAc is true only when masked CVR byte 1 keeps bit 0x40, which the outcome
                // methods set from the CID.
                boolean flagGenAc = false;
                if ((currentCvrBuffer.getByte(1) & CDA_REQUESTED_BIT) == CDA_REQUESTED_BIT
                        || (currentCvrBuffer.getByte(1) & CDA_REQUESTED_BIT) == CDA_REQUESTED_BIT) {
                    flagGenAc = true;
                    ByteUtils.logMessage("processGenAC", "processGenAC --> 621");
                    ByteUtils.logMessage("processGenAC", "processGenAC --> 621" + currentCvrBuffer.getByte(1));
                    // The signed block replaces smd_KeyHashA, so the response object receives it
                    // instead of the eight-byte MAC; the parent state is passed as cid and the
                    // card IV as the dynamic number.
                    smd_KeyHashA = buildCdaSignedData(parsedCommand, smd_KeyHashA, ciam,
                            sessionContext.getData().getParent().getState(), sessionContext.getCard().getIv());
                }

                ApduCommand outcome = sessionContext.getData().getOutcome();
                ApduCommand nonce = sessionContext.getCard().getNonce();
                byte state = sessionContext.getData().getParent().getState();
                Object objectBuilder;
                try {
                    // Arguments follow the six-parameter constructor order of the class named by
                    // decodeString(144, 1, 0): signed-data flag, MAC or signed block, nonce,
                    // state, issuer data, outcome.
                    Object[] args = {flagGenAc, smd_KeyHashA, nonce, state, ciam, outcome};
                    short index = (short) (decodeSeed | 0x10);
                    byte lengthOffset = (byte) 1;
                    objectBuilder = ReflectionLoader.loadClass(decodeString(index, lengthOffset, (byte) (lengthOffset - 1)))
                            .getDeclaredConstructor(boolean.class, ApduCommand.class, ApduCommand.class, byte.class,
                                    ApduCommand.class, ApduCommand.class).newInstance(args);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                // The response object is created before the transaction handler is notified and
                // the payment cancelled; only its final no-argument call, which returns the
                // response bytes, runs afterwards.
                sessionContext.getData().getTransaction().handleGenerateAc(sessionContext.getData().getApduHandler());
                cancelPayment();
                ByteUtils.logMessage("processGenAC", "processGenAC --> 25");
                try {
                    short index = (short) (decodeSeed | 0x10);
                    byte lengthOffset = (byte) 1;
                    return (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                            (byte) (lengthOffset - 1))).getMethod("\u02ce").invoke(objectBuilder);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            } catch (MMPPCryptoException e) {
                // A crypto failure in MAC, signing or encryption ends the payment with 0x6F00
                // instead of propagating.
                cancelPayment();
                return cardDataFactory.createFromCode(0x6F00);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decline and first-tap outcome: ORs 0x80 into CVR byte 0 and sets the parent state and status
     * byte to 0x00 before building the response. CVR byte 1 bit 0x40 is set only when the CID
     * equals 0x10 exactly and CVM was entered or is not required.
     */
    private ApduCommand applyCvmOutcomeFlags(Object parsedCommand) {
        try {
            // Apply the outcome flags
            byte cid;
            try {
                short index = (short) (decodeSeed | 0x35);
                byte lengthOffset = (byte) (index & 3);
                cid = (Byte) ReflectionLoader.loadClass(decodeString(index, lengthOffset, (byte) (lengthOffset - 1)))
                        .getMethod("\u02ca").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            // e.g. byte 0 of 0x05 becomes 0x85; state and status byte 0x00 then mark the
            // decline-style end, and the state later reaches the response as its state byte.
            byte tempData = (byte) (currentCvrBuffer.getByte(0) | END_OF_TRANSACTION);
            currentCvrBuffer.setByte(0, tempData);
            // End Of Transaction
            sessionContext.getData().getParent().setState((byte) 0x00);
            sessionContext.getData().getApduHandler().setStatusByte((byte) 0x00);
            // e.g. a CID of 0x90 passes the bit test in applyOutcomeFlags but not this equality,
            // so byte 1 stays unchanged here.
            if (cid == CID_ISSUER_UPDATE_BIT && (sessionContext.getData().isCvmEntered() || !sessionContext.getData().isCvmRequired())) {
                byte temp = currentCvrBuffer.getByte(1);
                currentCvrBuffer.setByte(1, (byte) (temp | CVR_ISSUER_UPDATE_BIT));
                ByteUtils.logMessage("processGenAC", "processGenAC --> 670");
                ByteUtils.logMessage("processGenAC", "isCVMEntered --> 670" + sessionContext.getData().isCvmEntered());
                ByteUtils.logMessage("processGenAC", "isCVrequired --> 670" + !sessionContext.getData().isCvmRequired());
            }
            return buildGenAcResponse(parsedCommand);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Signs a buffer of PDOL data, CDOL data and TLV-coded CID, nonce, issuer data and optional
     * outcome; packs that signature into a formatted block with padding and trailing data, signs
     * the block, and returns the encrypted frame of header, truncated block, second signature and
     * trailer.
     */
    private ApduCommand buildCdaSignedData(Object parsedCommand, ApduCommand smd_KeyHashA, ApduCommand ciam,
            byte cid, ApduCommand dynamicNumber) throws MMPPCryptoException {
        try {
            // data hashed into the signed dynamic data
            ApduCommand cda1;
            try {
                short index = (short) (decodeSeed | 0x35);
                byte lengthOffset = (byte) (index & 3);
                cda1 = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u0971\u02cb").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            // The PDOL data is copied so the appends below leave the session's stored value as it
            // was.
            ApduCommand cdS = ApduCodec.getInstance().copyOf(sessionContext.getData().getPdolData());
            cdS.append(cda1);
            cdS.append(cardDataFactory.createFromCode((short) 0x9F27));
            // 0x01 is the length of the one-byte cid after tag 0x9F27; 0x02 below is the fixed
            // length written before the nonce, matching the two-byte nonce this code creates when
            // no card is present.
            cdS.appendByte((byte) 0x01);
            cdS.appendByte(cid);
            cdS.append(cardDataFactory.createFromCode((short) 0x9F36));
            cdS.appendByte((byte) 0x02);
            cdS.append(sessionContext.getCard().getNonce());
            ApduCommand signMac = cardDataFactory.createFromCode((short) 0x9F10);
            ApduCommand iadObject;
            try {
                Object[] args = {signMac, ciam};
                byte lengthOffset = (byte) 5;
                // The static two-argument method of the class named by decodeString(70, 5, 0)
                // takes a tag and a value; its result is appended for tag 0x9F10 with the issuer
                // data, and below for tag 0xDF4B with the outcome.
                iadObject = (ApduCommand) ReflectionLoader.loadClass(decodeString((short) 70, lengthOffset,
                        (byte) (lengthOffset - 5))).getMethod("\u02ce", ApduCommand.class, ApduCommand.class)
                        .invoke(null, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
            cdS.append(iadObject);

            // The outcome element is included only when the session holds an outcome; a cloned
            // copy is encoded so the stored buffer is not passed on.
            if (sessionContext.getData().getOutcome() != null) {
                ApduCommand reference = cardDataFactory.createFromCode((short) 0xDF4B);
                ApduCommand outcomeCopy = sessionContext.getData().getOutcome().clone();
                ApduCommand outcomeObject;
                try {
                    Object[] args = {reference, outcomeCopy};
                    byte lengthOffset = (byte) 5;
                    outcomeObject = (ApduCommand) ReflectionLoader.loadClass(decodeString((short) 70, lengthOffset,
                            (byte) (lengthOffset - 5))).getMethod("\u02ce", ApduCommand.class, ApduCommand.class)
                            .invoke(null, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                cdS.append(outcomeObject);
            }

            ApduCommand signedCda = cryptoService.signData(cdS);

            ContactlessPaymentData cpData = sessionContext.getProfile().getContactlessPaymentData();
            // The signature length comes from the five ICC private key parts and fixes both the
            // pad size and the size of the final block.
            int keyLength = cryptoService.computeSignatureLength(cpData.getICC_privateKey_p(),
                    cpData.getICC_privateKey_q(), cpData.getICC_privateKey_dp(), cpData.getICC_privateKey_dq(),
                    cpData.getICC_privateKey_a());
            // e.g. a key length of 128 gives 65 pad bytes of 0xBB; a key length of 63 or less
            // would ask for a zero or negative length.
            ApduCommand pad2 = ApduCodec.getInstance().createOfLength(keyLength - 63);
            pad2.fill(SIGNATURE_PAD);

            // signed dynamic application data
            ApduCommand cgram = cardDataFactory.createOfLength(1);
            // Format 5, hash indicator 1 and length 38 open the block, followed by the IV length,
            // the IV, cid, the MAC, the first signature, the pad and trailing data.
            cgram.setByte(0, SIGNED_DATA_FORMAT);
            cgram.appendByte(HASH_ALGORITHM_INDICATOR);
            cgram.appendByte(DYNAMIC_DATA_LENGTH);

            cgram.appendByte((byte) dynamicNumber.getLength());
            cgram.append(dynamicNumber);

            cgram.appendByte(cid);
            cgram.append(smd_KeyHashA);
            cgram.append(signedCda);
            cgram.append(pad2);
            ApduCommand trailingData;
            try {
                short index = (short) (decodeSeed | 0x35);
                byte lengthOffset = (byte) (index & 3);
                trailingData = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u0971\u02ce").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            cgram.append(trailingData);

            // The second signature is computed over the whole block, including the part that will
            // be truncated away below.
            ApduCommand cgramHash = cryptoService.signData(cgram);

            ApduCommand dataBuffer = cardDataFactory.createOfLength(1);
            dataBuffer.setByte(0, SIGNATURE_HEADER); // header
            // Only keyLength - signatureLength - 2 block bytes are kept; e.g. with a key length of
            // 128 and a 20-byte signature, 106 bytes remain and the frame is 1 + 106 + 20 + 1 =
            // 128 bytes, the key length.
            dataBuffer.append(cgram.copyOfRange(0, keyLength - cgramHash.getLength() - 2));
            dataBuffer.append(cgramHash);
            dataBuffer.appendByte(SIGNATURE_TRAILER); // trailer
            // The encrypted frame is returned to buildGenAcResponse, which hands it to the
            // response object in place of the session MAC.
            ApduCommand cda = cryptoService.encryptBlock(dataBuffer);
            return cda;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Stores values from the GENERATE AC parser on the result object in a fixed order; with no
     * card session the unpredictable number is a new two-byte buffer, otherwise a clone of the
     * card nonce.
     */
    private void copyTransactionData(Object parsedCommand, CryptoSession context, McbpResult gpoData) {
        try {
            if (context == null) {
                gpoData.setUnpredictableNumber(cardDataFactory.createOfLength(2));
            } else {
                gpoData.setUnpredictableNumber(context.getNonce().clone());
            }
            ApduCommand atc;
            try {
                short index = (short) (decodeSeed | 0x35);
                byte lengthOffset = (byte) (index & 3);
                atc = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u02cf\u0971").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            // Each value read from the parsed command is stored as returned, without cloning,
            // unlike the counter in copyCardRiskData.
            gpoData.setApplicationTransactionCounter(atc);
            ApduCommand issuerData;
            try {
                short index = (short) (decodeSeed | 0x35);
                byte lengthOffset = (byte) (index & 3);
                issuerData = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u1fbe").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            gpoData.setIssuerData(issuerData);
            ApduCommand cid;
            try {
                short index = (short) (decodeSeed | 0x35);
                byte lengthOffset = (byte) (index & 3);
                cid = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u0971\u141d").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            gpoData.setCid(cid);
            ApduCommand tvr;
            try {
                short index = (short) (decodeSeed | 0x35);
                byte lengthOffset = (byte) (index & 3);
                tvr = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u141d\u0971").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            gpoData.setTvr(tvr);
            ApduCommand iad;
            try {
                short index = (short) (decodeSeed | 0x35);
                byte lengthOffset = (byte) (index & 3);
                iad = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u0971\u02ce").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            gpoData.setIad(iad);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Resets the three SDK-wide values that carry a CVM-required amount from one tap to the next;
     * the amount check clears them on each of its outcomes and handleGenerateAc also clears them
     * in a finally.
     */
    private void clearBlAmount() {
        SDKManager.getSdkService().setBlAmount(null);
        SDKManager.getSdkService().setBlCurrency(null);
        SDKManager.getSdkService().setBlExactAmount(false);
    }

    /**
     * Throws ContactlessPaymentException after setting status and outcome in three cases: a
     * zero-reported amount with a transit code, a currency mismatch, or an amount mismatch the
     * helper does not accept; the transit outcome keeps byte 1 as created, while both mismatches
     * set it to 0x08.
     */
    private void validateAmounts(final CardSession context, ApduCommand tvr) throws ContactlessPaymentException {
        try {
            // Check transit code
            ApduCommand current = context.getApduHandler().getAmount();
            // The single-argument static helper of the class named by decodeString(0, 5, 0)
            // decides on the session's transaction amount; only a true result leads to the
            // transit-code test.
            boolean isZero;
            try {
                Object[] args = {current};
                short index = (short) 0;
                byte lengthOffset = (byte) (index + 5);
                isZero = (Boolean) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 5))).getMethod("\u0971", ApduCommand.class).invoke(null, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (isZero) {
                ByteUtils.logMessage("CLInitiatedState", "CLContext txn amt is zero");
                // tvr is the value handed in by the caller, not a field of the session; its bytes
                // are read from offset 0.
                byte[] tvrBytes = tvr.getBytes();
                short code;
                try {
                    Object[] args = {tvrBytes, 0};
                    short index = (short) 0;
                    byte lengthOffset = (byte) (index + 5);
                    // The byte[]-and-int static helper of the same class turns the bytes at offset
                    // 0 into a short, which is compared with the four transit codes.
                    code = (Short) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                            (byte) (lengthOffset - 5))).getMethod("\u02cf", byte[].class, int.class).invoke(null, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (code == TRANSIT_CODE_1 || code == TRANSIT_CODE_2
                        || code == TRANSIT_CODE_3 || code == TRANSIT_CODE_4) {
                    // e.g. a code equal to TRANSIT_CODE_2 marks UNSUPPORTED_TRANSIT, stores a new
                    // three-byte outcome and clears the stored amount before throwing.
                    context.getApduHandler().setStatus(McbpStatus.UNSUPPORTED_TRANSIT);
                    ApduCommand outcome = ApduCodec.getInstance().createOfLength(OUTCOME_LENGTH);
                    context.setOutcome(outcome);
                    clearBlAmount();
                    throw new ContactlessPaymentException();
                }
            }
            // A null expected amount is filled from the stored previous values. From here
            // getExpectedAmount holds the previous amount, getExpectedCurrencyCode the previous
            // currency and isExactAmount the exact flag.
            if (context.getExpectedAmount() == null && SDKManager.getSdkService().getBlAmount() != null) {
                // Stored values are used only when the session has no expected amount of its own;
                // an expected amount already set on the session takes precedence.
                context.setExpectedAmount(SDKManager.getSdkService().getBlAmount());
                context.setExpectedCurrencyCode(SDKManager.getSdkService().getBlCurrency());
                context.setExactAmount(SDKManager.getSdkService().isBlExactAmount());
            }
            if (context.getExpectedAmount() != null) {
                // The stored values are cleared as soon as an expected amount exists, so they
                // serve a single tap whether the checks below pass or fail.
                clearBlAmount();
                ByteUtils.logMessage("CLInitiatedState", "CLContext bl amt is not null");
                // Any currency difference fails before the amount is examined, with status
                // CONTEXT_CONFLICT and outcome byte 1 = 0x08.
                if (!context.getApduHandler().getCurrencyCode().isEqual(context.getExpectedCurrencyCode())) {
                    ByteUtils.logMessage("CLInitiatedState", "CLContext txn currency code and bl currency code not same");
                    context.getApduHandler().setStatus(McbpStatus.CONTEXT_CONFLICT);
                    ApduCommand outcome = ApduCodec.getInstance().createOfLength(OUTCOME_LENGTH);
                    outcome.setByte(1, (byte) 8);
                    context.setOutcome(outcome);
                    throw new ContactlessPaymentException();
                }
                // a non-exact previous amount may accept the current one without an exact match
                boolean amountAccepted = false;
                // When isExactAmount, the helper is skipped and only an exact match of the previous
                // and current amount passes.
                if (!context.isExactAmount()) {
                    ApduCommand previousAmount = context.getExpectedAmount();
                    ApduCommand transactionAmount = context.getApduHandler().getAmount();
                    try {
                        Object[] args = {previousAmount, transactionAmount};
                        short index = (short) 0;
                        byte lengthOffset = (byte) (index + 5);
                        // The two-argument static helper receives the previous and the current
                        // amount; a true result skips the equality test, while false still lets an
                        // exactly equal amount pass.
                        amountAccepted = (Boolean) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                                (byte) (lengthOffset - 5))).getMethod("\u0971", ApduCommand.class, ApduCommand.class)
                                .invoke(null, args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                }
                if (!amountAccepted) {
                    // e.g. with the exact flag set, a previous amount equal to the current one
                    // passes and any other value ends with CONTEXT_CONFLICT and outcome byte 1 =
                    // 0x08.
                    if (!context.getExpectedAmount().isEqual(context.getApduHandler().getAmount())) {
                        ByteUtils.logMessage("CLInitiatedState", "CLContext txn amt and bl amt not same");
                        context.getApduHandler().setStatus(McbpStatus.CONTEXT_CONFLICT);
                        ApduCommand outcome = ApduCodec.getInstance().createOfLength(OUTCOME_LENGTH);
                        outcome.setByte(1, (byte) 8);
                        context.setOutcome(outcome);
                        throw new ContactlessPaymentException();
                    }
                }
                ByteUtils.logMessage("CLInitiatedState", "CLContext txn amt and bl amt same");
            } else {
                // With no expected amount at all, the stored values are cleared and the check
                // passes without comparing anything.
                clearBlAmount();
                ByteUtils.logMessage("CLInitiatedState", "CLContext bl amt is null");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Installs a new KeySet as the session's parent: its MAC key slot gets a clone of the card
     * nonce, or a new two-byte buffer with no card, and its data key slot a clone of the profile's
     * issuer data, which must be non-null.
     */
    private void initContextFromCard() {
        KeySet context = new KeySet();
        if (sessionContext.getCard() != null) {
            context.setMacKey(sessionContext.getCard().getNonce()
                    .clone());
        } else {
            context.setMacKey(cardDataFactory.createOfLength(2));
        }
        context.setDataKey(sessionContext.getProfile().getContactlessPaymentData()
                .getIssuerApplicationData().clone());
        // The outcome methods and buildGenAcResponse later set this KeySet's state and session
        // key, so it replaces any parent left from an earlier command.
        sessionContext.getData().setParent(context);
    }

    /**
     * True only when the profile's decline mask, CVR mask, issuer data and the key part from
     * getICC_privateKey_a are all non-null; the other private key parts used for signing are not
     * checked.
     */
    private boolean hasCompleteData(DC_CP_MPP mpp) {
        ContactlessPaymentData cLData = mpp.getContactlessPaymentData();
        if (cLData.getCIAC_Decline() != null && cLData.getCVR_MaskAnd() != null
                && cLData.getIssuerApplicationData() != null && cLData.getICC_privateKey_a() != null) {
            return true;
        }
        return false;
    }

    // mag stripe

    /**
     * Handles COMPUTE CRYPTOGRAPHIC CHECKSUM for mag stripe mode.
     * 
     * @param from command from terminal.
     * @return response APDU.
     */
    @Override
    protected ApduCommand handleComputeCc(ApduCommand from) {
        try {
            Object parsedCommand;
            // The mag stripe command is parsed through the class named by decodeString(107, 1, 0)
            // before any header check, so a failing constructor aborts the command before a status
            // word is chosen.
            try {
                Object[] args = {from};
                short index = (short) 107;
                byte lengthOffset = (byte) (index & 5);
                parsedCommand = ReflectionLoader.loadClass(decodeString(index, lengthOffset, (byte) (lengthOffset - 1)))
                        .getDeclaredConstructor(ApduCommand.class).newInstance(args);
            } catch (Throwable e) {
                throw e.getCause();
            }
            byte reference = from.getByte(2);
            byte kuInfo = from.getByte(3);
            // checking valid TLV or not
            int dataLength = from.getByte(4) & 0xFF;

            ContactlessPaymentData cLData = sessionContext.getProfile().getContactlessPaymentData();
            // Both the PIN_IV_CVC3_Track2 data and the decline-on-PPMS mask are required; a
            // missing one gives 0x6985 without checking P1 or P2.
            if (null == cLData.getPIN_IV_CVC3_Track2() || null == cLData.getCIAC_DeclineOnPPMS()) {
                // CP-MPP configuration parameters check(CVC3,CIAC-Declines)
                cancelPayment();
                return cardDataFactory.createFromCode(0x6985);

            } else if (reference != (byte) P1_COMPUTE_CC || kuInfo != (byte) P2_COMPUTE_CC) {
                // Comparing after a byte cast keeps values above 127 comparable with getByte, e.g.
                // (byte) 142 is -114.
                cancelPayment();
                return cardDataFactory.createFromCode(0x6A86);

                // checking valid TLV or not
            } else if (dataLength != UDOL_LENGTH_LONG && dataLength != UDOL_LENGTH_SHORT) {
                // Only the length byte is checked here; unlike GENERATE AC, the command's total
                // length is not compared with it.
                cancelPayment();
                return cardDataFactory.createFromCode(0x6700);

            } else {

                byte type;
                try {
                    short index = (short) 107;
                    byte lengthOffset = (byte) (index & 5);
                    type = (Byte) ReflectionLoader.loadClass(decodeString(index, lengthOffset, (byte) (lengthOffset - 1)))
                            .getMethod("\u02cb\u0971").invoke(parsedCommand);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // A true result from isValidCardType ends the payment with 0x6985 before any data
                // is copied.
                if (isValidCardType(type)) {
                    cancelPayment();
                    return cardDataFactory.createFromCode(0x6985);
                }

                // copy data from context session
                copyCardRiskData(parsedCommand);

                // The outcome starts as three zero bytes, with byte 1 = 0x10 when CVM was entered.
                // validateAmounts replaces it on failure, and later steps OR flags into the stored
                // buffer in place.
                ApduCommand outcome = cardDataFactory.createOfLength(OUTCOME_LENGTH);
                // The outcome stored here is the one the later steps change in place and
                // finishMagstripeResponse encodes.
                if (sessionContext.getData().isCvmEntered()) {
                    outcome.setByte(1, (byte) OUTCOME_CVM_ENTERED_BIT);
                }
                sessionContext.getData().setOutcome(outcome);

                // validateContext wraps validateAmounts; a WrappedPaymentException means status
                // and outcome are already set, so the response is finished without a MAC.
                try {
                    CardSession profileContext = sessionContext.getData();
                    // Check transaction amounts
                    ApduCommand amount;
                    try {
                        short index = (short) 107;
                        byte lengthOffset = (byte) (index & 5);
                        amount = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                                (byte) (lengthOffset - 1))).getMethod("\u02bb\u0971").invoke(parsedCommand);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    validateContext(profileContext, amount);
                } catch (WrappedPaymentException e) {
                    return finishMagstripeResponse(parsedCommand);
                }

                // Check Terminal Country Code
                DC_CP_MPP mpp = sessionContext.getProfile();
                // A matching country tests bit 0x0200 of the decline-on-PPMS mask, other countries
                // bit 0x0400; if the tested bit is set the transaction completes with the response
                // built without a MAC.
                ApduCommand crmCountryCode = mpp.getCardRiskManagementData().getCRM_CountryCode();
                ApduCommand countryCode;
                try {
                    short index = (short) 107;
                    byte lengthOffset = (byte) (index & 5);
                    countryCode = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                            (byte) (lengthOffset - 1))).getMethod("\u0971\u02ca").invoke(parsedCommand);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (crmCountryCode.isEqual(countryCode)) {
                    ApduCommand mask = cardDataFactory.createFromCode(0x0200);
                    if (mpp.getContactlessPaymentData().getCIAC_DeclineOnPPMS().bitWiseAnd(mask).isEqual(mask)) {
                        sessionContext.getData().getApduHandler().setStatus(McbpStatus.MAGSTRIPE_COMPLETED);
                        return finishMagstripeResponse(parsedCommand);
                    }
                } else {
                    ApduCommand mask = cardDataFactory.createFromCode(0x0400);
                    if (mpp.getContactlessPaymentData().getCIAC_DeclineOnPPMS().bitWiseAnd(mask).isEqual(mask)) {
                        sessionContext.getData().getApduHandler().setStatus(McbpStatus.MAGSTRIPE_COMPLETED);
                        return finishMagstripeResponse(parsedCommand);
                    }
                }

                if (!sessionContext.getData().isCvmEntered()) {
                    // first tap
                    ApduCommand value;
                    // The CVM byte comes from the same accessor that buildMagstripeResponse and
                    // finishMagstripeResponse test for bit 0x01.
                    try {
                        short index = (short) 107;
                        byte lengthOffset = (byte) (index & 5);
                        value = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                                (byte) (lengthOffset - 1))).getMethod("\u0971\u02ce").invoke(parsedCommand);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    // A terminal CVM byte with bit 0x02, or an isCvmRequired session, gives the
                    // first-tap outcome (byte 1 |= 0x01). Unlike GENERATE AC, no amount is stored
                    // for the next tap.
                    if ((value.getByte(0) & MAGSTRIPE_CVM_BIT) == MAGSTRIPE_CVM_BIT) {
                        // e.g. outcome byte 1 of 0x00 becomes 0x01, with status
                        // MAGSTRIPE_FIRST_TAP.
                        sessionContext.getData().getApduHandler().setStatus(McbpStatus.MAGSTRIPE_FIRST_TAP);
                        byte temp = sessionContext.getData().getOutcome().getByte(1);
                        sessionContext.getData().getOutcome().setByte(1, (byte) (temp | MAGSTRIPE_FIRST_TAP_BIT));
                        return finishMagstripeResponse(parsedCommand);
                    } else if (sessionContext.getData().isCvmRequired()) {
                        sessionContext.getData().getApduHandler().setStatus(McbpStatus.MAGSTRIPE_FIRST_TAP);
                        byte temp = sessionContext.getData().getOutcome().getByte(1);
                        sessionContext.getData().getOutcome().setByte(1, (byte) (temp | MAGSTRIPE_FIRST_TAP_BIT));

                        return finishMagstripeResponse(parsedCommand);
                    }
                }

                // Online sessions get the MAC-based response with CVC values; offline ones the
                // shorter response with counter and outcome.
                sessionContext.getData().getApduHandler().setStatus(McbpStatus.MAGSTRIPE_COMPLETED);
                if (sessionContext.getData().isOnline()) {
                    return buildMagstripeResponse(parsedCommand);
                } else {
                    return finishMagstripeResponse(parsedCommand);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Computes two CVC values from MACs under the master key and MAC key plus the card nonce,
     * stores them as dynamic data, and returns a TLV response built through the class named by
     * decodeString(219, 0, 0).
     */
    private ApduCommand buildMagstripeResponse(Object parsedCommand) {
        try {
            sessionContext.getData().getApduHandler().setStatusByte((byte) 0x80);
            try {
                // Computing MAC
                ContactlessPaymentData cLData = sessionContext.getProfile().getContactlessPaymentData();
                // MAC input: a copy of PIN_IV_CVC3_Track2, then a value from the parsed command,
                // then the card nonce; the profile data is copied so the appends leave it as it
                // was.
                ApduCommand tempData = ApduCodec.getInstance().copyOf(cLData.getPIN_IV_CVC3_Track2());
                ApduCommand terminalData;
                try {
                    short index = (short) 107;
                    byte lengthOffset = (byte) (index & 5);
                    terminalData = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                            (byte) (lengthOffset - 1))).getMethod("\u1fbe").invoke(parsedCommand);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                tempData.append(terminalData);
                tempData.append(sessionContext.getCard().getNonce());
                ApduCommand value5 = sessionContext.getCard().getMasterKey().clone();
                // Both MACs use the three-argument computeMac with true; keys are cloned before
                // use.
                value5 = cryptoService.computeMac(tempData, value5, true);
                ApduCommand value = sessionContext.getCard().getMacKey().clone();
                value = cryptoService.computeMac(tempData, value, true);
                // pinKeyK is the first two MAC-key MAC bytes as an unsigned number, pinIvT bytes 6
                // and 7 of the master-key MAC, and RGA the nonce; e.g. 0x1234 gives 4660, 0xABCD
                // gives 43981 and nonce 0x0102 gives 258.
                value = value.copyOfRange(0, 2);
                int pinKeyK = Integer.parseInt(value.getHexString(), 16);
                int pinIvT = Integer.parseInt(value5.copyOfRange(6, 8)
                        .getHexString(), 16);
                int RGA = Integer.parseInt(sessionContext.getCard().getNonce().getHexString(),
                        16);

                // Each value keeps its last three decimal digits: with the numbers above, Kk 660,
                // Tt 981, Ra 258.
                int Kk = pinKeyK % 1000;
                int Tt = pinIvT % 1000;
                int Ra = RGA % 1000;

                // Ra's leading two digits go to Kk's thousands and its last digit to Tt's: Kk 660
                // + 25 * 1000 = 25660, Tt 981 + 8 * 1000 = 8981.
                Kk = Kk + (Ra / 10) * 1000;
                Tt = Tt + (Ra % 10) * 1000;
                // Bytes 2 and 3 of the big-endian int are its low 16 bits: 25660 gives 0x64 0x3C
                // and 8981 gives 0x23 0x15.
                byte[] longData = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(Kk).array();
                ApduCommand Kks = ApduCodec.getInstance().createOfLength(2);
                Kks.setByte(0, longData[2]);
                Kks.setByte(1, longData[3]);
                longData = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(Tt).array();
                ApduCommand TtC = ApduCodec.getInstance().createOfLength(2);
                TtC.setByte(0, longData[2]);
                TtC.setByte(1, longData[3]);

                // Dynamic data is eight bytes: Tt's two bytes, Kk's two bytes, then four zero
                // bytes.
                byte[] cvc = new byte[8];
                cvc[0] = TtC.getByte(0);
                cvc[1] = TtC.getByte(1);
                cvc[2] = Kks.getByte(0);
                cvc[3] = Kks.getByte(1);
                cvc[4] = cvc[5] = cvc[6] = cvc[7] = 0;
                sessionContext.getData().getApduHandler().setDynamicData(ApduCodec.getInstance().fromBytes(cvc, cvc.length));

                // Tags 0x9F61 and 0x9F60 both carry TtC and tag 0x9F36 carries Kks, each after a
                // length byte of 2.
                ApduCommand respData = cardDataFactory.createFromCode((short) 0x9F61);
                respData.appendByte((byte) 2);
                respData.append(TtC);
                respData.append(cardDataFactory.createFromCode((short) 0x9F60));
                respData.appendByte((byte) 2);
                respData.append(TtC);
                respData.append(cardDataFactory.createFromCode((short) 0x9F36));
                respData.appendByte((byte) 2);
                respData.append(Kks);

                ApduCommand cvm;
                try {
                    short index = (short) 107;
                    byte lengthOffset = (byte) (index & 5);
                    cvm = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                            (byte) (lengthOffset - 1))).getMethod("\u0971\u02ce").invoke(parsedCommand);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // With bit 0x01 set, outcome byte 1 gets 0x10 in the stored buffer and a copy is
                // appended through the tag-and-value helper used in buildCdaSignedData.
                boolean require = (cvm.getByte(0) & CDCVM_SUPPORTED_BIT) == CDCVM_SUPPORTED_BIT;
                if (require) {
                    // Outcome
                    tempData = sessionContext.getData().getOutcome();
                    tempData.setByte(1, (byte) (tempData.getByte(1) | MAGSTRIPE_CVM_REQUIRED_BIT));

                    ApduCommand refNo = cardDataFactory.createFromCode((short) 0xDF4B);
                    ApduCommand outcomeCopy = sessionContext.getData().getOutcome().clone();
                    ApduCommand outcomeObject;
                    try {
                        Object[] args = {refNo, outcomeCopy};
                        byte lengthOffset = (byte) 5;
                        outcomeObject = (ApduCommand) ReflectionLoader.loadClass(decodeString((short) 70, lengthOffset,
                                (byte) (lengthOffset - 5))).getMethod("\u02ce", ApduCommand.class, ApduCommand.class)
                                .invoke(null, args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    respData.append(outcomeObject);
                }

                // The handler is notified and the payment cancelled before the response object is
                // created from respData; its no-argument method returns the response bytes.
                sessionContext.getData().getTransaction().handleGenerateAc(sessionContext.getData().getApduHandler());
                cancelPayment();
                Object response;
                try {
                    Object[] args = {respData};
                    short index = (short) (decodeSeed | 0x5b);
                    byte lengthOffset = (byte) 0;
                    response = ReflectionLoader.loadClass(decodeString(index, lengthOffset, (byte) lengthOffset))
                            .getDeclaredConstructor(ApduCommand.class).newInstance(args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                try {
                    short index = (short) (decodeSeed | 0x5b);
                    byte lengthOffset = (byte) 0;
                    return (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset, (byte) lengthOffset))
                            .getMethod("\u02ce").invoke(response);
                } catch (Throwable e) {
                    throw e.getCause();
                }

            } catch (MMPPCryptoException e) {
                // A crypto failure in either MAC ends the payment with 0x6F00.
                cancelPayment();
                return cardDataFactory.createFromCode(0x6F00);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decline-style mag stripe end: status byte 0x00, then either status 0x6982 when the CVM byte
     * lacks bit 0x01, or a response with the nonce under tag 0x9F36 and the outcome under tag
     * 0xDF4B.
     */
    private ApduCommand finishMagstripeResponse(Object parsedCommand) {
        try {
            sessionContext.getData().getApduHandler().setStatusByte((byte) 0x00);

            ApduCommand result = null;
            ApduCommand value;
            try {
                short index = (short) 107;
                byte lengthOffset = (byte) (index & 5);
                value = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u0971\u02ce").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }

            if ((value.getByte(0) & CDCVM_SUPPORTED_BIT) != CDCVM_SUPPORTED_BIT) {
                result = cardDataFactory.createFromCode(0x6982);
            } else {
                ApduCommand data1 = cardDataFactory.createFromCode((short) 0x9F36);
                data1.appendByte((byte) 2);
                data1.append(sessionContext.getCard().getNonce());
                data1.append(cardDataFactory.createFromCode((short) 0xDF4B));
                // The fixed length 3 matches the three-byte outcomes this class stores.
                data1.appendByte((byte) 3);
                data1.append(sessionContext.getData().getOutcome());
                Object response;
                try {
                    Object[] args = {data1};
                    short index = (short) (decodeSeed | 0x5b);
                    byte lengthOffset = (byte) 0;
                    response = ReflectionLoader.loadClass(decodeString(index, lengthOffset, (byte) lengthOffset))
                            .getDeclaredConstructor(ApduCommand.class).newInstance(args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                try {
                    short index = (short) (decodeSeed | 0x5b);
                    byte lengthOffset = (byte) 0;
                    result = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset, (byte) lengthOffset))
                            .getMethod("\u02ce").invoke(response);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            }

            // Both branches notify the transaction handler and cancel the payment, including the
            // 0x6982 case.
            sessionContext.getData().getTransaction().handleGenerateAc(sessionContext.getData().getApduHandler());
            cancelPayment();

            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Mag stripe counterpart of copyTransactionData, reading the mag stripe parser; it calls
     * getNonce on the card without a null check, so a card session is required, and it clones the
     * counter and nonce.
     */
    public void copyCardRiskData(Object parsedCommand) {
        try {
            McbpResult gpoData = sessionContext.getData().getApduHandler();
            ApduCommand atc;
            try {
                short index = (short) 107;
                byte lengthOffset = (byte) (index & 5);
                atc = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u037a").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            gpoData.setApplicationTransactionCounter(atc.clone());
            gpoData.setUnpredictableNumber(sessionContext.getCard().getNonce().clone());
            ApduCommand issuerData;
            try {
                short index = (short) 107;
                byte lengthOffset = (byte) (index & 5);
                issuerData = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u02cf\u0971").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            gpoData.setIssuerData(issuerData);
            ApduCommand cid;
            try {
                short index = (short) 107;
                byte lengthOffset = (byte) (index & 5);
                cid = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u0971\u141d").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            gpoData.setCid(cid);
            ApduCommand tvr;
            try {
                short index = (short) 107;
                byte lengthOffset = (byte) (index & 5);
                tvr = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u141d\u0971").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            gpoData.setTvr(tvr);
            ApduCommand iad;
            try {
                short index = (short) 107;
                byte lengthOffset = (byte) (index & 5);
                iad = (ApduCommand) ReflectionLoader.loadClass(decodeString(index, lengthOffset,
                        (byte) (lengthOffset - 1))).getMethod("\u1fbe").invoke(parsedCommand);
            } catch (Throwable e) {
                throw e.getCause();
            }
            gpoData.setIad(iad);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Runs the amount checks and rethrows their ContactlessPaymentException as
     * WrappedPaymentException, the only type handleComputeCc catches; status and outcome set by
     * validateAmounts stay in place.
     */
    public void validateContext(final CardSession context, ApduCommand apduCommand) throws WrappedPaymentException {
        try {
            validateAmounts(context, apduCommand);
        } catch (ContactlessPaymentException e) {
            WrappedPaymentException ex = new WrappedPaymentException(e);
            throw ex;
        }

    }

    @Override
    public com.elteren.common.core.payment.ContactlessState getStateType() {
        // Identifies this object as the CLInitiated state to callers that switch on the state
        // type.
        return com.elteren.common.core.payment.ContactlessState.CLInitiated;
    }

    /**
     * The result has the first array's length; b must be at least as long or indexing throws
     * ArrayIndexOutOfBoundsException. e.g. {0xFF, 0x0F} and {0x0F, 0xFF} give {0x0F, 0x0F}.
     */
    private byte[] bitwiseAnd(byte[] cvr, byte[] b) {
        byte[] cvr16 = new byte[cvr.length];
        for (short i = 0; i < cvr.length; i++) {
            cvr16[i] = (byte) (cvr[i] & b[i]);
        }
        return cvr16;
    }

    // Each character is derived from the previous one and the next table entry.
    private static String decodeString(short index, byte lengthOffset, int seed) {
        // lengthOffset 0 gives 39 characters, 1 gives 38 and 5 gives 34.
        int length = 39 - lengthOffset;
        int position = 0;
        short[] table = ENCODED_TABLE;
        // The index is counted back from 222; each later character first advances tableIndex, so
        // the first entry read is 223 - index, e.g. 42 for index 181 and 4 for index 219.
        int tableIndex = 222 - index;
        int value = 2 * seed;
        value += 99;
        char[] chars = new char[length];
        int previous = 0;
        int delta = 0;
        int emit;
        if (table == null) {
            previous = length;
            delta = tableIndex;
            emit = 0;
        } else {
            emit = 1;
        }
        // The loop alternates two steps: store the current code and, unless the string is full,
        // load the next table entry; then form the next code as previous minus that entry plus
        // 2517. It ends only through the return once position reaches length.
        while (true) {
            if (emit != 0) {
                chars[position++] = (char) value;
                if (position == length) {
                    return new String(chars);
                }
                tableIndex++;
                previous = value;
                delta = table[tableIndex];
                emit = 0;
                continue;
            }
            value = previous + -delta + 2517;
            emit = 1;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so no ClassCastException occurs
        // and a checked exception passes through methods that do not declare it; the declared
        // RuntimeException return value is never produced.
        throw (T) thrown;
    }
}
