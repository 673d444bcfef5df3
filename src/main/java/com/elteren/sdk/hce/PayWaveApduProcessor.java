package com.elteren.sdk.hce;

import static com.elteren.sdk.hce.ByteUtils.arraycopy;
import static com.elteren.sdk.hce.ByteUtils.findTerminatorNibble;
import static com.elteren.sdk.hce.ByteUtils.hexToBytes;
import static com.elteren.sdk.hce.ByteUtils.logDebug;
import static com.elteren.sdk.hce.ByteUtils.matchAtWithLength;
import static com.elteren.sdk.hce.ByteUtils.findTagOffsets;
import static com.elteren.sdk.hce.ByteUtils.parseTlv;
import static com.elteren.sdk.hce.ByteUtils.readShort;
import static com.elteren.sdk.hce.ByteUtils.shortToBE;
import static com.elteren.sdk.hce.ByteUtils.toHex;
import static com.elteren.sdk.hce.ByteUtils.unpackNibbles;
import static com.elteren.sdk.hce.ByteUtils.xorBytes;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PayWaveApduProcessor implements HceConstants {

	static final short MAX_RECORDS = (short) 0x0020; // 32
	static final short[] PDOL_TAGS = { (short) 0x9F66, (short) 0x9F02, (short) 0x9F03, (short) 0x9F1A, (short) 0x95, (short) 0x5F2A, (short) 0x9A, (short) 0x9C, (short) 0x9F37 };
	static final byte BYTE_0 = 0x00;
	static final byte BYTE_1 = 0x01;
	static final byte BYTE_2 = 0x02;
	static final byte BYTE_3 = 0x03;
	static final byte BYTE_4 = 0x04;
	static final byte BYTE_5 = 0x05;
	static final byte BYTE_6 = 0x06;
	static final byte BYTE_7 = 0x07;
	static final byte BYTE_8 = 0x08;
	static final byte BYTE_9 = 0x09;
	// offsets of the PDOL values inside the GPO command data
	static short[] pdolOffsets = new short[9];
	static byte[] DGI0001;
	static byte[] single_template_select_ppse_resp;
	static private String S = "";
	static byte[] DGI0003 = hexToBytes(S);
	static byte[] DGI0004;
	static byte[] DGI0006;
	static byte[] paywaveSelectResponse;
	static byte[] buff_77;
	static byte[] buff80;
	static byte[] auxBuffer;
	static byte[] scratchBuffer;
	// response template: 0 = format 1 (tag 80), 1 = format 2 (tag 77)
	static byte mode = 0;
	static byte flag = (byte) 0xA5;
	static byte[] buff;
	static byte[] digitBuffer;
	// application transaction counter
	static short atc = (short) 0;
	// stored records, indexed like recordKeys
	static Object[] records;
	// {SFI, record number} of each record listed in the AFL
	static Object[] recordKeys = new Object[32];
	static short recordCount;
	static short[] aip;
	static Object[] afl;
	static short track2DigitOffset = -1;
	// {SFI, record number, offset of tag 57} of the record holding track 2
	static byte[] track2Record;
	static byte[] panDigits;
	static byte[] PN = new byte[6];
	static short[] tlv = new short[2];
	static Object[] recordData;
	static short il = (short) 0;
	static short pdolLength;
	static byte accountNoAAN[] = new byte[3];
	static byte[] TAG_9F7D_VALUE = CONST_001;

	public void applyTransaction(TokenInfo tokenInfo) {
		if (ApduCommandTemplates.luk == null) {
			ApduCommandTemplates.luk = new byte[16];
		}
		ApduCommandTemplates.luk = hexToBytes(tokenInfo.getTokenKey());
		logDebug("time stamp ", "" + tokenInfo.getTokenData());
		logDebug("time stamp ", "0"
				+ tokenInfo.getTokenData().substring(0, 7));
		ApduCommandTemplates.dataBuffer23 = hexToBytes("0"
				+ tokenInfo.getTokenData().substring(0, 7));
		atc = (short) tokenInfo.getSequenceNumber();
	}

	public static void resetDefaults() {
		for (short nIdx = 0; nIdx < 9; nIdx++) {
			pdolOffsets[nIdx] = (short) -1;
		}
		if (ApduCommandTemplates.dataBuffer17 == null) {
			ApduCommandTemplates.dataBuffer17 = new byte[1];
		}

		if (ApduCommandTemplates.dataBuffer18 == null) {
			ApduCommandTemplates.dataBuffer18 = new byte[1];
		}
		if (ApduCommandTemplates.dataBuffer19 == null) {
			ApduCommandTemplates.dataBuffer19 = new byte[1];
		}
		if (ApduCommandTemplates.dataBuffer20 == null) {
			ApduCommandTemplates.dataBuffer20 = new byte[1];
		}
		if (ApduCommandTemplates.dataBuffer21 == null) {
			ApduCommandTemplates.dataBuffer21 = new byte[6];
		}
		if (ApduCommandTemplates.dataBuffer22 == null) {
			ApduCommandTemplates.dataBuffer22 = new byte[4];
		}
		if (ApduCommandTemplates.dataBuffer23 == null) {
			ApduCommandTemplates.dataBuffer23 = new byte[4];
		}
		if (ApduCommandTemplates.dataBuffer24 == null) {
			ApduCommandTemplates.dataBuffer24 = new byte[1];
		}
		if (ApduCommandTemplates.dataBuffer25 == null) {
			ApduCommandTemplates.dataBuffer25 = new byte[14];
		}

		ApduCommandTemplates.cachedData = new byte[] {};
		ApduCommandTemplates.dataBuffer03 = new byte[] {};
		ApduCommandTemplates.dataBuffer07 = new byte[] {};
		ApduCommandTemplates.dataBuffer08 = new byte[] {};
		flag = (byte) 0x5A;
	}

	public void loadProfile() {
		String keyA = "325041592E5359532E4444463031";
		String keyB = "4F07A0000000031010";
		String aid = "A0000000031010";

		CardKeys.setKeyA(keyA);
		CardKeys.setKeyB(keyB);
		CardKeys.setKeyC(aid);

		ApduCommandTemplates.dataBuffer01 = CardKeys.getKeyA();
		ApduCommandTemplates.dataBuffer05 = CardKeys.getKeyB();
		ApduCommandTemplates.dataBuffer06 = CardKeys.getKeyB();
	}

	private static byte[] findRecord(final byte l, final byte m) {
		byte[] ret = null;

		final short idx = findRecordIndex(l, m);

		if (idx != -1) {
			ret = ((byte[]) records[idx]);
		}

		return ret;
	}

	private static short findRecordIndex(final byte l, final byte m) {
		if (records == null) {
			return -1;
		}

		// Iterate over all the known records
		// If we don't find it in the complete table, then return index value as -1
		for (short n = 0; n < MAX_RECORDS; n++) {
			if (recordKeys[n] == null) {
				break;
			} else { // found an existing entry
				final byte k[] = ((byte[]) recordKeys[n]);
				final byte a = k[0];
				final byte b = k[1];

				if ((a == l) && (b == m)) {
					return n;
				}
			}
		}

		return -1;
	}

	private static void addRecordKey(final byte l, final byte m) {
		// Iterate over all entries, if we find an empty slot allocate it for caller
		for (byte n = 0; n < MAX_RECORDS; n++) {
			if (recordKeys[n] == null) {
				final byte k[] = new byte[2];
				k[0] = l;
				k[1] = m;
				recordKeys[n] = k;
				recordCount = (byte) (n + 1);
				break;
			}
		}
	}

	private static byte[] copyRange(final byte[] src, final short offset, final byte[] dest,
			final short sourceLength) {
		byte[] ret = null;
		ret = new byte[sourceLength];
		logDebug("", "Data offset: " + offset);
		logDebug("", "Length in setdata: " + sourceLength);
		for (int a = offset; a <= sourceLength; a++)
			logDebug("", "Data: " + src[a]);

		arraycopy(src, offset, ret, (short) 0, sourceLength);
		logDebug("", "arraycopy complete");

		return ret;
	}

	private static void parseTag(short returnKey, final byte[] tlvBuffer, short offset, final short length) {
		final byte typ = tlvBuffer[offset];

		switch (returnKey) {
		case (short) 0x9F10: {
			ApduCommandTemplates.issuerApplicationData = copyRange(tlvBuffer, offset, ApduCommandTemplates.issuerApplicationData, length);
			ApduCommandTemplates.dataBuffer17[0] = (byte) length;
			short p = offset;
			arraycopy(tlvBuffer, p, ApduCommandTemplates.dataBuffer18, (short) 0, (short) 1);
			p++;
			arraycopy(tlvBuffer, p, ApduCommandTemplates.dataBuffer19, (short) 0, (short) 1);
			p++;
			arraycopy(tlvBuffer, p, ApduCommandTemplates.dataBuffer20, (short) 0, (short) 1);
			p++;
			arraycopy(tlvBuffer, p, ApduCommandTemplates.dataBuffer21, (short) 0, (short) 6);
			p += 6;
			arraycopy(tlvBuffer, p, ApduCommandTemplates.dataBuffer22, (short) 0, (short) 4);
			p += 4;
			arraycopy(tlvBuffer, p, ApduCommandTemplates.dataBuffer23, (short) 0, (short) 4);
			p += 4;
			arraycopy(tlvBuffer, p, ApduCommandTemplates.dataBuffer24, (short) 0, (short) 1);
			p++;
			arraycopy(tlvBuffer, p, ApduCommandTemplates.dataBuffer25, (short) 0, (short) 14);
			break;
		}

		case (short) 0x9F26:
			ApduCommandTemplates.applicationCryptogram = copyRange(tlvBuffer, offset, ApduCommandTemplates.applicationCryptogram, (short) 8);
			break;

		case (short) 0x9F27:
			ApduCommandTemplates.cryptogramInformationData = copyRange(tlvBuffer, offset, ApduCommandTemplates.cryptogramInformationData, (short) 1);
			break;

		case (short) 0x9F36:
			atc = (short) (readShort(tlvBuffer, offset) & 0xFFFF);
			break;

		case (short) 0x9F68:
			ApduCommandTemplates.cardAdditionalProcesses = copyRange(tlvBuffer, offset, ApduCommandTemplates.cardAdditionalProcesses, (short) 4);
			break;

		case (short) 0x9F6C:
			ApduCommandTemplates.cardTransactionQualifiers = copyRange(tlvBuffer, offset, ApduCommandTemplates.cardTransactionQualifiers, (short) 2);
			break;

		case (short) 0x9F6E:
			ApduCommandTemplates.formFactorIndicator = copyRange(tlvBuffer, offset, ApduCommandTemplates.formFactorIndicator, (short) 4);
			break;

		case (short) 0x57:
			logDebug("", "0057 Length" + length);
			if (mode == 0) {
				ApduCommandTemplates.msdTrack2Data = copyRange(tlvBuffer, offset, ApduCommandTemplates.msdTrack2Data, length);
			}
			if (mode == 1) {
				ApduCommandTemplates.qvsdcTrack2Data = copyRange(tlvBuffer, offset, ApduCommandTemplates.qvsdcTrack2Data, length);
			}
			return;

		case (short) 0x82: {
			short value = readShort(tlvBuffer, offset);
			if (aip == null) {
				aip = new short[2];
			}
			aip[mode] = value;
			return;
		}

		case (short) 0x94: {
			if (afl == null) {
				afl = new Object[2];
			}
			final byte l = mode;
			afl[l] = new byte[length];
			final byte[] entries = (byte[]) afl[l];
			arraycopy(tlvBuffer, offset, entries, (short) 0, length);
			// every AFL entry is 4 bytes: SFI, first record, last record, offline records
			final short n = (short) (entries.length / 4);

			for (short x = 0; x < n; x++) {
				short bp = (short) (x * 4);
				byte typB = entries[(short) (bp + 1)];
				byte typC = entries[(short) (bp + 2)];
				byte typD = (byte) ((entries[bp] >> 3) & 0x001F);

				for (byte typE = typB; typE <= typC; typE++) {
					addRecordKey(typD, typE);

					if ((track2Record == null) && (mode == 0x00) && (typD == 0x01)
							&& ((typE == 0x01) || (typE == 0x02))) {
						track2Record = new byte[3];
						track2Record[BYTE_0] = typD;
						track2Record[BYTE_1] = typE;
					}
				}
			}
			break;
		}

		case (short) 0x5F34:
			ApduCommandTemplates.panSequenceNumber = copyRange(tlvBuffer, offset, ApduCommandTemplates.panSequenceNumber, (short) 1);
			break;

		default:
			break;
		}
	}

	protected static byte[] processApdu(final short ins, final byte[] command, final short offset, final short Lc) {
		byte resp[] = new byte[2];
		final short cla = ins;
		short length = Lc;
		short dataOffset = offset;
		final short p1 = (short) (((short) (cla >> 8)) & 0x00FF);
		final short p2 = (short) (cla & 0x00FF);
		arraycopy(SW_SUCCESS, (short) 0, resp, (short) 0, (short) SW_SUCCESS.length);

		// P1 from 1 to 30 carries the content of record P2 of SFI P1
		if ((p1 >= 1) && (p1 <= 30)) {
			if (records == null) {
				records = new Object[recordCount];
			}

			short t = findRecordIndex((byte) p1, (byte) p2);

			if (t != -1) {
				final byte tmpObj[] = new byte[length];
				arraycopy(command, dataOffset, tmpObj, (short) 0, length);
				records[t] = tmpObj;
			}

		} else {
			switch (cla) {
			case (short) 0x8001:
				if (length != 7)
					arraycopy(SW_WRONG_DATA, (short) 0, resp, (short) 0, (short) SW_WRONG_DATA.length);
				if (ApduCommandTemplates.CAN == null) {
					ApduCommandTemplates.CAN = new byte[7];
				}
				arraycopy(command, dataOffset, ApduCommandTemplates.CAN, (short) 0, (short) 7);
				length = 0;
				break;

			case (short) 0x9102: // PPSE
				if (command[0] != 0x6F)
					arraycopy(SW_WRONG_DATA, (short) 0, resp, (short) 0, (short) SW_WRONG_DATA.length);
				if (command[2] != (byte) 0x84)
					arraycopy(SW_WRONG_DATA, (short) 0, resp, (short) 0, (short) SW_WRONG_DATA.length);
				if (command[18] != -91)
					arraycopy(SW_WRONG_DATA, (short) 0, resp, (short) 0, (short) SW_WRONG_DATA.length);
				if (command[23] != 0x61)
					arraycopy(SW_WRONG_DATA, (short) 0, resp, (short) 0, (short) SW_WRONG_DATA.length);
				final short n = (short) Lc;
				single_template_select_ppse_resp = new byte[(short) (n + (short) 2)];
				arraycopy(command, (short) 0, single_template_select_ppse_resp, (short) 0, (short) n);
				arraycopy(command, (short) 4, ApduCommandTemplates.dataBuffer01, (short) 0, (short) 3);
				scanTagLengths(single_template_select_ppse_resp, (short) 11,
						(short) (single_template_select_ppse_resp.length - 2));
				length = (short) command[(short) (24)];
				dataOffset = 25;
				break;

			case (short) 0x9103:
				if (command[0] != 0x6F)
					arraycopy(SW_WRONG_DATA, (short) 0, resp, (short) 0, (short) SW_WRONG_DATA.length);
				if (command[2] != (byte) 0x84)
					arraycopy(SW_WRONG_DATA, (short) 0, resp, (short) 0, (short) SW_WRONG_DATA.length);
				if (command[11] != -91)
					arraycopy(SW_WRONG_DATA, (short) 0, resp, (short) 0, (short) SW_WRONG_DATA.length);
				final short n1 = (short) Lc;
				paywaveSelectResponse = new byte[(short) (n1 + (short) 2)];
				arraycopy(command, (short) 0, paywaveSelectResponse, (short) 0, (short) n1);
				scanTagLengths(paywaveSelectResponse, (short) 11, (short) (paywaveSelectResponse.length - 2));
				length = 0;
				dataOffset = Lc;
				break;

			case (short) 0x9115:
				mode = 1;
				break;

			case (short) 0x9206:
				mode = 0;
				break;

			default:
				break;

			}
			final short l = (short) (length + dataOffset);
			short headerLength;

			for (short p = dataOffset; p < l; p += (short) (headerLength + tlv[1])) {
				headerLength = parseTlv(command, p, tlv);
				parseTag(tlv[0], command, (short) (p + headerLength), tlv[1]);
			}
		}

		return resp;
	}

	// Writes the token digits and the dynamic digits over the track 2 nibbles of a record
	private static void writeDynamicDigits(final byte[] arr) {
		final short X = track2DigitOffset;
		final byte[] CAN = ApduCommandTemplates.CAN;
		final short p = (short) (track2Record[2] * 2 + X);
		final short Z = (short) (p / 2);

		if ((p % 2) == 1) {
			arr[Z] = (byte) ((arr[Z] & 0xf0) + CAN[0]);
			arr[Z + 1] = (byte) ((CAN[1] << 4) + CAN[2]);
			arr[Z + 2] = (byte) ((CAN[3] << 4) + CAN[4]);
			arr[Z + 3] = (byte) ((CAN[5] << 4) + CAN[6]);
			arr[Z + 4] = (byte) ((PN[0] << 4) + PN[1]);
			arr[Z + 5] = (byte) ((PN[2] << 4) + PN[3]);
			arr[Z + 6] = (byte) ((PN[4] << 4) + PN[5]);
		} else {
			arr[Z] = (byte) ((CAN[0] << 4) + CAN[1]);
			arr[Z + 1] = (byte) ((CAN[2] << 4) + CAN[3]);
			arr[Z + 2] = (byte) ((CAN[4] << 4) + CAN[5]);
			arr[Z + 3] = (byte) ((CAN[6] << 4) + (arr[Z + 3] & 0xf));
			arr[Z + 3] = (byte) ((arr[Z + 3] & 0xf0) + PN[0]);
			arr[Z + 4] = (byte) ((PN[1] << 4) + PN[2]);
			arr[Z + 5] = (byte) ((PN[3] << 4) + PN[4]);
			arr[Z + 6] = (byte) ((PN[5] << 4) + (arr[Z + 6] & 0xf));
		}
	}

	protected static int handlePpseSelect(final byte[] command, final byte[] respApdu) {
		if (command.length < 4)
			return 0xFFFFFFF1;

		if (command[2] != 0x04)
			return 0xFFFFFFF1;

		if ((command[3] != 0x00) && (command[3] != 0x02))
			return 0xFFFFFFF1;

		if (flag == (byte) 0xA5) {
			resetDefaults();
		}

		int st;

		if (single_template_select_ppse_resp != null) {
			arraycopy(single_template_select_ppse_resp, (short) 0, respApdu, (short) 0,
					(short) single_template_select_ppse_resp.length);
			arraycopy(SW_SUCCESS, (short) 0, respApdu,
					(short) (single_template_select_ppse_resp.length - 2), (short) SW_SUCCESS.length);
			st = single_template_select_ppse_resp.length;
		} else {
			st = 0xFFFFFFFD;
		}

		return st;
	}

	protected static int fillSelectResponse(final byte[] command, final byte[] respApdu) {
		int ret;

		if (command.length < 5)
			return 0xFFFFFFF1;

		if (command[2] != 0x04)
			return 0xFFFFFFF1;

		if ((command[3] != 0x00) && (command[3] != 0x02))
			return 0xFFFFFFF1;

		if ((short) (command[(short) 4]) != (short) 7) {
			return 0xFFFFFFF1;
		}

		if (command.length < 5 + 7) {
			return 0xFFFFFFF1;
		}

		if ((!matchAtWithLength(CardKeys.getKeyB(), 2, command, 5, (short) command[4]))
				&& (!matchAtWithLength(CardKeys.getKeyC(), 0, command, 5, (short) command[4]))) {
			ret = 0xFFFFFFF1;
		} else if (paywaveSelectResponse != null) {
			arraycopy(paywaveSelectResponse, (short) 0, respApdu, (short) 0,
					(short) paywaveSelectResponse.length);
			arraycopy(SW_SUCCESS, (short) 0, respApdu,
					(short) (paywaveSelectResponse.length - 2), (short) SW_SUCCESS.length);
			ret = paywaveSelectResponse.length;
		} else {
			logDebug("", "SELECT_PAYWAVE_APDU_RESP_DGI9103 is null");
			ret = 0xFFFFFFFD;
		}

		return ret;
	}

	// Chooses the response template from the terminal transaction qualifiers
	private static byte updateTRNS(final byte[] arr) {
		int ret = 0x5A;
		final byte ttq = arr[7];

		if (((ttq & 0x80) == 0x80) && (((byte) aip[1] & 0x80) != 0x80)
				&& (((ttq & 0x20) != 0x20) || (((byte) aip[1] & 0x80) == 0x80))) {
			return (byte) 0xA5;
		}

		if ((ttq & 0x20) != 0)
			mode = 1;
		else if ((ttq & 0x80) != 0)
			mode = 0;
		else
			ret = 0xA5;

		return (byte) ret;
	}

	private static byte[] computeCryptogram(final byte[] arr) {
		buff = new byte[65];
		short m = 0;

		arraycopy(arr, pdolOffsets[1], buff, m, (short) 6);
		m += 6;

		arraycopy(arr, pdolOffsets[2], buff, m, (short) 6);
		m += 6;

		arraycopy(arr, pdolOffsets[3], buff, m, (short) 2);
		m += 2;

		arraycopy(arr, pdolOffsets[4], buff, m, (short) 5);
		m += 5;

		arraycopy(arr, pdolOffsets[5], buff, m, (short) 2);
		m += 2;

		arraycopy(arr, pdolOffsets[6], buff, m, (short) 3);
		m += 3;

		arraycopy(arr, pdolOffsets[7], buff, m, (short) 1);
		m += 1;

		arraycopy(arr, pdolOffsets[8], buff, m, (short) 4);
		m += 4;

		shortToBE(buff, m, aip[mode]);
		m += 2;

		shortToBE(buff, m, atc);
		m += 2;

		arraycopy(ApduCommandTemplates.dataBuffer23, (short) 0, ApduCommandTemplates.issuerApplicationData, (short) 13, (short) 4);
		arraycopy(ApduCommandTemplates.issuerApplicationData, (short) 0, buff, m, (short) ApduCommandTemplates.issuerApplicationData.length);

		byte[] res = encryption_ISO9797_1_MAC(buff);
		return res;
	}

	private static int BCD_FIX(final byte[] arr, final short X, final short Y) {
		int Z = 12;

		if (CardKeys.getCardCapabilityInformation() != 0) {
			generateDynamicDigits();
			final byte[] CAN = ApduCommandTemplates.CAN;
			final byte[] track2 = ApduCommandTemplates.qvsdcTrack2Data;

			if ((Z % 2) == 1) {
				track2[Z] = (byte) ((track2[Z] & 0xf0) + CAN[0]);
				track2[Z + 1] = (byte) ((CAN[1] << 4) + CAN[2]);
				track2[Z + 2] = (byte) ((CAN[3] << 4) + CAN[4]);
				track2[Z + 3] = (byte) ((CAN[5] << 4) + CAN[6]);
				track2[Z + 4] = (byte) ((PN[0] << 4) + PN[1]);
				track2[Z + 5] = (byte) ((PN[2] << 4) + PN[3]);
				track2[Z + 6] = (byte) ((PN[4] << 4) + PN[5]);
			} else {
				track2[Z] = (byte) ((CAN[0] << 4) + CAN[1]);
				track2[Z + 1] = (byte) ((CAN[2] << 4) + CAN[3]);
				track2[Z + 2] = (byte) ((CAN[4] << 4) + CAN[5]);
				track2[Z + 3] = (byte) ((CAN[6] << 4) + (track2[Z + 3] & 0xf));
				track2[Z + 3] = (byte) ((track2[Z + 3] & 0xf0) + PN[0]);
				track2[Z + 4] = (byte) ((PN[1] << 4) + PN[2]);
				track2[Z + 5] = (byte) ((PN[3] << 4) + PN[4]);
				track2[Z + 6] = (byte) ((PN[5] << 4) + (track2[Z + 6] & 0xf));
			}
		}

		return 0;
	}

	// Builds the 9F10 TLV (issuer application data) into out
	private static int writeIssuerApplicationData(final short length, final byte[] out) {
		out[shortToBE(out, (short) 0, (short) 0x9F10)] = (byte) length;
		short m = 3;
		arraycopy(ApduCommandTemplates.dataBuffer18, (short) 0, out, m, (short) 1);
		m++;
		arraycopy(ApduCommandTemplates.dataBuffer19, (short) 0, out, m, (short) 1);
		m++;
		arraycopy(ApduCommandTemplates.dataBuffer20, (short) 0, out, m, (short) 1);
		m++;
		arraycopy(ApduCommandTemplates.dataBuffer21, (short) 0, out, m, (short) 6);
		m += 6;
		arraycopy(ApduCommandTemplates.dataBuffer22, (short) 0, out, m, (short) 4);
		m += 4;
		arraycopy(ApduCommandTemplates.dataBuffer23, (short) 0, out, m, (short) 4);
		logDebug("", "" + toHex(ApduCommandTemplates.dataBuffer23));
		m += 4;
		arraycopy(ApduCommandTemplates.dataBuffer24, (short) 0, out, m, (short) 1);
		arraycopy(ApduCommandTemplates.dataBuffer25, (short) 0, out, (short) (m + 1), (short) 14);
		return 0;
	}

	// Locates tag 57 in the track 2 record and unpacks its digits
	public static void loadTrack2Digits() {
		final byte[] record = findRecord(track2Record[0], track2Record[1]);
		if (record != null) {
			if (panDigits == null) {
				panDigits = new byte[16];
			} else {
				Arrays.fill(panDigits, (byte) 0);
			}
			short p = 0;
			final short end = (short) record.length;
			while (p < end) {
				short headerLength = parseTlv(record, p, tlv);
				if (tlv[0] == 0x70) {
					p += headerLength;
					continue;
				}
				if (tlv[0] == 0x57) {
					track2Record[2] = (byte) (p + 2);
					break;
				}
				p += (short) (headerLength + tlv[1]);
			}
			final short start = (short) track2Record[2];
			final short separator = findTerminatorNibble(record, start);
			unpackNibbles(record, (short) (start * 2 + 4), panDigits, (short) 4, (short) (separator - 4));
			unpackNibbles(record, (short) (start * 2 + separator + 1), panDigits, separator, (short) 7);
			track2DigitOffset = (short) (separator + 8);
		}
	}

	// ISO 9797-1 MAC algorithm 3 (retail MAC) with the two halves of the session key
	private static byte[] encryption_ISO9797_1_MAC(final byte[] data) {
		logDebug("", "encryption_ISO9797_1_MAC Data: " + toHex(data));
		byte[] mac = new byte[8];
		byte[] keyLeft = new byte[8];
		byte[] keyRight = new byte[8];
		try {
			arraycopy(ApduCommandTemplates.luk, (short) 0, keyLeft, (short) 0, (short) 8);
			arraycopy(ApduCommandTemplates.luk, (short) 8, keyRight, (short) 0, (short) 8);
			int paddedLength = data.length + 1;
			if (paddedLength % 8 != 0) {
				paddedLength += 8 - paddedLength % 8;
			}
			byte[] padded = new byte[paddedLength];
			System.arraycopy(data, 0, padded, 0, data.length);
			SecretKeySpec leftKey = new SecretKeySpec(keyLeft, "DES");
			SecretKeySpec rightKey = new SecretKeySpec(keyRight, "DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			byte[] block = new byte[8];
			cipher.init(Cipher.ENCRYPT_MODE, leftKey);
			byte[] chain = cipher.doFinal(padded, 0, 8);
			int blocks = padded.length / 8;
			for (int b = 1; b < blocks; b++) {
				System.arraycopy(padded, b * 8, block, 0, 8);
				byte[] xored = xorBytes(chain, block);
				cipher.init(Cipher.ENCRYPT_MODE, leftKey);
				chain = cipher.doFinal(xored);
			}
			cipher.init(Cipher.DECRYPT_MODE, rightKey);
			byte[] decrypted = cipher.doFinal(chain);
			cipher.init(Cipher.ENCRYPT_MODE, leftKey);
			mac = cipher.doFinal(decrypted);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
				| IllegalBlockSizeException | BadPaddingException e) {
		}
		return mac;
	}

	private static byte[] encryptTripleDes(final byte[] data, final byte[] iv) {
		byte[] result = null;
		SecretKeySpec key = new SecretKeySpec(ApduCommandTemplates.luk, "DESede");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		logDebug("Data Input: ", toHex(data));
		try {
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
			result = cipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		logDebug("Data Out: ", toHex(result));
		return result;
	}

	public static byte[] desCbc(final byte[] data, final int offset, final int length, final byte[] key,
			final int mode) {
		byte[] result = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
			DESKeySpec spec = new DESKeySpec(key);
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
			byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0 };
			cipher.init(mode, secretKey, new IvParameterSpec(iv));
			result = cipher.doFinal(data, offset, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// Decimalizes a 3DES result into the six dynamic digits in PN
	private static byte[] generateDynamicDigits() {
		digitBuffer = new byte[32];
		arraycopy(panDigits, (short) 0, digitBuffer, (short) 16, (short) 16);
		arraycopy(encryptTripleDes(DIGIT_SEED, DIGIT_SEED_IV), (short) 0, digitBuffer, (short) 16, (short) 8);
		short count = 0;
		for (short n = 0; n < 16; n++) {
			if (n < 8) {
				byte b = digitBuffer[(short) (16 + n)];
				byte high = (byte) (b >> 4 & 0xf);
				if (high <= 9) {
					PN[count++] = high;
					if (count > 5) {
						return null;
					}
				}
				byte low = (byte) (b & 0xf);
				if (low <= 9) {
					PN[count++] = low;
					if (count > 5) {
						return null;
					}
				}
			} else {
				byte b = digitBuffer[(short) (8 + n)];
				byte high = (byte) (b >> 4 & 0xf);
				if (high >= 10) {
					PN[count++] = (byte) (high - 10);
					if (count > 5) {
						return null;
					}
				}
				byte low = (byte) (b & 0xf);
				if (low >= 10) {
					PN[count++] = (byte) (low - 10);
					if (count > 5) {
						return null;
					}
				}
			}
		}
		return null;
	}

	// Derives the three BCD bytes of accountNoAAN from the given hex string
	public static void computeAccountNo(String s) {
		String padded = new StringBuilder().append(s).append("80").append("00000000000000000000000000").toString();
		int length = padded.length() / 2;
		byte[] work = new byte[32];
		byte[] digits = new byte[6];
		System.arraycopy(hexToBytes(padded), 0, work, 0, length);
		System.arraycopy(desCbc(work, 0, length, ApduCommandTemplates.luk, 1), 0, work, 16, 8);
		short count = 0;
		for (short n = 0; n < 16; n++) {
			if (n < 8) {
				byte b = work[(short) (16 + n)];
				byte high = (byte) (b >> 4 & 0xf);
				if (high <= 9) {
					digits[count++] = high;
					if (count > 5) {
						break;
					}
				}
				byte low = (byte) (b & 0xf);
				if (low <= 9) {
					digits[count++] = low;
					if (count > 5) {
						break;
					}
				}
			} else {
				byte b = work[(short) (8 + n)];
				byte high = (byte) (b >> 4 & 0xf);
				if (high >= 10) {
					digits[count++] = (byte) (high - 10);
					if (count > 5) {
						break;
					}
				}
				byte low = (byte) (b & 0xf);
				if (low >= 10) {
					digits[count++] = (byte) (low - 10);
					if (count > 5) {
						break;
					}
				}
			}
		}
		accountNoAAN[0] = (byte) ((digits[0] << 4) + digits[1]);
		accountNoAAN[1] = (byte) ((digits[2] << 4) + digits[3]);
		accountNoAAN[2] = (byte) ((digits[4] << 4) + digits[5]);
	}

	// Builds the GPO response data; mnn 0 is format 1, otherwise format 2 TLVs
	private static byte[] buildGpoResponseData(final byte[] arr, final short mnn) {
		byte b[] = (byte[]) afl[mnn];
		byte t[] = null;
		byte[] dMain = new byte[256];
		byte[] dCopy = new byte[256];
		short m;

		if (mnn == 0) {
			m = shortToBE(dMain, (short) 0, aip[mnn]);

			if ((afl[mnn] != null) && ((short) b.length != 0)) {
				arraycopy(b, (short) 0, dMain, m, (short) b.length);
				m += (short) b.length;
			}
		} else {
			updateFlags(arr);

			m = shortToBE(dMain, shortToBE(dMain, (short) 0, (short) 0x8202), aip[mnn]);

			if ((afl[mnn] != null) && ((short) b.length != 0)) {
				dMain[m] = (byte) 0x94;
				m++;
				dMain[m] = (byte) b.length;
				m++;
				arraycopy(b, (short) 0, dMain, m, (short) b.length);
				m += (short) b.length;
			}

			if (ApduCommandTemplates.qvsdcTrack2Data != null) {
				dMain[m] = (byte) 0x57;
				m++;
				dMain[m] = (byte) ApduCommandTemplates.qvsdcTrack2Data.length;
				m++;
				logDebug("", "" + ApduCommandTemplates.qvsdcTrack2Data.length);
				arraycopy(ApduCommandTemplates.qvsdcTrack2Data, (short) 0, dMain, m, (short) ApduCommandTemplates.qvsdcTrack2Data.length);
				m += (short) ApduCommandTemplates.qvsdcTrack2Data.length;
			}

			if (ApduCommandTemplates.panSequenceNumber != null) {
				dMain[shortToBE(dMain, m, (short) 0x5F34)] = (byte) ApduCommandTemplates.panSequenceNumber.length;
				m += 3;
				arraycopy(ApduCommandTemplates.panSequenceNumber, (short) 0, dMain, m, (short) ApduCommandTemplates.panSequenceNumber.length);
				m += (short) ApduCommandTemplates.panSequenceNumber.length;
			}

			if (ApduCommandTemplates.issuerApplicationData != null) {
				writeIssuerApplicationData((short) ApduCommandTemplates.issuerApplicationData.length, dCopy);
				arraycopy(dCopy, (short) 0, dMain, m, (short) (ApduCommandTemplates.issuerApplicationData.length + 3));
				m += (short) (ApduCommandTemplates.issuerApplicationData.length + 3);
			}

			if (ApduCommandTemplates.applicationCryptogram != null) {
				dMain[shortToBE(dMain, m, (short) 0x9F26)] = (byte) ApduCommandTemplates.applicationCryptogram.length;
				m += 3;
				arraycopy(computeCryptogram(arr), (short) 0, dMain, m, (short) ApduCommandTemplates.applicationCryptogram.length);
				m += (short) ApduCommandTemplates.applicationCryptogram.length;
			}

			if (ApduCommandTemplates.cryptogramInformationData != null) {
				dMain[shortToBE(dMain, m, (short) 0x9F27)] = (byte) ApduCommandTemplates.cryptogramInformationData.length;
				m += 3;
				arraycopy(ApduCommandTemplates.cryptogramInformationData, (short) 0, dMain, m, (short) ApduCommandTemplates.cryptogramInformationData.length);
				m += (short) ApduCommandTemplates.cryptogramInformationData.length;
			}

			dMain[shortToBE(dMain, m, (short) 0x9F36)] = (byte) 0x02;
			m = shortToBE(dMain, (short) (m + 3), atc);

			if (ApduCommandTemplates.cardTransactionQualifiers != null) {
				dMain[shortToBE(dMain, m, (short) 0x9F6C)] = (byte) ApduCommandTemplates.cardTransactionQualifiers.length;
				m += 3;
				arraycopy(ApduCommandTemplates.cardTransactionQualifiers, (short) 0, dMain, m, (short) ApduCommandTemplates.cardTransactionQualifiers.length);
				m += (short) ApduCommandTemplates.cardTransactionQualifiers.length;
			}

			if (ApduCommandTemplates.formFactorIndicator != null) {
				dMain[shortToBE(dMain, m, (short) 0x9F6E)] = (byte) ApduCommandTemplates.formFactorIndicator.length;
				m += 3;
				arraycopy(ApduCommandTemplates.formFactorIndicator, (short) 0, dMain, m, (short) ApduCommandTemplates.formFactorIndicator.length);
				m += (short) ApduCommandTemplates.formFactorIndicator.length;
			}
		}

		t = new byte[m];
		arraycopy(dMain, (short) 0, t, (short) 0, (short) t.length);

		return t;
	}

	protected static byte[] buildTemplate77(final byte[] arr) {
		byte t[] = buildGpoResponseData(arr, (short) 1);
		short m = 0;
		buff_77 = new byte[(short) (t.length + (short) 4)];
		buff_77[m] = 0x77;
		m++;
		buff_77[m] = (byte) t.length;
		m++;
		arraycopy(t, (short) 0, buff_77, m, (short) t.length);
		m += (short) t.length;
		shortToBE(buff_77, m, (short) 0x9000);

		return (byte[]) buff_77;
	}

	protected static byte[] buildTemplate80(final byte[] arr) {
		byte t[] = buildGpoResponseData(arr, (short) 0);
		short m = 0;

		buff80 = new byte[(short) (t.length + (short) 4)];
		buff80[m] = (byte) 0x80;
		m++;
		buff80[m] = (byte) t.length;
		m++;
		arraycopy(t, (short) 0, buff80, m, (short) t.length);
		m += (short) t.length;
		shortToBE(buff80, m, (short) 0x9000);

		return buff80;
	}

	protected static int handleGpoCommand(final byte[] arr, final byte[] respData) {
		int ret = 0;
		byte[] Data_Object = null;

		if (arr.length < 7)
			return 0xFFFFFFF9;

		if (arr[2] != 0x00)
			return 0xFFFFFFF9;
		if (arr[3] != 0x00)
			return 0xFFFFFFF9;

		// command template tag
		if ((byte) arr[5] != (byte) 0x83)
			return 0xFFFFFFF9;

		final short ammt = (short) arr[6];

		if (ammt == 0)
			return 0xFFFFFFF9;

		if (ammt != (short) ((int) ((int) arr[4] & 0xFF) - 2))
			return 0xFFFFFFF9;

		if (ammt != pdolLength)
			return 0xFFFFFFF9;

		if ((ammt < 0) || (arr.length < 7 + ammt))
			return 0xFFFFFFF9;

		if (updateTRNS(arr) != 0x5A)
			return 0xFFFFFFFD;

		if (mode == 0x00) {
			Data_Object = (byte[]) buildTemplate80((byte[]) arr);
			arraycopy(Data_Object, (short) 0, respData, (short) 0, (short) Data_Object.length);
			ret = Data_Object.length;
		} else if (mode == 0x01) {
			Data_Object = (byte[]) buildTemplate77((byte[]) arr);
			arraycopy(Data_Object, (short) 0, respData, (short) 0, (short) Data_Object.length);
			ret = Data_Object.length;
		} else {
			return 0xFFFFFFFA;
		}

		return ret;
	}

	protected static int handleRecordCommand(final byte[] arr, final byte[] ResData) {
		int ret = 0;
		byte[] data = null;

		if (arr.length < 4)
			return 0xFFFFFFF8;

		byte offset = arr[2];
		final byte id = (byte) ((arr[3] >> 3) & 0x1F);

		data = findRecord(id, offset);

		if (data != null) {
			short offsett = (short) (data.length + 2);
			byte dataa[] = new byte[offsett];

			arraycopy(data, (short) 0, dataa, (short) 0, (short) data.length);
			dataa[data.length] = (byte) 0x90;
			dataa[(short) (data.length + 1)] = (byte) 0x00;

			if ((mode == 0x00) && (track2DigitOffset != -1)
					&& (track2Record != null) && (id == track2Record[BYTE_0])
					&& (offset == track2Record[BYTE_1])) {
				generateDynamicDigits();
				writeDynamicDigits(dataa);
			}

			arraycopy(dataa, (short) 0, ResData, (short) 0, (short) dataa.length);
			ret = dataa.length;

		} else {
			ret = 0xFFFFFFF8;
		}

		return ret;
	}

	protected static int getDataObject(final short arSA, final byte[] arKO) {
		byte rbuf[] = new byte[2];
		short offset = 0;

		arraycopy(SW_SUCCESS, (short) 0, rbuf, (short) 0, (short) SW_SUCCESS.length);

		switch (arSA) {
		case (short) 0x9F36:
			shortToBE(arKO, (short) 0, arSA);
			shortToBE(arKO, (short) 3, atc);
			offset = 2;
			break;
		case (short) 0x9F68:
			if (ApduCommandTemplates.cardAdditionalProcesses != null) {
				shortToBE(arKO, (short) 0, arSA);
				arraycopy(ApduCommandTemplates.cardAdditionalProcesses, (short) 0, arKO, (short) 3,
						(short) ApduCommandTemplates.cardAdditionalProcesses.length);
				offset = (short) ApduCommandTemplates.cardAdditionalProcesses.length;
			}
			break;
		case (short) 0x9F6C:
			if (ApduCommandTemplates.cardTransactionQualifiers != null) {
				shortToBE(arKO, (short) 0, arSA);
				arraycopy(ApduCommandTemplates.cardTransactionQualifiers, (short) 0, arKO, (short) 3,
						(short) ApduCommandTemplates.cardTransactionQualifiers.length);
				offset = (short) ApduCommandTemplates.cardTransactionQualifiers.length;
			}
			break;
		case (short) 0x9F6E:
			if (ApduCommandTemplates.formFactorIndicator != null) {
				shortToBE(arKO, (short) 0, arSA);
				arraycopy(ApduCommandTemplates.formFactorIndicator, (short) 0, arKO, (short) 3,
						(short) ApduCommandTemplates.formFactorIndicator.length);
				offset = (short) ApduCommandTemplates.formFactorIndicator.length;
			}
			break;
		case (short) 0x9F7D:
			if (TAG_9F7D_VALUE != null) {
				shortToBE(arKO, (short) 0, arSA);
				arraycopy(TAG_9F7D_VALUE, (short) 0, arKO, (short) 3, (short) TAG_9F7D_VALUE.length);
				offset = (short) TAG_9F7D_VALUE.length;
			}
			break;
		default:
			return 0xFFFFFFFA;
		}

		arKO[2] = (byte) offset;
		return offset + 3;
	}

	private static byte nextCounter() {
		if (atc < 65535) {

			atc++;

			if ((atc < 65535) && (atc > 0)) {
				return 0x5A;
			}
			return (byte) 0xA5;
		}
		return (byte) 0xA5;
	}

	// Copies the value of every 61 (application template) entry into recordData
	protected static short countRecords(final byte[] arr, short offset, final short length) {
		final byte[] temp_tlvBuffer = SW_SUCCESS;
		short recordCnt = 0;

		if (recordData == null) {
			recordData = new Object[4];
		}

		while (offset < length) {
			short headerLength = parseTlv(arr, offset, tlv);
			if ((tlv[0] != (short) 0xA5) && (tlv[0] != (short) 0xBF0C)
					&& (tlv[0] != (short) 0x84)) {
				if (tlv[0] == (short) 0x61) {
					short len61 = (short) arr[(short) (offset + (short) 3)];
					short k = (short) (offset + (short) 4);

					if (recordData[recordCnt] == null) {
						recordData[recordCnt] = new byte[len61];
					}

					arraycopy(arr, k, (byte[]) recordData[recordCnt], (short) 0, len61);

					recordCnt++;
				}
				offset += (short) (headerLength + tlv[1]);
				continue;
			}
			// step into the constructed template
			offset += headerLength;
		}

		return recordCnt;
	}

	// Parses the PDOL (tag 9F38) out of an FCI
	protected static int scanTagLengths(final byte[] tlvBuffer, short offset, final short length) {
		while (offset < length) {
			short headerLength = parseTlv(tlvBuffer, offset, tlv);
			if ((tlv[0] != (short) 0xA5) && (tlv[0] != (short) 0xBF0C)) {
				if (tlv[0] == (short) 0x9F38) {
					pdolLength = findTagOffsets(tlvBuffer, (short) (offset + headerLength), tlv[1], PDOL_TAGS, pdolOffsets, (short) 7);
				}
				offset += (short) (headerLength + tlv[1]);
				continue;
			}
			offset += headerLength;
		}
		return 0;
	}

	protected static byte updateFlags(final byte[] arr) {

		byte ret = (byte) 0x5A;

		byte gD1;
		byte gD2;
		byte gD3;

		gD1 = arr[pdolOffsets[0]];
		gD2 = arr[(short) (pdolOffsets[0] + 1)];
		gD3 = arr[(short) (pdolOffsets[0] + 2)];

		if (ApduCommandTemplates.cardTransactionQualifiers != null) {
			if (((gD2 & 0x40) != 0)
					&& (ApduCommandTemplates.cardAdditionalProcesses != null)
					&& (((gD1 & 0x04) == 0) || (((ApduCommandTemplates.cardAdditionalProcesses[2] & 0x80) == 0) && ((ApduCommandTemplates.cardAdditionalProcesses[2] & 0x40) == 0)))
					&& (((gD3 & 0x40) == 0) || ((ApduCommandTemplates.cardAdditionalProcesses[2] & 0x08) == 0))
					&& ((gD1 & 0x02) != 0) && ((ApduCommandTemplates.cardAdditionalProcesses[2] & 0x10) != 0)) {
				// the result of this check is not used
			}

			ApduCommandTemplates.dataBuffer21[1] |= 0x20;
		}

		return ret;
	}

	public static byte getFlag() {
		return flag;
	}

	public static void setFlag(byte mm) {
		flag = mm;
	}
}
