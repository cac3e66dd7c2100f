package com.community.newroom.security;

import AB.An0;
import AB.Dx;
import AB.ET0;
import AB.Ex;
import AB.FT0;
import AB.In1;
import AB.OfficialRecoveryAction;
import AB.OfficialRecoveryState;
import AB.Sx;
import AB.Zl0;
import AB.gK1;
import AB.k00;
import AB.qo1;

import android.os.Bundle;

/**
 * Shows recovery UI for an optional OfficialRecoveryAction passed as a serialized intent extra.
 */
public final class OfficialRecoveryActivity extends Dx {
    public static final int stable = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        OfficialRecoveryAction action;
        super.onCreate(savedInstanceState);
        // When recovery is disabled, the activity closes at once and nothing else runs.
        if (!OfficialRecoveryState.enabled.get()) {
            finish();
        } else {
            a().a(this, new ET0(true));
            String stringExtra = getIntent().getStringExtra("official_recovery_action");
            if (stringExtra != null) {
                Object parsed;
                try {
                    // A missing or unparseable action extra becomes a null action. The Throwable
                    // is caught, so bad input never crashes the activity.
                    parsed = (OfficialRecoveryAction) An0.d.a(OfficialRecoveryAction.Companion.serializer(), stringExtra);
                } catch (Throwable e) {
                    parsed = Zl0.p(e);
                }
                if (parsed instanceof qo1) {
                    parsed = null;
                }
                action = (OfficialRecoveryAction) parsed;
            } else {
                action = null;
            }
            int defaultColor = k00.a;
            In1 barMode = In1.j;
            gK1 transparentStyle = new gK1(0, 0, 0, barMode);
            int lightColor = k00.a;
            int darkColor = k00.b;
            k00.a(this, transparentStyle, new gK1(lightColor, darkColor, 0, barMode));
            Ex.a(this, new Sx(-229892963, new FT0(action, this, 1), true));
        }
    }
}
