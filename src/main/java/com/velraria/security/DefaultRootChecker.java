/*
 * Implements RootChecker by calling external checks, each passed the argument 1, and reducing
 * their results to passValue (1) or failValue (-1).
 */
package com.velraria.security;

import android.content.Context;
import com.app.security.DebugFlagChecker;
import com.app.security.DeviceProbe;
import com.app.security.internal.checks.EnvironmentVerifier;
import com.app.security.RootDetector;

public class DefaultRootChecker implements RootChecker {
   public final int passValue = 1;
   public final int failValue = -1;

   @Override
   public int checkAll(Context context) {
      int debugFlag = DebugFlagChecker.getDebugFlagFromInfo(context, 1);
      int computedFlag = DebugFlagChecker.computeDebugFlag(1);
      int certResult = DebugFlagChecker.verifyCertificates(context, 1);
      int envResult = DeviceProbe.probeWithFlags(context, 1);

      // Returns 1 only when all four results equal 1; any other value, including 0, yields -1.
      return (debugFlag == this.passValue && computedFlag == this.passValue
            && certResult == this.passValue && envResult == this.passValue)
            ? this.passValue : this.failValue;
   }

   @Override
   public int checkSystemPaths(Context context) {
      int result = RootDetector.detect(1);
      return result == this.passValue ? this.passValue : this.failValue;
   }

   @Override
   public int checkSuBinary(Context context) {
      // Compares with the literal 1, which equals passValue, so this method reduces results the
      // same way as the other two.
      return EnvironmentVerifier.verifyEnvironment(context, 1) == 1 ? 1 : this.failValue;
   }
}
