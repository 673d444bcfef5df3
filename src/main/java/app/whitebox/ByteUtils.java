/*
 * Converts between byte arrays and text (hex, decimal, BCD digits), reads and writes big-endian
 * integers, copies and XORs byte and nibble ranges, parses BER-TLV headers, and shows an Android
 * alert dialog. Most helpers are static and stateless. The exception is the TLV walkers
 * parseTlvTags and sumTlvLengths, which call parseTlvHeader and then read the lastTag and
 * lastLength fields it has just written, so each header's values must be consumed before the next
 * parse.
 */
package app.whitebox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Locale;
import java.util.StringTokenizer;

public class ByteUtils {
	public static final byte ZERO = (byte)0x00;
	public static final byte ONE = (byte)0x01;

	/**
	 * Compares orig from start to its end against chk from offset. A null orig matches anything,
	 * and a null chk fails against a non-null orig. chk must hold orig.length - start bytes after
	 * offset.
	 */
	static boolean matchPrefix(byte[] orig, int start, byte[] chk, int offset) {
		if (orig == null) {
			return true;
		}

		if (chk == null) {
			return false;
		}

		int i = offset;
		for (int j = start; j < orig.length; j++) {
			if (chk[i++] != orig[j]) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Same rules as matchPrefix, but only len bytes are compared, so orig may extend past the
	 * region.
	 */
	static boolean matchRegion(byte[] orig, int start, byte[] chk, int offset, int len) {
		if (orig == null) {
			return true;
		}

		if (chk == null) {
			return false;
		}

		int i = offset;
		for (int j = start; j < start+len; j++) {
			if (chk[i++] != orig[j]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Keeps the low 16 bits and drops an all-ones high byte, as a sign-extended byte would have.
	 * One zero pads values below 0x10 and in 0x100 to 0xFFF: 0xFFAB gives "AB", 0x0123 gives
	 * "0123", 0x5 gives "05", 0x1A gives "1A".
	 */
	public static String toHexWord(int number) {
		StringBuffer buffer = new StringBuffer();
		number = number & 0xFFFF;
		if ((number & 0xFF00) == 0xFF00) {
			number = (number & 0xFF);
		}
		if (number < 0x10) {
			buffer.append("0");
		} else if (number > 0xFF && number < 0x1000) {
			buffer.append("0");
		}
		buffer.append(Integer.toHexString(number).toUpperCase(Locale.US));
		return buffer.toString();
	}

	/**
	 * Emits the prefix and the hex of the first length bytes as two messages through logMessage.
	 */
	public static void logHex(String tag, byte[] buffer, String prefix, int length) {
		ByteUtils.logMessage( tag , prefix + ": " );
		ByteUtils.logMessage( tag, ByteUtils.bytesToHex(buffer, 0, length) );
	}

	/**
	 * Reads count bytes as a big-endian unsigned value, walking from the last byte with a growing
	 * multiplier. For example, {0x01, 0x02} gives 2 + 1*256 = 258. More than eight bytes overflows
	 * the long.
	 */
	public static long readUnsignedAt(byte[] arr, int pos, int count) {
		long value = 0;
		long mult = 1;
		for (int i = pos+count-1; i >= pos; i--) {
			value = value + mult*(arr[i] & 0xFF);
			mult = mult*256;
		}
		return value;
	}

	public static long  readUnsigned(byte[] arr) {
		return readUnsignedAt(arr, 0, arr.length);
	}

	/**
	 * Splits on whitespace, parses each token as base 16 and keeps its low byte, so "0A FF 1"
	 * gives {0x0A, 0xFF, 0x01}. A non-hex token throws NumberFormatException.
	 */
	public static byte [] parseHexTokens(String s) {
		if (s == null) {
			return null;
		}

		StringTokenizer st = new StringTokenizer(s);
		byte [] buf = new byte[st.countTokens()];
 
		int i = 0;
		while( st.hasMoreTokens() ){
			Integer val = Integer.parseInt( st.nextToken(), 16);
			buf[i++] = (byte)( 0xFF & val.byteValue() );
		}

		return buf;
	}
	
	/**
	 * An empty delimiter means fixed two-character chunks in the given radix, and an odd-length
	 * string throws on the last substring. Any other delimiter ignores both its own text and
	 * radix, and hands off to whitespace tokenizing.
	 */
	public static byte [] parseDigitsRadix(String s, String del, int radix) {
		if (s == null) {
			return null;
		}

		byte [] buf = new byte[s.length() / 2];
		if (del.equals("")) {
			for (int i = 0, j = 0; i < s.length(); ) {
				String sub = s.substring(i, i + 2);
				buf[j++] = (byte)Integer.parseInt(sub, radix);
				i += 2;
			}
		} else {
			buf = parseHexTokens(s);
		}

		return buf;
	}

	static String bytesToHex(byte[] buf, int offset, int length) {
		if (buf != null) {
			StringBuffer buffer = new StringBuffer(length);
			for (int i=0; i < length; i++) {
				if (i != 0 && i%16 == 0) {
				}

				// Masking with 0xFF stops sign extension, so (byte)0xAB becomes "ab" rather than
				// eight digits, then is uppercased.
				String hex = Integer.toHexString((buf[i+offset] & 0xFF));
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				buffer.append(hex.toUpperCase(Locale.US));
			}
			return buffer.toString();
		} else {
			return "";
		}

	}
	/**
	 * Bytes 0x20 to 0x7D print as their character and all others as two hex digits. A separator
	 * follows every item, including the last, and uppercasing also affects letters: {0x61, 0x0A}
	 * with " " gives "A 0A ".
	 */
	static String formatBytes(byte[] buf, int offset, int length, String separator) {
		if (buf != null) {
			StringBuffer buffer = new StringBuffer(length);
			for (int i=0; i < length; i++) {
				if (i != 0 && i%16 == 0) {
				}

				String aux;

				// printable bytes as characters, others as two hex digits
				if (buf[i + offset] < 0x20 || buf[i + offset] > 0x7D) {
					aux = Integer.toHexString( (buf[i + offset] & 0xFF) );
					if (aux.length() == 1)
						aux = '0' + aux;
				} else {
					char c = (char)(buf[i + offset] & 0xFF);
					aux = "" + c;
				}
				aux = aux.toUpperCase();
				buffer.append(aux + separator);
			}
			return buffer.toString();
		} else {
			return "";
		}
	}

	/**
	 * Writes each byte as an unsigned decimal padded to at least two digits, so 5 gives "05" and
	 * 200 gives "200", each followed by the separator.
	 */
	static String formatDecimalBytes(byte[] buf, int offset, int length, String separator) {
		if (buf != null) {
			StringBuffer buffer = new StringBuffer(length);
			for (int i=0; i < length; i++) {
				if (i != 0 && i%16 == 0) {
				}

				String aux;
				aux = Integer.toString((buf[i + offset] & 0xFF));
				if (aux.length() == 1)
					aux = '0' + aux;
				aux = aux.toUpperCase();
				buffer.append(aux + separator);
			}
			return buffer.toString();
		} else {
			return "";
		}
	}


	public static String toHex(byte [] in) {
		if (in != null)
			return bytesToHex(in, 0, in.length);
		else
			return "";
	}

	/**
	 * Copies len bytes one at a time from the start of the range. The short parameters cap
	 * positions at 32767.
	 */
	public static void copyBytes(byte [] source, short pos, byte [] dest, short dpos, short len) {
		for (int i=0; i < len; i++) {
			dest[dpos+i] = source[pos+i];
		}
	}

	/**
	 * Unpacks two decimal digits per byte, high nibble first, with the last byte least
	 * significant. {0x12, 0x34} gives 4 + 30 + 200 + 1000 = 1234. Nibbles above 9 are not checked.
	 */
	static long bcdToLong(byte bcd[]) {
		long result = 0, mult = 1;
		for (int i = bcd.length-1; i >= 0; i--) {
			result = result + mult*(bcd[i] & 0x0F);
			mult = mult*10;
			result = result + mult*((bcd[i] & 0xF0) >> 4);
			mult = mult*10;
		}
		return result;
	}

	/**
	 * Uses ceil(digits/2) bytes, so zero gives an empty array. For 12345, the loop fills bcd as
	 * {0x45, 0x23, 0x01} from the low digits up, and the swap below yields {0x01, 0x23, 0x45}.
	 */
	public static byte [] intToBcd(int in) {
		int digits = 0;
		int temp = in;
		while (temp != 0) {
			digits++;
			temp /= 10;
		}

		int byteLen = (digits % 2 == 0) ? (digits / 2) : (digits + 1)/2;
		boolean isOdd;

		if (digits % 2 != 0) {
			isOdd = true;
		} else {
			isOdd = false;
		}

		byte[] bcd = new byte[byteLen];
		for (int i=0; i<digits; i++) {
			byte digit = (byte) (in % 10);
			if (i == (digits - 1) && isOdd) {
				bcd[i / 2] = digit;
			} else if (i % 2 == 0) {
				bcd[i / 2] = digit;
			} else {
				byte shiftedDigit = (byte) (digit << 4);
				bcd[i / 2] |= shiftedDigit;
			}
			in /= 10;
		}

		// digits were packed least significant first; reverse the bytes
		for (int i = 0; i < byteLen / 2; i++) {
			byte temp1 = bcd[i];
			bcd[i] = bcd[byteLen - i - 1];
			bcd[byteLen - i - 1] = temp1;
		}
		
		return bcd;
	}
	
	/**
	 * Right-aligns the digits into six bytes with leading zero bytes. "12345" gives 00 00 00 01 23
	 * 45, only the last 12 digits are used, and an empty string throws at charAt(-1).
	 */
	static byte[] packBcd6(String digits) {
		byte[] b = new byte[6];
		int d = digits.length();
		int i = d - 1;
		for (int j = 5; j >= 0; j--) {
			b[j] = (byte) (digits.charAt(i--) - '0');
			if (i < 0) {
				break;
			}
			b[j] |= (byte) ((digits.charAt(i--) - '0') << 4);
			if (i < 0) {
				break;
			}
		}
		return b;
	}
	
	/**
	 * Same behaviour as parseDigitsRadix with radix 16.
	 */
	public static byte [] parseHexPairs(String s, String del) {
		if (s == null) {
			return null;
		}

		byte [] buf = new byte[s.length() / 2];
		if (del.equals("")) {
			for (int i = 0, j = 0; i < s.length(); ) {
				String sub = s.substring(i, i + 2);
				buf[j++] = (byte)Integer.parseInt(sub, 16);
				i += 2;
			}
		} else {
			buf = parseHexTokens(s);
		}

		return buf;
	}

	static String bytesToHexString(byte [] in) {
		if (in != null)
			return bytesToHex(in, 0, in.length);
		else
			return "";
	}

	public static final short makeShort( byte hi, byte lo ) {
		// Masking lo keeps its sign bit out of the high byte, so (0x12, (byte)0xFF) gives 0x12FF.
		return (short) ( ((short) hi << 8)  + ( (short) lo & 0x00FF) );
	}

	public static final short readShort( byte[] buffer, short offset ) {
		return makeShort( buffer[ offset ], buffer[ (short) (offset + 1) ] );
	}

	/**
	 * Stores the value big-endian and returns the offset just past it, so writes can be chained.
	 */
	public static final short writeShort( byte[] buffer, short offset, short value ) {
		buffer[ offset ] = (byte) (value >> 8);
		buffer[ offset + 1 ] = (byte) value;
		return (short) (offset + 2);
	}

	public static String formatHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The %X conversion treats a negative Byte as unsigned, so (byte)0xAB prints "AB".
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/**
	 * Reads pairs of hex characters, high nibble first: "1aF0" gives {0x1A, 0xF0}. An odd length
	 * throws at charAt(i+1).
	 */
	public static byte[] parseHexString(String hex) {
		int len = hex.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
					| Character.digit(hex.charAt(i+1), 16));
		}
		return data;
	}

	public static short readUnsignedByte( byte[] buffer, short offset ) {
		return (short) ( buffer[ offset  ] & (short) 0xFF);
	}
	
	// Reads a TLV header into tag[0] (tag) and tag[1] (length); returns the header size.
	public static short parseTlv( final byte[] buffer, final short offset, final short[] tag ) {
		// Skips 0x00 and 0xFF padding before the tag. The returned size counts the skipped bytes.
		short pos = offset;

		while (buffer[pos] == 0x00 || buffer[pos] == (byte) 0xFF) {
			pos++;
		}

		short posTag = pos;
		// Low five bits all set marks a multi-byte tag, and later tag bytes continue while bit 8
		// is set. For example, 9F 1A 02 gives tag 0x9F1A, length 2 and size 3.
		if ((buffer[pos] & 0x1F) == 0x1F) {
			do {
				pos++;
			} while ((buffer[pos] & 0x80) == 0x80);
		}

		pos++;

		short tagLen = (short) (pos - posTag);
		// Only one- or two-byte tags are stored, so a longer tag leaves tag[0] as it was.
		if (tagLen == 1) {
			tag[0] = (short)(buffer[posTag] & 0x00ff);
		} else if (tagLen == 2) {
			tag[0] = (short) (((short)(buffer[posTag] & 0x00ff) << 8) + (buffer[(short)(posTag + 1)] & 0x00ff));
		}

		tag[1] = 0;
		byte fieldLen = 0;

		// With bit 8 clear the byte is the length (0 to 127). Otherwise its low seven bits count
		// the big-endian length bytes that follow: 82 01 00 gives 1*256 + 0 = 256.
		if ((buffer[pos] & 0x80) == 0x00) {
			tag[1] = buffer[pos];
		} else {
			fieldLen = (byte)(buffer[pos] & 0x7F);

			for (byte i = 0; fieldLen > 0; fieldLen--, i++) {
				pos++;
				tag[1] += buffer[pos] < 0 ? buffer[pos] + 0x100 : buffer[pos];
				if (fieldLen > 1) {
					tag[1] *= 256;
				}
			}
		}

		return (short)(pos + 1 - offset);
	}
	
	/**
	 * Scans from pos for the first nibble equal to 0xD and returns its nibble index counted from
	 * pos. A high nibble in byte k gives 2k and a low one gives 2k+1, so {0x12, 0x3D} gives 3.
	 * Returns -1 if none is found.
	 */
	public static short findSentinelNibble( byte[] buffer, short pos ) {
		short len = (short) buffer.length;
		for (short i = pos; i < len; i++) {
			if ((buffer[i] & (byte) 0xF0) == (byte) 0xD0) {
				return ((short) ((i - pos) * 2));
			} else if ((buffer[i] & (byte) 

					0x0F) == (byte) 0x0D) {
				return ((short) (((i - pos) * 2) + 1));
			}
		}
		return (-1);
	}

	// Offsets and length are counted in nibbles.
	public static void copyNibbles(byte[] srcbuffer, short srcoffset, byte[] dstbuffer, short dstoffset,
								   short _len) {
		// An even nibble offset means the high nibble of byte offset/2.
		boolean isSrcAligned = (srcoffset) % 2 == 0;
		boolean isDstAligned = (dstoffset) % 2 == 0;

		// When both offsets are odd, copying one low nibble first leaves both aligned.
		if (isSrcAligned == false && isDstAligned == false) {
			dstbuffer[(short) (dstoffset / 2)] = (byte) ((dstbuffer[(short) (dstoffset / 2)] & 0xF0) + (srcbuffer[(short) (srcoffset / 2)] & 0x0F));
			_len--;
			dstoffset++;
			srcoffset++;
			isDstAligned = true;
			isSrcAligned = true;
		}

		// Whole bytes go through copyBytes. An odd trailing nibble lands in the high half of the
		// next destination byte, and its low half is kept.
		if (isSrcAligned == true && isDstAligned == true) {
			copyBytes(srcbuffer, (short) (srcoffset / 2), dstbuffer, (short) (dstoffset / 2), (short) (_len / 2));

			if (_len % 2 != 0) {
				int temp = (short) ((short) (dstoffset + _len) / 2);
				dstbuffer[temp] = (byte) ((dstbuffer[temp] & 0x0f) + (srcbuffer[(short) ((short) (srcoffset + _len) / 2)] & 0xf0));
			}
		} else if (isDstAligned == true) {
			// An odd source with an even destination builds each destination byte from one source
			// low nibble followed by the next source high nibble.
			short i = (short) (srcoffset / 2);
			short j = (short) (dstoffset / 2);
			short limit = (short) (j + (_len / 2));
			for (; j < limit; j++) {
				dstbuffer[j] = (byte) (srcbuffer[i] << 4);
				i++;
				dstbuffer[j] += (byte) ((srcbuffer[i] >> 4) & (byte) 0x0F);
			}
			if (_len % 2 != 0)
				dstbuffer[j] = (byte) ((dstbuffer[j] & 0x0f) + (srcbuffer[i] << 4));
		} else {
			// An even source with an odd destination splits each source byte across the low half
			// of one destination byte and the high half of the next.
			short i = (short) (dstoffset / 2);
			short j = (short) (srcoffset / 2);
			short limit = (short) (j + (_len / 2));

			for (; j < limit; j++) {
				dstbuffer[i] = (byte) ((dstbuffer[i] & 0xF0) + ((srcbuffer[j] >> 4) & 0x0f));
				i++;
				dstbuffer[i] = (byte) ((dstbuffer[i] & 0x0F) + (srcbuffer[j] << 4));
			}
			if (_len % 2 != 0)
				dstbuffer[i] = (byte) ((dstbuffer[i] & 0xF0) + ((srcbuffer[j] >> 4) & 0x0f));
		}
	}

	/**
	 * For each header whose tag is in tags, records the running count in positions[i]. The count
	 * starts at basePos, plus one when the summed lengths exceed 0x7F (the point where BER needs a
	 * long-form length byte), and grows by each length byte. pos moves by the header size alone.
	 * Unmatched entries are left untouched, a repeated tag overwrites, and the summed lengths are
	 * returned.
	 */
	public static short parseTlvTags(final byte[] buffer, final short offset, final short len, short[] tags, short[] positions, short basePos) {
		short pos = offset;

		short inLen = sumTlvLengths(buffer, offset, len);

		short length = basePos;

		if (inLen > 0x7f) {
			length++;
		}

		while (pos < (short) (offset + len)) {
			short step = parseTlvHeader(buffer, pos);
			for (short i=0; i<tags.length; i++) {
				if (lastTag == tags[i]) {
					positions[i] = length;
					break;
				}
			}
			pos += step;
			length += lastLength;
		}

		return inLen;
	}

	/**
	 * Adds the single-byte length of every header in the range. pos advances by the header size
	 * alone.
	 */
	public static short sumTlvLengths(final byte[] buffer, final short offset, final short len) {
		short pos = offset;

		short inLen = 0;

		while (pos < (short) (offset + len)) {
			short step = parseTlvHeader(buffer, pos);
			inLen += lastLength;
			pos += step;
		}
		return inLen;
	}

	/**
	 * Written by parseTlvHeader and read right after each call by the two walkers.
	 */
	private static short lastTag;
	private static short lastLength;

	// Stores the parsed tag and single-byte length in lastTag and lastLength; returns the header size.
	private static short parseTlvHeader(final byte[] buffer, final short offset) {
		short pos = offset;

		while (buffer[pos] == 0x00 || buffer[pos] == (byte) 0xFF) {
			pos++;
		}

		short posTag = pos;
		if ((buffer[pos] & 0x1F) == 0x1F) {
			do {
				pos++;
			} while ((buffer[pos] & 0x80) == 0x80);
		}

		pos++;

		short tagLen = (short) (pos - posTag);
		if (tagLen == 1) {
			lastTag = (short)(buffer[posTag] & 0x00ff);
		} else if (tagLen == 2) {
			lastTag = (short) (((short)(buffer[posTag] & 0x00ff) << 8) + (buffer[(short)(posTag + 1)] & 0x00ff));
		}

		lastLength = 0;
		// The byte after the tag is taken whole as an unsigned length, so 0x81 yields 129.
		lastLength = (short)(buffer[pos] & 0x00ff);

		return (short)(pos + 1 - offset);
	}

	/**
	 * The result has a's length, and b must be at least that long.
	 */
	public static byte[] xorBytes(byte[] a, byte[] b) {
		byte[] result = new byte[a.length];
		for (short i = 0; i < a.length; i++) {
			result[i] = (byte) (a[i] ^ b[i]);
		}
		return result;
	}
	
	/**
	 * Copies len bytes from start into a new array. System.arraycopy throws if the range runs past
	 * source.
	 */
	byte[] copyRange(byte[] source, int start, int len) {
		byte[] dest = new byte[len];
		System.arraycopy(source, start, dest, 0, len);
		return dest;
	}
	
	public void xorInto(byte[] in1, int offset1, byte[] in2, int offset2, byte[] out, int outOffset, int len) {
		for (int i = 0; i < len; i++) {
			out[outOffset + i] = (byte) (in1[offset1 + i] ^ in2[offset2 + i]);
		}
	}

	/**
	 * Returns the offset just past the filled range, matching writeShort's style.
	 */
	public static short fillBytes(byte[] target, short offset, short length, byte value) {
		for (int i=offset; i<offset+length; i++) {
			target[i] = value;
		}
		return (short)(offset+length);
	}

	public static void logMessage(String tag, String message) {
	}

	public static void showAlert( Context ctx, String msg, String title ) {

		AlertDialog.Builder  builder = new AlertDialog.Builder(ctx);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("OK", (DialogInterface.OnClickListener)null);
		// With cancelable set to false, back presses and outside touches don't close the dialog.
		// The OK button, which has no listener, dismisses it.
		builder.setCancelable(false);
		builder.create().show();
		builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener(){
			public void onClick (DialogInterface dialog, int which)
			{
			}
		});


	}

	/**
	 * Appends each char's code in unpadded lowercase hex, so "A\n" gives "41a". Codes under 0x10
	 * or above 0xFF therefore don't round-trip through hexToString.
	 */
	public static String stringToHexCodes(String str) {
		char[] chars = str.toCharArray();
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			hex.append(Integer.toHexString(chars[i]));
		}
		return hex.toString();
	}

	public static String hexToString(String hex) {
		StringBuilder str = new StringBuilder("");
		// convert hex to characters: two hexadecimal digits per character
		for (int i = 0; i < hex.length(); i += 2) {
			// Each pair of hex digits becomes one char, so only codes 0 to 255 come out.
			str.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return str.toString();
	}
}
