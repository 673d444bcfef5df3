/*
 * Loads a native library whose name is rebuilt from key bytes at class load, and exposes its
 * single native method through invokeNative.
 */
package com.velraria.security;

import android.content.Context;

public class NativeBridge {
     private static byte[] key;

     static {
         // decode indexes into key, so initKey must run first or this call throws
         // NullPointerException.
         initKey();
         byte offset = (byte) 0;
         byte seed = (byte) offset;
         System.loadLibrary(decode(offset, seed, (byte) seed));
     }

     private native byte[] ˊ(int code, byte[] data, int option, Context context);

     public byte[] invokeNative(int code, byte[] data, int option, Context context) {
        return this.ˊ(code, data, option, context);
     }

     // Rebuilds an obfuscated string from the key bytes, starting at the given offset.
     private static String decode(byte offset, byte seed, int count) {
         int pos = 0;
         // Output bytes start at 3 * seed + 119; each later byte subtracts the next key entry plus
         // 10, reading from index 3 * offset + 4, for 3 - 3 * count bytes.
         int index = 3 * offset + 4;
         int length = 3 - 3 * count;
         byte[] source = key;
         int current = 3 * seed + 119;
         byte[] out = new byte[length];
         int last = length - 1;
         if (source == null) {
             current = current - index - 10;
             index++;
         }

         while(true) {
             out[pos] = (byte) current;
             if (pos == last) {
                 return new String(out, 0);
             }
             pos++;
             int step = source[index];
             index++;
             current = current - step - 10;
         }
     }

     private static void initKey() {
         key = new byte[]{101, 4, 60, 49, 11, -11};
     }
}
