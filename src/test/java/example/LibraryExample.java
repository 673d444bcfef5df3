package example;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.whitebox.WhiteboxService;

import com.app.security.DebugFlagChecker;
import com.app.webview.assets.AssetWebViewClient;
import com.valdelia.trust.SslWebViewClient2;
import com.velraria.security.DefaultRootChecker;
import com.velraria.security.RootChecker;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bundled libraries used as an app would use them, on a Robolectric device:
 * mvn -q -B test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();

        // device integrity: 1 is a pass, -1 a fail; the debug flag is 0 for a release build
        RootChecker rootChecker = new DefaultRootChecker();
        System.out.println("system paths " + rootChecker.checkSystemPaths(activity) + ", su binary "
                + rootChecker.checkSuBinary(activity) + ", all checks " + rootChecker.checkAll(activity)
                + ", debug flag " + DebugFlagChecker.getDebugFlag(activity));

        // whitebox ciphers: the service loads the tables ent and det when it starts
        Robolectric.buildService(WhiteboxService.class).create().startCommand(0, 1);
        byte[] block = "one 16-byte blk!".getBytes(StandardCharsets.US_ASCII);
        byte[] sealed = WhiteboxService.getFirstCipher().crypt(block);
        System.out.println("whitebox round trip " + Arrays.equals(block, WhiteboxService.getSecondCipher().crypt(sealed)));

        // app assets served to a Cordova web view under https://app.local/; the opener is the caller's
        CordovaPreferences preferences = new CordovaPreferences();
        SystemWebViewEngine engine = new SystemWebViewEngine(activity, preferences);
        new CordovaWebViewImpl(engine).init(new CordovaInterfaceImpl(activity), new ArrayList<>(), preferences);
        AssetWebViewClient assetClient = new AssetWebViewClient(engine, activity.getAssets(), "https://app.local/",
                (assets, path) -> assets.open(path));
        WebView webView = (WebView) engine.getView();
        webView.setWebViewClient(assetClient);
        WebResourceResponse response = assetClient.shouldInterceptRequest(webView, "https://app.local/sdkcertificate.crt");
        System.out.println("served " + response.getData().available() + " bytes as " + response.getMimeType());

        // pinned pages: a page without a trusted certificate calls the listeners
        SslWebViewClient2 pinnedClient = new SslWebViewClient2(new String[]{"00112233445566778899aabbccddeeff"});
        pinnedClient.addListener(() -> System.out.println("page certificate missing or not trusted"));
        WebView pinnedView = new WebView(activity);
        pinnedView.setWebViewClient(pinnedClient);
        pinnedClient.onPageFinished(pinnedView, "https://127.0.0.1/");
    }
}
