package com.elteren.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.cardemulation.ApduServiceInfo;
import android.nfc.cardemulation.CardEmulation;
import android.nfc.cardemulation.HostApduService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McbpHceServiceTest {

    @Test
    public void nfcStackFindsItAsPaymentServiceForPpseAndCardAids() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageManager packageManager = application.getPackageManager();
        List<ResolveInfo> found = packageManager.queryIntentServices(new Intent(HostApduService.SERVICE_INTERFACE)
                .setPackage(application.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(McbpHceService.class.getName(), found.get(0).serviceInfo.name);
        // the NFC stack skips an HCE service that does not require this permission
        assertEquals(Manifest.permission.BIND_NFC_SERVICE, found.get(0).serviceInfo.permission);

        // the AID list read as the platform reads it; it fails without the meta-data
        ApduServiceInfo info = new ApduServiceInfo(packageManager, found.get(0), true);
        assertTrue(info.getAids().containsAll(Arrays.asList("325041592E5359532E4444463031", "A0000000031010",
                "A0000000041010")));
        assertEquals(CardEmulation.CATEGORY_PAYMENT, info.getCategoryForAid("A0000000041010"));

        // the small icon of its transaction notification, set by number (McbpHceService:67)
        assertEquals("drawable", application.getResources().getResourceTypeName(2130837512));
        assertNotNull(application.getDrawable(2130837512));
    }
}
