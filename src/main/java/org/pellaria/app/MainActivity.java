/*
 * Hosts the Capacitor bridge and, on an assist or voice-command intent at launch or re-delivery,
 * plays a chime and loads the assist translator URL in the WebView. The single chime player field
 * is released before each new chime, on completion or error, and in onDestroy.
 */
package org.pellaria.app;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    private static final String ASSIST_URL = "https://assist-app.example/translate?assist=1";
    private MediaPlayer activationChime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openTranslatorIfAssist(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent rather than the launch one.
        setIntent(intent);
        openTranslatorIfAssist(intent);
    }

    private void openTranslatorIfAssist(Intent intent) {
        if (intent == null || !AssistantActivation.isAssistantAction(intent.getAction())) {
            return;
        }

        playActivationChime();

        // The chime still plays when the bridge or WebView is missing; only the page load is
        // skipped.
        if (getBridge() == null || getBridge().getWebView() == null) {
            return;
        }

        // Queues loadUrl on the WebView's handler instead of loading immediately.
        getBridge().getWebView().post(() -> getBridge().getWebView().loadUrl(ASSIST_URL));
    }

    private void playActivationChime() {
        // Releasing first stops any chime still playing, so repeated triggers do not stack
        // players.
        releaseActivationChime();
        try {
            AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
            activationChime = MediaPlayer.create(
                this, R.raw.assistant_chime, attributes, AudioManager.AUDIO_SESSION_ID_GENERATE);
            if (activationChime == null) return;
            activationChime.setOnCompletionListener(player -> releaseActivationChime());
            activationChime.setOnErrorListener((player, what, extra) -> {
                releaseActivationChime();
                // Returning true marks the error handled, so the completion listener is not also
                // invoked.
                return true;
            });
            activationChime.start();
        } catch (RuntimeException ignored) {
            releaseActivationChime();
        }
    }

    private void releaseActivationChime() {
        if (activationChime == null) return;
        activationChime.release();
        activationChime = null;
    }

    @Override
    public void onDestroy() {
        releaseActivationChime();
        super.onDestroy();
    }
}
