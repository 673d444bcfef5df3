/*
 * Pairs an integer exit code with an array of output lines.
 */
package com.app.security;

final class ShellResult {
   public int exitCode;
   public String[] lines;

   public ShellResult(int exitCode, String[] lines) {
      this.exitCode = exitCode;
      this.lines = lines;
   }
}
