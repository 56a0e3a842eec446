/*
 * Stand-in for the callback screen of Umeng's share SDK, which no registry reachable here serves.
 * Like the SDK's screen, it takes the share result intent that the share client sends back and
 * closes itself; it shares nothing.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored but never read, so no share result reaches a listener, unlike the
        // SDK's screen.
        setIntent(intent);
        finish();
    }
}
