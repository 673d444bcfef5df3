/*
 * Dispatches each command APDU from a contactless reader on its CLA/INS pair, hands the payload
 * work to PayWaveApduProcessor and enforces command order through the static lastCommandState: 1
 * after a PPSE select, 2 after an application select, 3 after GET PROCESSING OPTIONS and 4 after
 * READ RECORD. Handlers write into a scratch buffer and return a length, where a negative value
 * means failure; processApdu copies the filled part out or substitutes a status word. After a GPO,
 * parseTransaction extracts transaction fields from the command and response hex and logs them on
 * the card profile. Any final status other than 9000 stops contactless mode, with one GPO
 * exception.
 */
package com.elteren.sdk.hce;

import android.content.Context;

import com.elteren.common.core.SDKManager;
import com.elteren.common.core.mcbpcards.CardProfile;
import com.elteren.common.core.mcbpcards.McbpResult;
import com.elteren.common.userinterface.TransactionDisplayMapper;
import com.elteren.mobile_api.bytes.ApduCodec;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Contactless processor.
 *
 */

public class VcpcsApduProcessor {
    private static final String logTag = VcpcsApduProcessor.class.getSimpleName();
    /**
     * Package-visible and static; the value 0x7f makes every GPO answer SW_CARD_BLOCKED.
     */
    static byte cardState;
    /**
     * Shared by all instances, so command order is enforced per process, not per processor object;
     * a successful PPSE select sets it to 1 from any state.
     */
    private static byte lastCommandState;

    private boolean processing;
    String lastCommand;
    public static String lastApdu;

    static {
        VcpcsApduProcessor.cardState = 0x0;
        VcpcsApduProcessor.lastCommandState = 0x0;
        VcpcsApduProcessor.lastApdu = null;
    }

    public VcpcsApduProcessor() {
        super();
        this.processing = true;
    }

    /**
     * Handles one command APDU and builds the response APDU.
     *
     * @param commandApdu command APDU from the reader
     * @param msdCard card profile used for the transaction
     * @return response APDU
     */
    public byte[] processApdu(byte[] commandApdu, CardProfile msdCard) {
        McbpResult result = null;
        // Starts as two zero bytes, which are returned by any path that breaks without assigning a
        // response.
        byte[] responseApdu = new byte[2];
        byte[] resp = null;
        // Scratch output for the PayWaveApduProcessor handlers, which report how many bytes they
        // filled.
        resp = new byte[256];
        short offset = 0;
        int length;

        // CLA/INS and P1/P2 as shorts
        short claIns = ByteUtils.readShort(commandApdu, offset);
        // P1P2 is used only by GET DATA, where it selects the data object to return.
        short p1p2 = ByteUtils.readShort(commandApdu, ((short) (offset + 2)));

        ByteUtils.logDebug(this.logTag, "C-APDU:--> " + ByteUtils.toHex(commandApdu));
        switch (claIns) {
            // 00 A4: SELECT
            case HceConstants.CMD_SELECT: {
                ByteUtils.logDebug(this.logTag, "Received Select Command: ");
                // The SELECT data field starts at byte 5, after CLA, INS, P1, P2 and Lc, so the
                // PPSE name is compared from there.
                if (ByteUtils.matchAtWithLength(commandApdu, 5, HceConstants.PPSE_NAME, 0, HceConstants.PPSE_NAME.length)) {
                    ByteUtils.logDebug(this.logTag, "Received Select PPSE: ");
                    length = PayWaveApduProcessor.handlePpseSelect(commandApdu, resp);
                    if (length >= 0) {
                        responseApdu = new byte[length];
                        // Only the filled prefix of the scratch buffer is returned, and its last
                        // two bytes are read as the status word further down.
                        ByteUtils.arraycopy(resp, ((short) 0), responseApdu, ((short) 0), ((short) length));
                        VcpcsApduProcessor.lastCommandState = 1;
                        break;
                    } else {
                        responseApdu = new byte[2];
                        ByteUtils.arraycopy(HceConstants.SW_CONDITIONS_NOT_SATISFIED, ((short) 0), responseApdu, ((short) 0),
                                ((short) HceConstants.SW_CONDITIONS_NOT_SATISFIED.length));
                        break;
                    }
                } else {
                    // An application select is accepted only right after a PPSE select or another
                    // application select; otherwise control falls through to the
                    // conditions-not-satisfied reply.
                    if (VcpcsApduProcessor.lastCommandState == 1 || VcpcsApduProcessor.lastCommandState == 2) {
                        ByteUtils.logDebug(this.logTag, "Received Select PAYWAVE: ");
                        length = PayWaveApduProcessor.fillSelectResponse(commandApdu, resp);
                        if (length < 0) {
                            responseApdu = new byte[2];
                            // The handler's -3 maps to conditions not satisfied, and any other
                            // negative value gives SW_SELECT_FAILED.
                            if (length == -3) {
                                ByteUtils.logDebug("VCPCSProcess","INDEX_ISO7816_SW_CONDITIONS_NOT_SATISFIED as returnVal");
                                ByteUtils.arraycopy(HceConstants.SW_CONDITIONS_NOT_SATISFIED, ((short) 0), responseApdu, ((short) 0),
                                        ((short) HceConstants.SW_CONDITIONS_NOT_SATISFIED.length));
                            }
                            else {
                                ByteUtils.arraycopy(HceConstants.SW_SELECT_FAILED, ((short) 0), responseApdu, ((short) 0),
                                        ((short) HceConstants.SW_SELECT_FAILED.length));
                            }
                            break;
                        } else {
                            responseApdu = new byte[length];
                            ByteUtils.arraycopy(resp, ((short) 0), responseApdu, ((short) 0), ((short) length));
                            VcpcsApduProcessor.lastCommandState = 2;
                            break;
                        }
                    }
                }

                // Reached only for a non-PPSE select while the state is neither 1 nor 2, because
                // every other select path breaks earlier.
                ByteUtils.logDebug("VCPCSProcess", "lastCommandAPDU not equal to STATE_SELECT_PPSE");
                responseApdu = new byte[2];
                ByteUtils.arraycopy(HceConstants.SW_CONDITIONS_NOT_SATISFIED, ((short) 0), responseApdu, ((short) 0),
                        ((short) HceConstants.SW_CONDITIONS_NOT_SATISFIED.length));
                break;
            }

            // 00 B2: READ RECORD
            case HceConstants.CMD_READ_RECORD: {
                String logTagNew = "Received READ RECORD Command: ";
                // Records can be read once a GPO has succeeded (state 3) and again while already
                // reading (state 4), so the reader can fetch several records in turn.
                if(VcpcsApduProcessor.lastCommandState== 0x3 || VcpcsApduProcessor.lastCommandState== 0x4) {
                    logTagNew = "Received Read Record: ";
                    length = PayWaveApduProcessor.handleRecordCommand(commandApdu, resp);
                    if (length >= 0) {
                        responseApdu = new byte[length];
                        ByteUtils.arraycopy(resp, ((short) 0), responseApdu, ((short) 0), ((short) length));
                        VcpcsApduProcessor.lastCommandState = 4;
                        Timestamp timestamp = new Timestamp(new Date().getTime());
                        String logEntry = timestamp.toString() + "_" + "" + "_" + PayWaveApduProcessor.mode;
                    } else {
                        responseApdu = new byte[2];
                        ByteUtils.arraycopy(HceConstants.SW_READ_RECORD_FAILED, ((short) 0), responseApdu, ((short) 0),
                                ((short) HceConstants.SW_READ_RECORD_FAILED.length));
                    }

                    break;
                }

                responseApdu = new byte[2];
                ByteUtils.arraycopy(HceConstants.SW_CONDITIONS_NOT_SATISFIED, ((short) 0), responseApdu, ((short) 0),
                        ((short) HceConstants.SW_CONDITIONS_NOT_SATISFIED.length));
                break;
            }


            // 80 CA: GET DATA
            case HceConstants.CMD_GET_DATA: {
                String logTagNew = "Received GET DATA Command: ";
                // GET DATA is honoured only after at least one successful READ RECORD.
                if(VcpcsApduProcessor.lastCommandState== 0x4) {
                    logTagNew = "Received Get data: ";
                    length = PayWaveApduProcessor.getDataObject(p1p2, resp);
                    if (length >= 0) {
                        // The data copied from getDataObject is followed here by SW_SUCCESS, so
                        // the array is sized for the data plus that word.
                        responseApdu = new byte[length + 2];
                        ByteUtils.arraycopy(resp, ((short) 0), responseApdu, ((short) 0), ((short) length));
                        ByteUtils.arraycopy(HceConstants.SW_SUCCESS, ((short) 0), responseApdu, ((short) length),
                                ((short) HceConstants.SW_SUCCESS.length));
                    } else {
                        responseApdu = new byte[2];
                        ByteUtils.arraycopy(HceConstants.SW_GET_DATA_FAILED, ((short) 0), responseApdu, ((short) 0),
                                ((short) HceConstants.SW_GET_DATA_FAILED.length));

                    }

                    break;
                }

                responseApdu = new byte[2];
                ByteUtils.arraycopy(HceConstants.SW_CONDITIONS_NOT_SATISFIED, ((short) 0), responseApdu, ((short) 0),
                        ((short) HceConstants.SW_CONDITIONS_NOT_SATISFIED.length));

                break;
            }

            // 80 E2: STORE DATA
            case HceConstants.CMD_STORE_DATA: {
                String logTagNew = "Received STORE DATA Command: ";
                // In state 2 the case breaks without building a reply, so the initial two zero
                // bytes are returned; their status 0000 is not 9000, so contactless mode is
                // stopped further down.
                if(VcpcsApduProcessor.lastCommandState== 0x2) {
                    logTagNew = "Received Store Data: ";
                    break;
                }

                responseApdu = new byte[2];
                ByteUtils.arraycopy(HceConstants.SW_CONDITIONS_NOT_SATISFIED, ((short) 0), responseApdu, ((short) 0),
                        ((short) HceConstants.SW_CONDITIONS_NOT_SATISFIED.length));

                break;
            }

            // 80 A8: GET PROCESSING OPTIONS
            case HceConstants.CMD_GPO: {
                ByteUtils.logDebug(this.logTag, "Received GPO Command: ");
                // The blocked check comes before the order check, so a blocked card answers
                // SW_CARD_BLOCKED in any state.
                if (VcpcsApduProcessor.cardState == 0x7f){
                    responseApdu = new byte[2];
                    ByteUtils.arraycopy(HceConstants.SW_CARD_BLOCKED, ((short) 0), responseApdu, ((short) 0),
                            ((short) HceConstants.SW_CARD_BLOCKED.length));
                }
                else{
                    if(VcpcsApduProcessor.lastCommandState== 0x2) {
                        ByteUtils.logDebug(this.logTag, "Received GPO: ");
                        length = PayWaveApduProcessor.handleGpoCommand(commandApdu, resp);
                        if (length >= 0) {
                            responseApdu = new byte[length];
                            ByteUtils.arraycopy(resp, ((short) 0), responseApdu, ((short) 0), ((short) length));
                            // Moving to state 3 is what allows READ RECORD next.
                            VcpcsApduProcessor.lastCommandState = 3;
                        }
                        else {
                            responseApdu = new byte[2];
                            // As with SELECT, -3 means conditions not satisfied and any other
                            // negative value gives SW_GPO_FAILED; neither outcome changes the
                            // state.
                            if(length == -3) {
                                ByteUtils.arraycopy(HceConstants.SW_CONDITIONS_NOT_SATISFIED, ((short) 0), responseApdu, ((short) 0),
                                        ((short) HceConstants.SW_CONDITIONS_NOT_SATISFIED.length));
                            }
                            else {
                                ByteUtils.arraycopy(HceConstants.SW_GPO_FAILED, ((short) 0), responseApdu, ((short) 0),
                                        ((short) HceConstants.SW_GPO_FAILED.length));
                            }
                        }
                    } else{
                        responseApdu = new byte[2];
                        ByteUtils.arraycopy(HceConstants.SW_CONDITIONS_NOT_SATISFIED, ((short) 0), responseApdu, ((short) 0),
                                ((short) HceConstants.SW_CONDITIONS_NOT_SATISFIED.length));
                    }
                }

                // These two calls run after every GPO whatever its outcome, including a blocked
                // card, so even a refused GPO clears the processing flag and can be parsed into
                // the transaction log.
                SDKManager.getSdkService().setProcessing(false);
                result = parseTransaction(ByteUtils.toHex(commandApdu), msdCard, SDKManager.getSDKManager().getApplicationContext(), ByteUtils.toHex(responseApdu));

                break;
            }

            // Any other CLA/INS pair, including a known INS under a different class byte, is
            // answered with SW_INS_NOT_SUPPORTED.
            default: {
                ByteUtils.logDebug(this.logTag, "Received Unhandled APDU: ");
                responseApdu = new byte[2];
                ByteUtils.arraycopy(HceConstants.SW_INS_NOT_SUPPORTED, ((short) 0), responseApdu, ((short) 0),
                        ((short) HceConstants.SW_INS_NOT_SUPPORTED.length));
                break;
            }

        }


        String s_SW = null;
        if (responseApdu != null) {
            String responseHexStr = "";
            ByteUtils.logDebug(this.logTag, "C-APDU:--> " + ByteUtils.toHex(commandApdu));
            ByteUtils.logDebug(this.logTag, "\n R-APDU:<-- " + ByteUtils.toHex(responseApdu));
            responseHexStr = ByteUtils.toHex(responseApdu);
            // The last four hex characters are the last two bytes, the status word; every response
            // must therefore be at least two bytes long, or substring throws.
            s_SW = responseHexStr.substring(responseHexStr.length() - 4, responseHexStr.length());
            ByteUtils.logDebug("response ", "SW: " + s_SW);
            // Only a GPO ending in 9000 reports completion, using the display amount mapped from
            // the parsed result; result is non-null here because parseTransaction always returns
            // an object.
            if(claIns == HceConstants.CMD_GPO && s_SW.equalsIgnoreCase("9000")) {
                msdCard.paymentComplete(TransactionDisplayMapper.map(result).getDisplayableAmount());
            }

            if(!s_SW.equalsIgnoreCase("9000")) {
                // A GPO ending in 6A81 is the one failure that leaves contactless mode running;
                // every other non-9000 status stops it.
                if(!(claIns == HceConstants.CMD_GPO && s_SW.equalsIgnoreCase("6A81"))) {
                    ByteUtils.logDebug(" Transction faild","-------------------------");
                    msdCard.stopContactLess();
                }
            }
        }
        else {
            msdCard.stopContactLess();
        }

        return responseApdu;
    }

    /**
     * Parses transaction data from the GPO command and response and adds it to the card's transaction log.
     *
     * @param apduReqStr command APDU as hex
     * @param msdCard card profile
     * @param context application context
     * @param response response APDU as hex
     * @return parsed transaction data
     */
    protected McbpResult parseTransaction(String apduReqStr, CardProfile msdCard, Context context, String response) {
        TokenInfo tokenInfo = msdCard.getVisaToken();
        ApduCodec codec = ApduCodec.getInstance();
        String amount = null;
        McbpResult result = new McbpResult();
        // Offsets below are in hex characters, two per byte; a command of eight bytes or fewer
        // yields an empty result that is not logged.
        if (apduReqStr.length() > 16) {
            ByteUtils.logDebug("VCPCSService", "parsing started");
            // Each field is parsed in its own try, so an out-of-range substring or a decode error
            // drops only that field.
            try {
                // Characters 22 to 33 are command bytes 11 to 16, giving a six-byte amount.
                amount = apduReqStr.substring(22, 34);
                result.setAmount(codec.decode(amount));
                ByteUtils.logDebug("VCPCSService", "amount: " + result.getAmount().getHexString());
            } catch (Exception e) {
                ByteUtils.logDebug("VCPCSService", "exception" + e);
            }
            try {
                // The counter comes from the card's token, not from the APDUs; its sequence number
                // is converted to hex and then decoded into the codec's form.
                result.setApplicationTransactionCounter(codec.decode(codec.toHex(tokenInfo.getSequenceNumber())));
                ByteUtils.logDebug("VCPCSService", "atc: " + result.getAtc().getHexString());
            } catch (Exception e) {
                ByteUtils.logDebug("VCPCSService", "exception" + e);
            }
            try {
                // Skips the 9F26 tag (4 characters) and its length byte (2 characters), then takes
                // the next 16 characters as an eight-byte cryptogram; a response containing
                // 9F260811223344556677889900 yields 1122334455667788.
                result.setAc(codec.decode(response.substring(response.indexOf("9F26") + 6, response.indexOf("9F26")
                        + 22)));
                ByteUtils.logDebug("VCPCSService", "ac: " + result.getAc().getHexString());
            } catch (Exception e) {
                ByteUtils.logDebug("VCPCSService", "exception" + e);
            }
            try {
                // Bytes 30 and 31 give the currency code, bytes 32 to 34 the date, byte 35 the
                // type and bytes 36 to 39 the unpredictable number, read below in that order.
                result.setCurrencyCode(codec.decode(apduReqStr.substring(60, 64)));
                ByteUtils.logDebug("VCPCSService", "currency code: " + result.getCurrencyCode().getHexString());
            } catch (Exception e) {
                ByteUtils.logDebug("VCPCSService", "exception" + e);
            }
            try {
                result.setTransactionDate(codec.decode(apduReqStr.substring(64, 70)));
                ByteUtils.logDebug("VCPCSService", "date: " + result.getDate().getHexString());
            } catch (Exception e) {
                ByteUtils.logDebug("VCPCSService", "exception" + e);
            }
            try {
                result.setType(codec.decode(apduReqStr.substring(70, 72)));
                ByteUtils.logDebug("VCPCSService", "txn type: " + result.getType().getHexString());
            } catch (Exception e) {
                ByteUtils.logDebug("VCPCSService", "exception" + e);
            }
            try {
                result.setUnpredictableNumber(codec.decode(apduReqStr.substring(72, 80)));
                ByteUtils.logDebug("VCPCSService", "un: " + result.getUn().getHexString());
            } catch (Exception e) {
                ByteUtils.logDebug("VCPCSService", "exception" + e);
            }

            // Every parsed result is logged on the card, even when some fields were left unset by
            // exceptions.
            msdCard.addTxnLog(result);
        }

        return result;
    }
}
