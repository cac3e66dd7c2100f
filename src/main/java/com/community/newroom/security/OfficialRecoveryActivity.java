/*
 * Shows the official recovery screen in Compose only while the shared OfficialRecoveryState flag
 * is enabled, and finishes immediately otherwise. The optional "official_recovery_action" extra is
 * decoded from JSON into an OfficialRecoveryAction; a missing or malformed extra yields a null
 * action rather than an error. The action and the activity are handed to OfficialRecoveryContent,
 * and back presses go to OfficialRecoveryBackCallback.
 */
package com.community.newroom.security;

import AB.BarStyle;
import AB.BarStyles;
import AB.BaseActivity;
import AB.ComposableBody;
import AB.ContentSetter;
import AB.EdgeToEdge;
import AB.OfficialRecoveryAction;
import AB.OfficialRecoveryBackCallback;
import AB.OfficialRecoveryContent;
import AB.OfficialRecoveryState;
import AB.ResultFailure;
import AB.Results;

import android.os.Bundle;

import kotlinx.serialization.json.Json;

public final class OfficialRecoveryActivity extends BaseActivity {
    public static final int stable = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        OfficialRecoveryAction action;
        super.onCreate(savedInstanceState);
        // This is checked on every creation, including recreation, so a disabled flag closes the
        // screen before any UI is set.
        if (!OfficialRecoveryState.enabled.get()) {
            finish();
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OfficialRecoveryBackCallback(true));
            String stringExtra = getIntent().getStringExtra("official_recovery_action");
            if (stringExtra != null) {
                Object parsed;
                try {
                    parsed = Json.Default.decodeFromString(OfficialRecoveryAction.Companion.serializer(), stringExtra);
                } catch (Throwable e) {
                    parsed = Results.failure(e);
                }
                // A decode exception is wrapped as a failure and then mapped to null, so the
                // screen still renders without an action.
                if (parsed instanceof ResultFailure) {
                    parsed = null;
                }
                action = (OfficialRecoveryAction) parsed;
            } else {
                action = null;
            }
            BarStyles barMode = BarStyles.AUTO;
            BarStyle transparentStyle = new BarStyle(0, 0, 0, barMode);
            int lightColor = EdgeToEdge.DEFAULT_LIGHT_SCRIM;
            int darkColor = EdgeToEdge.DEFAULT_DARK_SCRIM;
            // The first style uses zero colors, and the second uses the default light and dark
            // scrims.
            EdgeToEdge.enable(this, transparentStyle, new BarStyle(lightColor, darkColor, 0, barMode));
            ContentSetter.setContent(this, new ComposableBody(-229892963, new OfficialRecoveryContent(action, this, 1), true));
        }
    }
}
