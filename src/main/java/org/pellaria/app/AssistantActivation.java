/*
 * Decides whether an intent action is the Android assist or voice-command action; null gives
 * false.
 */
package org.pellaria.app;

import android.content.Intent;

final class AssistantActivation {
    private AssistantActivation() {}

    static boolean isAssistantAction(String action) {
        return Intent.ACTION_ASSIST.equals(action)
            || Intent.ACTION_VOICE_COMMAND.equals(action);
    }
}
