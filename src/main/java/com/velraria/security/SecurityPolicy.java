/*
 * Exposes three fixed modes through getters: primary and audit are SECURE, fallback is IGNORE;
 * none can change after construction.
 */
package com.velraria.security;

public class SecurityPolicy {
   private final SecurityMode primaryMode = SecurityMode.SECURE;
   private final SecurityMode fallbackMode = SecurityMode.IGNORE;
   private final SecurityMode auditMode = SecurityMode.SECURE;

   public SecurityMode getFallbackMode() {
      return this.fallbackMode;
   }

   public SecurityMode getAuditMode() {
      return this.auditMode;
   }

   public SecurityMode getPrimaryMode() {
      return this.primaryMode;
   }
}
