/*
 * Holds fixed values as compile-time fields: instruction codes as 16-bit shorts, two-byte status
 * words as byte arrays, a prebuilt 20-byte array that embeds PPSE_NAME, single-byte tags, a
 * regular expression for digit strings, and many runs of small ordinals and single-bit masks.
 * Every field is implicitly public, static and final, so any class can read it by name or by
 * implementing the interface. Only the Pattern does work at load time: it is compiled once when
 * the interface is initialised.
 */
package com.elteren.sdk.hce;

import java.util.regex.Pattern;

public interface HceConstants {

	/**
	 * Eighteen bytes. final fixes only the reference to this array and to every other array here,
	 * so code that writes into the elements changes the value for every reader; copy an array
	 * before modifying it.
	 */
	final byte[] CONST_001 = {(byte) 0x32, (byte) 0x37, (byte) 0x30,(byte) 0x35, (byte) 0x31, (byte) 0x34,
	(byte) 0x20, (byte) 0x56, (byte) 0x43, (byte) 0x50, (byte) 0x43,(byte) 0x53, (byte) 0x20, (byte) 0x31,(byte) 0x2e, (byte) 0x30, (byte) 0x2e,(byte) 0x30
	};

	/**
	 * 65535 exceeds Short.MAX_VALUE (32767), so it is held as an int; it is the largest unsigned
	 * 16-bit value.
	 */
	final int CONST_002 = 65535;



	final short CONST_003 = 256;

	final short CMD_SELECT = 0x00A4;

	/**
	 * Stored as a signed short: -32600 has the bit pattern 0x80A8 (32936 - 65536). Match it
	 * against a short holding the same 16 bits, because an int assembled from unsigned bytes would
	 * be 32936 and never equal.
	 */
	final short CMD_GPO = -32600;

	final short CMD_READ_RECORD = (short) 0xB2;



	/**
	 * -32542 has the bit pattern 0x80E2.
	 */
	final short CMD_STORE_DATA = -32542;

	/**
	 * -32566 has the bit pattern 0x80CA.
	 */
	final short CMD_GET_DATA = -32566;

	final short CONST_009 = (short) 0x04DA;

	final short CONST_010 = -32638;	/* 0x8082 */



	/**
	 * Eight bytes whose big-endian value is 1.
	 */
	final byte[] DIGIT_SEED = {
	  (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
	  (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01
	};

	final byte[] DIGIT_SEED_IV = {
	  (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
	  (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
	};

	final short CONST_013 = 24;
	/**
	 * The byte 0x0E (14) equals the length of PPSE_NAME, whose 14 bytes follow it, and the array
	 * ends with a trailing 0x00.
	 */
	final byte[] CONST_014 = {
	  (byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00,
	  (byte) 0x0E, (byte) 0x32, (byte) 0x50, (byte) 0x41,
	  (byte) 0x59, (byte) 0x2E, (byte) 0x53, (byte) 0x59,
	  (byte) 0x53, (byte) 0x2E, (byte) 0x44, (byte) 0x44,
	  (byte) 0x46, (byte) 0x30, (byte) 0x31, (byte) 0x00,
	};

	 final byte[] PPSE_NAME = {
	  (byte) 0x32, (byte) 0x50, (byte) 0x41, (byte) 0x59,
	  (byte) 0x2E, (byte) 0x53, (byte) 0x59, (byte) 0x53,
	  (byte) 0x2E, (byte) 0x44, (byte) 0x44, (byte) 0x46,
	  (byte) 0x30, (byte) 0x31,
	};

	 /**
	  * Status words as two-byte arrays, high byte at index 0. Arrays compare by reference with ==,
	  * so test a response with Arrays.equals or byte by byte.
	  */
	 final byte[] SW_SUCCESS = {(byte) 0x90, (byte) 0x00};
	 final byte[] SW_GPO_FAILED = {(byte) 0x67, (byte) 0x00};

 final byte[] CONST_018 = {(byte) 0x69, (byte) 0x82};

 final byte[] SW_CONDITIONS_NOT_SATISFIED = {(byte) 0x69, (byte) 0x85};

 final byte[] CONST_020 = {(byte) 0x69, (byte) 0x86};

 final byte[] CONST_021 = {(byte) 0x69, (byte) 0x84};

 final byte[] SW_WRONG_DATA = {(byte) 0x6A, (byte) 0x80};

 final byte[] SW_CARD_BLOCKED = {(byte) 0x6A, (byte) 0x81};

	 final byte[] SW_READ_RECORD_FAILED = {(byte) 0x6A, (byte) 0x83};

	 final byte[] CONST_025 = {(byte) 0x6A, (byte) 0x86};

 final byte[] SW_INS_NOT_SUPPORTED = {(byte) 0x6D, (byte) 0x00};

	 final byte[] CONST_027 = {(byte) 0x6E, (byte) 0x00};

 final byte[] CONST_028 = {(byte) 0x6F, (byte) 0x00};

 final byte[] SW_SELECT_FAILED = {(byte) 0x6A, (byte) 0x82};

 /**
  * Each literal in this int run goes through a (short) cast: CONST_030 is 0, 0xFFFF becomes -1,
  * 0xFFFE becomes -2, and so on to CONST_046 = -16. They are negative numbers, never 65535 or
  * other unsigned values.
  */
 final int CONST_030  = (short) 0x0000;

 final int CONST_031  = (short) 0xFFFF;

 final int CONST_032 = (short)0xFFFE;

 final int CONST_033 = (short)0xFFFD;

 final int CONST_034 = (short)0xFFFC;

 final int CONST_035 = (short)0xFFFB;

 final int CONST_036 = (short)0xFFFA;

 final int CONST_037 = (short)0xFFF9;

 final int CONST_038 = (short)0xFFF8;

 final int CONST_039 = (short)0xFFF7;

 final int CONST_040 = (short)0xFFF6;

 final int CONST_041 = (short)0xFFF5;

 final int CONST_042 = (short)0xFFF4;

 final int CONST_043 = (short)0xFFF3;

 final int CONST_044 = (short)0xFFF2;

 final int CONST_045 = (short)0xFFF1;

 final int CONST_046 = (short)0xFFF0;



	 final byte[] CONST_047 = {(byte) 0x63, (byte) 0x00};

 final byte[] CONST_048 = {(byte) 0x69, (byte) 0x87};

 final byte[] CONST_049 = {(byte) 0x69, (byte) 0x88};

 final byte[] CONST_050 = {(byte) 0x62, (byte) 0x83};

 final byte[] CONST_051 = {(byte) 0x6A, (byte) 0x88};

	final byte[] SW_GET_DATA_FAILED = {(byte) 0x6A, (byte) 0x88};

	/**
	 * As Java bytes, 0xA5 is -91 and 0x80 is -128, so compare them with other bytes, or mask a
	 * byte with 0xFF before comparing it to an int literal.
	 */
	final byte CONST_053 = (byte) 0x6F;

	final byte CONST_054 = (byte) 0xA5;



	final byte CONST_055 = (byte) 0x61;

	final byte CONST_056 = (byte) 0x80;

	final byte CONST_057 = (byte) 0x77;



	final byte[] CONST_058 = { (byte) 0xBF, (byte) 0x0C };



	/**
	 * Group 1 captures 12 to 19 digits, '=', then 1 to 128 digits, lying between a ';' and a '?'.
	 * With matches(), "x;123456789012=45?" yields "123456789012=45", and the greedy leading .*
	 * makes the last fitting ';' the one used.
	 */
	final Pattern CONST_059 = Pattern.compile(".*;(\\d{12,19}=\\d{1,128})\\?.*");




	/**
	 * Ordinals 0 to 5 and 7 as bytes; CONST_066 among them is a short holding 8.
	 */
	final byte CONST_060 = 0x00;
	final byte CONST_061 = 0x01;
	final byte CONST_062 = 0x02;
	final byte CONST_063 = 0x03;
	final byte CONST_064 = 0x04;
	final byte CONST_065 = 0x05;
	final short CONST_066 = 0x0008;
	final byte CONST_067 = 0x07;


	final byte CONST_068 = (byte) 0xA0;
	final byte CONST_069= (byte) 0x80;
	final byte CONST_070= (byte) 0x20;


	final byte CONST_071 = 0x00;

	final byte CONST_072 = 0x01;

	final byte CONST_073 = 0x02;
	final byte CONST_074 = 0x03;

	final byte CONST_075 = 0x04;

	final byte CONST_076 = 0x05;

	final byte CONST_077 = 0x06;

	final byte CONST_078 = 0x5F;

	final byte CONST_079 = 0x7F;

	final byte CONST_080 = 0x5A;

	final byte CONST_081 = (byte) 0xA5;

	final byte CONST_082 = 0x5A;

	final byte CONST_083 = (byte) 0xA5;

	final byte CONST_084 = (byte) 0x20;

	final short CONST_085 = 0x0029;


	final byte CONST_086 = 0x00;

	final byte CONST_087 = 0x01;
	final byte CONST_088 = 0x02;


	final byte CONST_089= (byte) 0xFF;



	final byte CONST_090 = 0x00;
	final byte CONST_091 = 0x01;
	final byte CONST_092 = 0x02;


	final byte CONST_093 = 0x00;
	final byte CONST_094 = 0x01;
	final byte CONST_095 = 0x02;
	final byte CONST_096 = 0x03;


	final short CONST_097 = 0x0008;
	final short CONST_098 = 0x000A;

	final short CONST_099 = 0x001A;
	final short CONST_100 = 0x001F;

	final short CONST_101 = 0x0000;
	final short CONST_102 = 0x0001;
	final short CONST_103 = 0x0002;
	final short CONST_104 = 0x0003;
	final short CONST_105 = 0x0004;



	final short CONST_106 = 0x0008;
	final short CONST_107 = 0x000A;

	final short CONST_108 = 0x0013;



	final byte CONST_109 = 0x00;
	final byte CONST_110 = 0x01;
	final byte CONST_111 = 0x02;
	final byte CONST_112 = 0x03;
	final byte CONST_113 = 0x04;


	/**
	 * One mask per bit, from 0x80 down to 0x01. Test a bit with (b & mask) != 0, because
	 * (byte)0x80 is -128 and b == 0x80 would compare against the int 128.
	 */
	final byte CONST_114 = (byte)0x80;
	final byte CONST_115 = 0x40;
	final byte CONST_116 = 0x20;
	final byte CONST_117 = 0x10;
	final byte CONST_118 = 0x08;
	final byte CONST_119 = 0x04;
	final byte CONST_120 = 0x02;
	final byte CONST_121 = 0x01;

	final byte CONST_122 = (byte)0x80;
	final byte CONST_123 = 0x40;
	final byte CONST_124 = 0x20;
	final byte CONST_125 = 0x10;
	final byte CONST_126 = 0x04;


	final byte CONST_127 = (byte)0x80;
	final byte CONST_128 = 0x40;
	final byte CONST_129 = 0x20;
	final byte CONST_130 = 0x10;
	final byte CONST_131 = 0x08;



	/**
	 * Multiples of 0x10 from 0x00 to 0x80, differing only in the high nibble, which CONST_147
	 * (0xF0) keeps when ANDed with a byte.
	 */
	final byte CONST_132 = 0x00;
	final byte CONST_133 = 0x10;
	final byte CONST_134 = 0x20;
	final byte CONST_135 = 0x30;
	final byte CONST_136 = 0x40;
	final byte CONST_137 = 0x50;
	final byte CONST_138 = 0x60;
	final byte CONST_139 = 0x70;
	final byte CONST_140 = (byte)0x80;



	final byte CONST_141 = 0x00;
	final byte CONST_142 = 0x01;
	final byte CONST_143 = 0x02;
	final byte CONST_144 = 0x03;

	/**
	 * 13 and 14 are decimal. CONST_147 keeps the high nibble of a byte and CONST_148 its low six
	 * bits, e.g. 0xD7 & 0x3F = 0x17.
	 */
	final byte CONST_145 = 13;
	final byte CONST_146 = 14;
	final byte CONST_147 = (byte)0xF0;
	final byte CONST_148 = (byte)0x3F;

	final byte CONST_149 = (byte) 0;

	/**
	 * With CONST_149 these are the four settings of the top two bits; CONST_153 (0xCF) clears only
	 * bits 0x30, whose four values are listed next.
	 */
	final byte CONST_150 = 0x40;
	final byte CONST_151 = (byte) 0x80;
	final byte CONST_152 = (byte) 0xC0;
	final byte CONST_153 = (byte) 0xCF;



	final byte CONST_154 = 0x00;
	final byte CONST_155 = 0x10;
	final byte CONST_156 = 0x20;
	final byte CONST_157 = 0x30;



	final byte CONST_158 = 0x08;
	final byte CONST_159 = 0x04;
	final byte CONST_160 = 0x02;
	final byte CONST_161 = 0x01;


	final byte CONST_162 = (byte)0x80;
	final byte CONST_163 = (byte)0x40;
	final byte CONST_164 = 0x20;
	final byte CONST_165 = 0x10;
	final byte CONST_166 = 0x08;
	final byte CONST_167 = 0x04;
	final byte CONST_168 = 0x02;
	final byte CONST_169 = 0x01;

	final byte CONST_170 = 0x08;
	final byte CONST_171 = 0x04;
	final byte CONST_172 = 0x02;
	final byte CONST_173 = 0x01;


	/**
	 * CONST_174 is 6, the number of indices 0 to 5 that follow.
	 */
	final short CONST_174	= 6;
	final short CONST_175	= 0;
	final short CONST_176	= 1;
	final short CONST_177	= 2;
	final short CONST_178	= 3;
	final short CONST_179	= 4;
	final short CONST_180	= 5;



	final byte CONST_181	= (byte)0x80;
	final byte CONST_182	= 0x20;
	final byte CONST_183	= 0x10;
	final byte CONST_184	= 0x08;
	final byte CONST_185	= 0x04;
	final byte CONST_186	= 0x02;
	final byte CONST_187	= 0x01;



	final byte CONST_188	= (byte)0x80;
	final byte CONST_189	= (byte)0x40;
	final byte CONST_190	= (byte)0x20;



	final byte CONST_191	= (byte)0x80;
	final byte CONST_192	= (byte)0x40;
	final byte CONST_193	= (byte)0x00;
	final byte CONST_194	= (byte)0x01;
	final byte CONST_195	= (byte)0x02;



	final byte CONST_196 = (byte)0x80;
	final byte CONST_197 = (byte)0x40;
	final byte CONST_198 = (byte)0x20;
	final byte CONST_199 = (byte)0x10;
	final byte CONST_200 = (byte)0x08;
	final byte CONST_201 = (byte)0x04;
	final byte CONST_202 = (byte)0x02;
	final byte CONST_203 = (byte)0x01;


	final byte CONST_204 = (byte)0x80;
	final byte CONST_205 = (byte)0x40;
	final byte CONST_206 = (byte)0x20;
	final byte CONST_207 = (byte)0x10;
	final byte CONST_208 = (byte)0x08;
	final byte CONST_209 = (byte)0x04;
	final byte CONST_210 = (byte)0x02;
	final byte CONST_211 = (byte)0x01;



	/**
	 * 0x7F clears the top bit of a byte and 0x3F the top two, e.g. 0xC5 & 0x3F = 0x05.
	 */
	final byte CONST_212	= (byte)0x7F;

	final byte CONST_213	= (byte)0x3F;



}
