/*
 * Three device states, each carrying a label string identical to its constant name.
 */
package com.velraria.security;

public enum RootStatus {
   SAFE("SAFE"),
   NOT_SAFE("NOT_SAFE"),
   ROOTED("ROOTED");

   private String label;

   private RootStatus(String label) {
      this.label = label;
   }

   public String getLabel() {
      return this.label;
   }
}
