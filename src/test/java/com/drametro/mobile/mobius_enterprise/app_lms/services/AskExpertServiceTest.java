/*
 * Runs AskExpertService once on an intent whose link is not a valid URL. It checks that the
 * failure reaches the caller's ResultReceiver as GenericErrorConstants.ERROR, with the exception's
 * name in the "error" entry.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.drametro.mobile.mobius_enterprise.app_lms.constants.GenericErrorConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AskExpertServiceTest {

    @Test
    public void queryThatCannotBePostedReachesTheCallerAsAnError() {
        // One-element arrays let the anonymous receiver pass values back, since captured locals
        // must be effectively final.
        int[] code = {0};
        Bundle[] data = new Bundle[1];
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                data[0] = resultData;
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskExpertService.class)
                .putExtra("result_receiver", receiver).putExtra("link", "no address")
                .putExtra("subject_query", "Fire exits").putExtra("query", "Where is the map?");
        // handleIntent runs the service's work synchronously, and a receiver built with a null
        // handler is called on the sending thread, so the results are set before the asserts.
        Robolectric.buildIntentService(AskExpertService.class, intent).create().handleIntent();
        assertEquals(GenericErrorConstants.ERROR, code[0]);
        assertTrue(data[0].getString("error").contains("MalformedURLException"));
    }
}
