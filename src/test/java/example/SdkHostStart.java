package example;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.nfc.cardemulation.HostApduService;

import app.whitebox.WhiteboxService;

import com.elteren.common.core.McbpHceService;
import com.elteren.common.core.SDKManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK started as a host app starts it, on a Robolectric device:
 * mvn -q -B test -Dtest=SdkHostStart
 * Each step prints what it returns, or the exception where it stops: its class and message, or
 * its class only where the stop is at a load by a hidden class name (its message could carry it).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkHostStart {

    private static final String SELECT_PPSE = "00A404000E325041592E5359532E444446303100";

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();

        // the host's Application builds the SDK
        try {
            new SDKManager(application);
            System.out.println("SDKManager built; services " + SDKManager.getSdkService());
        } catch (Throwable e) {
            // the class only: this stop is at a load by a hidden class name
            System.out.println("SDKManager stops: " + e.getClass().getName());
        }
        System.out.println("SDK application set " + (SDKManager.getSDKManager() == application)
                + ", services " + SDKManager.getSdkService() + ", life cycle callbacks "
                + SDKManager.getMcbpActivityLifeCycleCallbacks());

        // the NFC stack finds the HCE service in the manifest and sends it the reader's first command
        List<ResolveInfo> found = application.getPackageManager().queryIntentServices(
                new Intent(HostApduService.SERVICE_INTERFACE).setPackage(application.getPackageName()), 0);
        System.out.println("HCE service in the manifest: " + (found.isEmpty() ? "none" : found.get(0).serviceInfo.name));
        try {
            McbpHceService service = Robolectric.buildService(McbpHceService.class).create().get();
            byte[] answer = service.processCommandApdu(hex(SELECT_PPSE), null);
            System.out.println("SELECT PPSE answered " + toHex(answer));
        } catch (Throwable e) {
            System.out.println("SELECT PPSE stops: " + e.getClass().getName() + ": " + e.getMessage());
        }

        // the whitebox ciphers
        try {
            Robolectric.buildService(WhiteboxService.class).create().startCommand(0, 1);
            System.out.println("WhiteboxService started; ciphers loaded "
                    + (WhiteboxService.getFirstCipher() != null && WhiteboxService.getSecondCipher() != null));
        } catch (Throwable e) {
            System.out.println("WhiteboxService stops: " + e.getClass().getName() + ": " + e.getMessage());
        }
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
