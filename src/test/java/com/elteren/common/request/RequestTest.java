package com.elteren.common.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.elteren.common.request.http.HttpPostRequest;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;

import java.time.Duration;
import java.util.List;

import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private static final String SOAP = "[{\"soap:Envelope\":{"
            + "\"soap:Header\":{\"ns3:ResponseHeader\":{\"mac\":\"AB12\"}},"
            + "\"soap:Body\":{\"ns1:GetTokensResponse\":"
            + "{\"GetTokensResponse\":\"done\",\"txnStatus\":\"0\",\"txnMessage\":\"ok\"}}}}]";

    @Test
    public void pairNotificationIsPostedWithIconOnAChannel() {
        Context context = RuntimeEnvironment.getApplication();
        new NotificationSender(context).onPairReceived("Card", "Ready to pay");

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(0x7f020008, notification.getSmallIcon().getResId());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Card", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready to pay", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void countdownExpiresAfterItsTimeUnlessCancelled() {
        int[] expired = new int[2];
        TimerProvider timers = new DefaultTimerProvider();
        Countdown kept = timers.createCountdown();
        Countdown cancelled = timers.createCountdown();
        kept.start(3000, () -> expired[0]++);
        cancelled.start(3000, () -> expired[1]++);
        cancelled.cancel();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, expired[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, expired[0]);
        assertEquals(0, expired[1]);
    }

    @Test
    public void postRequestBodyIsTheFormOrTheLastRawBody() throws Exception {
        HttpPostRequest request = new HttpPostRequest("https://127.0.0.1/cms");
        request.setBody(new DefaultByteArrayImpl("CAFE"));
        request.addParameter("a", "1");
        request.addParameter("b", "x y");
        assertEquals("[POST] [https://127.0.0.1/cms]\n  [a=1&b=x+y", request.toString());

        request.setBody(new DefaultByteArrayImpl(new byte[] {'o', 'k'}));
        assertEquals("[POST] [https://127.0.0.1/cms]\n  [ok", request.toString());
        assertEquals("ok", EntityUtils.toString(request.getEntity()));
        assertEquals("[POST] [https://127.0.0.1/cms]", new HttpPostRequest("https://127.0.0.1/cms").toString());
    }

    @Test
    public void restResponseIsTheObjectUnderTheKey() {
        JSONObject data = new RestResponseParser(RequestField.MAC)
                .parse("{\"mac\":{\"value\":\"AB12\"},\"other\":1}");
        assertEquals("{\"value\":\"AB12\"}", data.toJSONString());
        assertEquals("[x", RestResponseParser.stripBrackets("[x"));
    }

    @Test
    public void soapFieldsAreFoundLevelByLevel() {
        assertEquals("done", SoapResponseParser.extractResponseMessage(SOAP, SoapResponseType.GET_TOKENS));
        assertEquals("AB12", SoapResponseParser.extractMac(SOAP));
        assertEquals("{\"mac\":\"AB12\"}", SoapResponseParser.extractResponseHeader(SOAP));
        String body = SoapResponseParser.extractResponseBody(SoapResponseParser.extractEnvelope(SOAP),
                SoapResponseType.GET_TOKENS);
        assertEquals("0", SoapResponseParser.extractTxnStatus(body));
        assertEquals("ok", SoapResponseParser.extractTxnMessage(body));
    }
}
