package com.elteren.sdk.hce;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Offsets and lengths are not checked here; out-of-range values end in
 * ArrayIndexOutOfBoundsException.
 */
public class ByteUtils {
 /**
  * Every parseTag call overwrites these two fields, so callers must read them before the next
  * call.
  */
 private static short lastTagValue = 0;
 private static short lastTagLength = 0;

 //Common constants.
 public static final byte BYTE_ZERO = 0x00;
 public static final byte BYTE_ONE = 0x01;

 //static boolean matchAt(byte[], int, byte[], int) - matches the data at a specified position in the data.
 static boolean matchAt(byte[] Source, int SourceIndex, byte[] Destination, int DestinationIndex) {
  // A null Source matches anything; a null Destination never matches.
  if (Source == null) {
   return true;
  }
  if (Destination == null) {
   return false;
  }
  int destIndex = DestinationIndex;
  for (int sourceIndex = SourceIndex; sourceIndex < Source.length; sourceIndex++) {
   if (Destination[destIndex++] != Source[sourceIndex]) {
    return false;
   }
  }
  return true;
 }

 static boolean matchAtWithLength(byte[] Source, int SourceIndex, byte[] Destination, int DestinationIndex, int Len) {
  if (Source == null) {
   return true;
  }
  if (Destination == null) {
   return false;
  }
  int destIndex = DestinationIndex;
  for (int sourceIndex = SourceIndex; sourceIndex < SourceIndex + Len; sourceIndex++) {
   if (Destination[destIndex++] != Source[sourceIndex]) {
    return false;
   }
  }
  return true;
 }

 public static String intToHex(int val) {
  StringBuffer hexString = new StringBuffer();
  // Keeping the low 16 bits with the high byte all ones turns sign-extended negative bytes into
  // two digits: -1 gives "FF". Values 0x100 to 0xFFF get a leading zero, so 0x1AB gives "01AB".
  // Values below 0x10 give one digit.
  val = val & 0xFFFF;
  if (((val & 0xFF00) == 0xFF00)) {
   val = val & 0xFF;
  }
  if ((val > 0x100) && (val < 0x10)) {
   hexString.append("0");
  } else if ((val > 0xFF) && (val < 0x1000)) {
   hexString.append("0");
  }
  hexString.append(Integer.toHexString(val).toUpperCase(Locale.US));
  return hexString.toString();
 }

 //static void logLabeledHex(final String tag, final byte[] bytes, final String label, final int aGivenLength) - logs a specified label with the hex conversion of given value.
 public static void logLabeledHex(final String tag, final byte[] bytes, final String label, final int aGivenLength) {
  logDebug(tag, label + ": ");
  logDebug(tag, bytesToHex(bytes, 0, aGivenLength));
 }

 //static long readUnsigned(byte[] Raw, int Scan, int Index) - Returns the positive long value from the given byte array.
 public static long readUnsigned(byte[] Raw, int Scan, int Index) {
  // Big-endian over Index bytes starting at Scan. Example: {0x01, 0x02} gives 258. More than eight
  // bytes overflows the long.
  long MPVal = 1L;
  long Val = 0L;
  for (int I = Scan + Index - 1; I >= Scan; I--) {
   Val += MPVal * (Raw[I] & 0xFF);
   MPVal *= 256L;
  }
  return Val;
 }

 //static long bytesToLong(byte[])
 public static long bytesToLong(byte[] Raw) {
  return readUnsigned(Raw, 0, Raw.length);
 }

 public static byte[] hexTokensToBytes(String aHexDumpText) {
  byte[] aByteArray = new byte[0];
  if (aHexDumpText == null)return aByteArray;
  StringTokenizer aStringTokenizer = new StringTokenizer(aHexDumpText);
  byte[] resultBytes = new byte[aStringTokenizer.countTokens()];
  int srNo = 0;
  while (aStringTokenizer.hasMoreTokens()) {
   // Tokens are split on whitespace and parsed as hex. Only the low eight bits are kept, so "1FF"
   // gives 0xFF.
   Integer aHexInt = Integer.parseInt(aStringTokenizer.nextToken(), 0x10);
   resultBytes[srNo++] = (byte) (aHexInt.byteValue() & 0xFF);
  }
  return resultBytes;
 }

 //static byte[] parseWithRadix(String, String, int) - Parses hex char from given string and convert it to byte array.
 public static byte[] parseWithRadix(String aHexDumpText, String delimiter, int base) {
  byte[] aByteArray = new byte[0];
  if (aHexDumpText == null) return aByteArray;
  int lenHexDump = aHexDumpText.length();
  byte[] resultBytes = new byte[lenHexDump / 2];
  // Any non-empty delimiter hands off to hexTokensToBytes, which splits on whitespace and always
  // reads base 16. An odd length without a delimiter throws at the last substring.
  if ("".equals(delimiter)) {
   int srNo = 0;
   for (int i = 0; i < lenHexDump; i += 2) {
    resultBytes[srNo++] = (byte) Integer.parseInt(aHexDumpText.substring(i, i + 2), base);
   }
  } else {
   resultBytes = hexTokensToBytes(aHexDumpText);
  }
  return resultBytes;
 }

 //static String bytesToHex(byte[], int, int) - Converts the given range of a byte array to HexString.
 static String bytesToHex(byte[] aData, int offset, int length) {
  if (aData != null) {
   StringBuffer bb = new StringBuffer(length);
   for (int i = 0; i < length; i++) {
    String b = Integer.toHexString(aData[i + offset] & 0xFF);
    if (b.length() == 1) {
     b = 0 + b;
    }
    b = b.toUpperCase(Locale.US);
    bb.append(b);
   }
   return bb.toString();
  }
  return "";
 }

 //static String toMixedString(byte[], int, int, String)
 static String toMixedString(byte[] aData, int offset, int length, String seperator) {
  if (aData != null) {
   StringBuffer bb = new StringBuffer(length);
   for (int i = 0; i < length; i++) {
    String b;
    // Bytes from 0x20 to 0x7D appear as characters and the rest as two hex digits. The whole token
    // is then uppercased, and the separator also follows the last byte.
    if (aData[i + offset] >= 0x20 && aData[i + offset] <= 0x7d) {
     char c = (char) (aData[i + offset] & 0xFF);
     b = "" + c;
    } else {
     b = Integer.toHexString(aData[i + offset] & 0xFF);
     if (b.length() == 1) {
      b = 0 + b;
     }
    }
    b = b.toUpperCase();
    bb.append(b + seperator);
   }
   return bb.toString();
  }
  return "";
 }

 static String toDecimalString(byte[] aData, int offset, int length, String seperator) {
  if (aData != null) {
   StringBuffer bb = new StringBuffer(length);
   for (int i = 0; i < length; i++) {
    // Padded only to two digits: 5 gives "05", 200 gives "200".
    String b = Integer.toString(aData[i + offset] & 0xFF);
    if (b.length() == 1) {
     b = 0 + b;
    }
    b = b.toUpperCase();
    bb.append(b + seperator);
   }
   return bb.toString();
  }
  return "";
 }

 //String toHexString(byte[]) - returns hex equivalent of given byte array..
 public static String toHexString(byte[] aData) {
  if (aData != null) {
   return bytesToHex(aData, 0, aData.length);
  }
  return "";
 }

 //void arraycopy(byte[] aSource, short aSourceStart, byte[] aDestination, short aDestinationStart, short aBytesToCopy)
 static void arraycopy(byte[] aSource, short aSourceStart, byte[] aDestination, short aDestinationStart, short aBytesToCopy) {
  for (int i = 0; i < aBytesToCopy; i++) {
   aDestination[aDestinationStart + i] = aSource[aSourceStart + i];
  }
 }

 //long bcdToLong(byte[] bcd) - returns the long value from the bcd array.
 static long bcdToLong(byte[] aBCDBytes) {
  // The high nibble is the more significant digit. Example: {0x12, 0x34} gives 1234.
  long factor = 1L;
  long lValue = 0L;
  for (int i = aBCDBytes.length - 1; i >= 0; i--) {
   lValue += factor * ((byte) (aBCDBytes[i] & 0x0F));
   factor *= 10L;
   lValue += factor * ((aBCDBytes[i] >> 4) & 0x0F);
   factor *= 10L;
  }
  return lValue;
 }

 //byte[] bcdStringToBytes(String aBCDString) - returns the byte array corresponding to the BCD string given.
 static byte[] bcdStringToBytes(String aBCDString) {
  // The digits are right-aligned into six bytes with leading zeros: "12345" gives 00 00 00 01 23
  // 45. Only the last twelve digits are kept.
  byte[] aBCDBytes = new byte[6];
  int digitPtr = aBCDString.length() - 1;
  for (int i = 5; i >= 0; i--) {
   aBCDBytes[i] = (byte) (aBCDString.charAt(digitPtr--) - '0');
   if (digitPtr < 0) break;
   aBCDBytes[i] |= (byte) ((aBCDString.charAt(digitPtr--) - '0') << 4);
   if (digitPtr < 0) break;
  }
  return aBCDBytes;
 }

 //static byte[] parseDecimalPairs(String, String) - returns byte array corresponding to the given string.
 public static byte[] parseDecimalPairs(String aDecimalPairs, String delimiter) {
  byte[] aByteArray = new byte[0];
  if (aDecimalPairs == null) return aByteArray;
  int lenDecimalText = aDecimalPairs.length();
  byte[] resultByte = new byte[lenDecimalText / 2];
  // Example: "1234" gives {12, 34}. A non-empty delimiter switches to hex tokens.
  if ("".equals(delimiter)) {
   int srNo = 0;
   for (int i = 0; i < lenDecimalText; i += 2) {
    resultByte[srNo++] = (byte) Integer.parseInt(aDecimalPairs.substring(i, i + 2));
   }
  } else {
   resultByte = hexTokensToBytes(aDecimalPairs);
  }
  return resultByte;
 }

 static String bytesToHex(byte[] aData) {
  if (aData != null) {
   return bytesToHex(aData, 0, aData.length);
  }
  return "";
 }

 //static short makeShort(byte a, byte b) - returns a short value.
 public static final short makeShort(byte a, byte b) {
  // b is masked so its sign does not spill into the high byte: (0x12, 0x80) gives 0x1280.
  return (short) (((short) a << 8) + ((short) b & 0x00FF));
 }

 //static short readShort(byte x[], short off) - returns the short value at given index from given byte array.
 public static final short readShort(byte x[], short off) {
  return (short) (((short) x[off] << 8) + ((short) x[(short) (off + 1)] & 0x00FF));
 }

 //static short shortToBE(byte b[], short off, short v) - writes the given value at the given offset and returns the offset after it.
 public static final short shortToBE(byte b[], short off, short v) {
  // Returns the offset after the two written bytes so that writes can be chained.
  b[off] = (byte) (v >> 8); b[off + 1] = (byte)(v); off = (short) (off + 2); return off;
 }

 public static String toHex(byte[] data) {
  StringBuilder hexStringBuilder = new StringBuilder();
  for (byte data_byte : data) {
   hexStringBuilder.append(String.format("%02X", data_byte));
  }
  return hexStringBuilder.toString();
 }

 public static byte[] hexToBytes(String hexString) {
  int len = hexString.length();
  byte[] bytes = new byte[len / 2];
  for (int i = 0; i < len; i += 2) {
   bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
           | Character.digit(hexString.charAt(i + 1), 16));
  }
  return bytes;
 }
 //static short readUnsignedByte(byte[] data, short offset) - returns unsigned byte at given offset from given byte array.
 public static short readUnsignedByte(byte[] data, short offset) {
  return (short) (data[offset] & 0xFF);
 }

 //static short parseTlv(byte[] Buffer, short Offset, short[] Tags) - Stores the tag in Tags[0] and the value length in Tags[1], returns the length of the tag and length fields including leading padding.
 public static short parseTlv(byte[] Buffer, short Offset, short[] Tags)
 {
  // Padding bytes 0x00 and 0xFF are skipped before the tag. The return value covers padding, tag
  // and length fields, so the value starts at Offset plus the result. Example: 9F 02 06 gives
  // Tags[0]=0x9F02, Tags[1]=6 and returns 3.
  short objOffset = Offset;
  short objTagOffset = 0;

  // skip padding
  while (Buffer[objOffset] == 0x00 || Buffer[objOffset] == (byte) 0xFF) {
   objOffset++;
  }

  objTagOffset = objOffset;
  // When the low five bits are all set, the tag continues through every following byte whose top
  // bit is set.
  if ((Buffer[objOffset] & 0x1F) == 0x1F) { // If (TagNumber) on octets
   while ((Buffer[++objOffset] & 0x80) == 0x80) {
   }
  }

  objOffset++; // advance after Tag Value

  short objValue = 0;
  short objValueTmp = 0;
  short objAddLen = 0;
  short objLenTag = 0;

  objLenTag = (short) (objOffset - objTagOffset);
  // Tags[0] is only written for one- or two-byte tags; longer tags leave it unchanged.
  if (objLenTag == 1) {
   Tags[0] = (short) (Buffer[objTagOffset] & 0xFF);
  } else if (objLenTag == 2) {
   Tags[0] = (short) ((((short) (Buffer[objTagOffset] & 0xFF)) << 8) + ((short) (Buffer[(short) (objTagOffset + 1)] & 0xFF)));
  }

  Tags[1] = 0;
  if ((Buffer[objOffset] & 0x80) == 0x00) {
   Tags[1] = (short) Buffer[objOffset];
  } else {
   // The low seven bits give how many length bytes follow, read big-endian. Example: 81 B4 gives
   // 180.
   for (objValue = (short) (Buffer[objOffset] & 0x7F); objValue > 0; --objValue) {
    objOffset++;
    objValueTmp = (short) Buffer[objOffset];
    Tags[1] += objValueTmp < 0 ? (short) (objValueTmp + 256) : objValueTmp;
    if (objValue > 1) {
     Tags[1] *= 256;
    }
   }
  }

  objOffset++;
  objAddLen = (short) (objOffset - Offset);

  return objAddLen;
 }

 //static short findTerminatorNibble(byte[] data, short startIndex) - Returns index of terminal unit.
 public static short findTerminatorNibble(byte[] data, short startIndex){
  // High nibble is tested before low. Example: {0x12, 0x3D} from 0 gives 3. When nothing is found,
  // (short) 0xFFFF is -1.
  short dataLen = (short) data.length;
  for ( short i = startIndex; i < dataLen; i++ )
  {
   if ( (data[i] & 0xF0) == 0xD0 )
   {
    return (short) ((i-startIndex)*2); //position found
   }
   else if ( (data[i] & 0x0F) == 0x0D )
   {
    return (short) ((i-startIndex)*2 + 1); //position found
   }
  }
  return (short) 0xFFFF;       //not found
 }

 //static void unpackNibbles(byte[] Source, short srcPos, byte[] Dest, short destPos, short length)
 public static void unpackNibbles(byte[] Source, short srcPos, byte[] Dest, short destPos, short length)
 {
  // Positions count nibbles: an even position is the high nibble of byte pos/2. In partly written
  // bytes the other nibble of Dest is kept.
  boolean srcStart=(srcPos%2==0)?true:false;
  boolean destStart=(destPos%2==0)?true:false;

  // When both positions are odd, one nibble is copied first so that both become even and whole
  // bytes can be copied.
  if(!srcStart&&!destStart)
  {
   Dest[(short)(destPos/2)]=(byte)((Dest[(short)(destPos/2)]&0xF0) +(Source[(short)(srcPos/2)]&0x0F));
   length--;
   destPos++;
   srcPos++;
   srcStart=true;
   destStart=true;

  }
  if(srcStart && destStart)
  {
   arraycopy(Source, (short)(srcPos/2), Dest, (short)(destPos/2), (short)(length/2));
   if(length%2!=0)
    Dest[(short)((short)(destPos+length)>>1)]=(byte)((Dest[(short)((short)(destPos+length)>>1)]&0x0F)+(Source[(short)((short)(srcPos+length)/2)]&0xF0));
  }else if(destStart==true)
  {
   short i=(short)(srcPos/2),j=(short)(destPos/2),k=j;
   for(;j<(short)(k+length/2);i++,j++)
   {
    Dest[j]=(byte)((Source[i]<<4)+((Source[(short)(i+1)]>>4)&0x0F));
   }
   if(length%2!=0)
   {
    Dest[j]=(byte)((Dest[j]&0x0F)+(Source[i]<<4));
   }
  }else
  {
   short i=(short)(destPos/2),j=(short)(srcPos/2),k=j;
   for(;j<(short)(k+length/2);j++)
   {
    Dest[i]=(byte)((Dest[i]&0xF0)+((Source[j]>>4)&0x0F));
    i++;
    Dest[i]=(byte)((Dest[i]&0x0F)+(Source[j]<<4));
   }
   if(length%2!=0)
   {
    Dest[i]=(byte)((Dest[i]&0xF0)+((Source[j]>>4)&0x0F));
   }
  }
 }

 //static short countTags(byte[] Buffer, short Offset, short Length) - returns the sum of the lengths in a list of tag and length entries.
 public static short countTags(byte[] Buffer, short Offset, short Length)
 {
  // Buffer holds tag and length pairs with no values. Example: 9F 02 06 5F 2A 02 gives 8.
  short obj;
  short obj2 = Offset;
  short objCount = 0;

  while (obj2 < (short) (Offset + Length)) {
   obj = parseTag(Buffer, obj2);
   obj2 += obj;
   objCount += lastTagLength;
  }

  return objCount;
 }

 //static short parseTag(byte[] Buffer, short Offset)
 private static short parseTag(byte[] Buffer, short Offset)
 {
  // Works like parseTlv but reads the length as a single byte and stores the results in
  // lastTagValue and lastTagLength.
  short objOffset = Offset;
  short objTagOffset = 0;

  // skip padding
  while (Buffer[objOffset] == 0x00 || Buffer[objOffset] == (byte) 0xFF) {
   objOffset++;
  }

  objTagOffset = objOffset;
  if ((Buffer[objOffset] & 0x1F) == 0x1F) { // If (TagNumber) on octets
   while ((Buffer[++objOffset] & 0x80) == 0x80) {
   }
  }

  objOffset++; // advance after Tag Value

  short objAddLen = 0;
  short objLenTag = (short) (objOffset - objTagOffset);

  if (objLenTag == (short) 1) {
   lastTagValue = (short) (Buffer[objTagOffset] & 0xFF);
  } else if (objLenTag == (short) 2) {
   lastTagValue = (short) ((((short) (Buffer[objTagOffset] & 0xFF)) << 8) + ((short) (Buffer[(short) (objTagOffset + 1)] & 0xFF)));
  }

  lastTagLength = 0;

  lastTagLength = (short) (Buffer[objOffset] & 0xFF);
  objOffset++;
  objAddLen = (short) (objOffset - Offset);

  return objAddLen;
 }

 //short findTagOffsets(byte[] Buffer, short Offset, short Length, short[] TagsList, short[] Output, short OutputOffset)
 public static short findTagOffsets(byte[] Buffer, short Offset, short Length, short[] TagsList, short[] Output, short OutputOffset) {
  // Output[i] receives OutputOffset plus the lengths of all entries before TagsList[i]. It gets
  // one more when the total exceeds 127. Tags not found leave their Output slot unchanged.
  // Example: 9F 02 06 5F 2A 02 with OutputOffset 10 gives 16 for 5F2A.
  short obj2 = countTags(Buffer, Offset, Length);
  short obj;
  short objTagOffset = Offset;
  short objLenCheck = OutputOffset;
  if (obj2 > 127) {
   objLenCheck++; // incrementa o output offset em 1, considerando o length como 2 bytes
  }

  while (objTagOffset < (short) (Offset + Length)) {
   obj = parseTag(Buffer, objTagOffset);
   objTagOffset += obj;

   for (short objIndex = 0; objIndex < TagsList.length; objIndex++) {
    if (lastTagValue == TagsList[objIndex]) {
     Output[objIndex] = objLenCheck; // Offset onde esta o tamanho do campo
     break;
    }
   }
   objLenCheck += lastTagLength;
  }
  return obj2;
 }

 //byte[] xorBytes(byte[], byte[]) - returns xor result of given two byte array.
 public static byte[] xorBytes(byte[] Data1, byte[] Data2) {
  // The result is as long as Data1; Data2 must be at least that long.
  byte[] result = new byte[Data1.length];
  for (short i = 0; i < Data1.length; i++) {
   result[i] = (byte) (Data1[i] ^ Data2[i]);
  }
  return result;
 }

 //byte[] copyRange(byte[] srcArray, int start, int length) - returns length bytes of the given array starting at start.
 byte[] copyRange(byte[] srcArray, int start, int length) {
  byte[] destArray = new byte[length];
  System.arraycopy(srcArray, start, destArray, 0, length);
  return destArray;
 }

 public void xorInto(byte[] buff1, int offset1, byte[] buff2, int offset2, byte[] destArray, int destOffset, int length) {
  for (int i = 0; i < length; i++) {
   destArray[i + destOffset] = (byte) ((buff1[i + offset1]) ^ (buff2[i + offset2]));
  }
 }

 //static short fillBytes(byte[] Buffer, short Offset, short Length, byte Filler)
 public static short fillBytes(byte[] Buffer, short Offset, short Length, byte Filler) {
  for (int i = Offset; i < Offset + Length; i++) {
   Buffer[i] = Filler;
  }
  return (short) (Offset + Length);
 }

 //void logDebug(String tag, String msg)
 public static void logDebug(String tag, String msg) {
   Log.d(tag, msg);
 }

 public static void showAlert(Context context,String message,String title){
  AlertDialog.Builder alertbox=new AlertDialog.Builder(context);
  alertbox.setMessage(message);
  alertbox.setTitle(title);
  alertbox.setPositiveButton("OK",null);

  alertbox.setCancelable(false);
  AlertDialog alert = alertbox.create();
  alert.show();
  alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

   public void onClick(DialogInterface arg0, int arg1) {
   }});
 }

 public static String stringToHexChars(String input) {
  char[] s = input.toCharArray();
  StringBuffer hexString = new StringBuffer();
  for (int i = 0; i < s.length; i++) {
   // Hex digits are not padded, so characters below 0x10 give a single digit. Example: "A" gives
   // "41".
   hexString.append(Integer.toHexString( s[i]));
  }

  return hexString.toString();
 }

 public static String hexToString(String txtInHex)
 {
  StringBuilder sb = new StringBuilder("");
  for (int i = 0; i < txtInHex.length(); i = i+2)
  {
   // Two hex digits per character, so only codes up to 0xFF come back.
   sb.append((char)Integer.parseInt(txtInHex.substring(i, i + 2), 16));
  }
  return sb.toString();
 }

}
