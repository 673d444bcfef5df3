package com.app.security;

import java.util.HashSet;
import java.util.Iterator;

 final class CheckMask {
   /**
    * This is a raw set, so every entry must be a CheckType or computeMask throws
    * ClassCastException.
    */
   public HashSet entries = new HashSet();
   boolean enabled = false;

   /**
    * Example: with enabled set and one entry of ordinal 2, bits 31, 30 and 27 are added to flags.
    */
   public final int computeMask(int flags) {
      // the sign bit marks a non-empty set of checks
      int mask = this.entries.isEmpty() ? flags : (flags | Integer.MIN_VALUE);
      if (this.enabled) {
         mask |= 1 << 30;
      }

      // each check type sets one bit, counting down from bit 29
      Iterator iterator = this.entries.iterator();
      while (iterator.hasNext()) {
         // Ordinals above 29 give a negative shift, which Java masks to five bits, so they wrap to
         // bit 31 and below.
         mask |= 1 << (29 - ((CheckType) iterator.next()).ordinal());
      }
      return mask;
   }
}
