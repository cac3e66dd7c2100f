package com.community.newroom.ui.screen.website_sessions;

import AB.Dx;
import AB.Ex;
import AB.Fd;
import AB.Lm0;
import AB.Se;
import AB.Sx;
import AB.WebsiteSessionsViewModel;
import AB.Wg1;
import AB.Yq1;
import AB.a12;
import AB.s3;

import android.os.Bundle;

public final class WebsiteSessionsActivity extends Dx {
    public static final int stable = 0;
    public final s3 viewModelLazy = new s3(Wg1.a(WebsiteSessionsViewModel.class), new a12(this, 0), new Fd(26, this), new a12(this, 1));

    public final WebsiteSessionsViewModel getViewModel() {
        return (WebsiteSessionsViewModel) this.viewModelLazy.getValue();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra = getIntent().getStringExtra("website_session");
        WebsiteSessionsViewModel viewModel = getViewModel();
        Yq1 savedState = viewModel.savedState;
        Object obj = savedState.b.l("website_request_initialized");
        // The flag lives in the view model's saved state, so the session loads only once and
        // recreating the activity does not request it again. The flag is set even without a
        // website_session extra.
        if (!Lm0.H(obj instanceof Boolean ? (Boolean) obj : null, Boolean.TRUE)) {
            savedState.a(Boolean.TRUE, "website_request_initialized");
            if (stringExtra != null) {
                viewModel.loadSession(stringExtra);
            }
        }
        Ex.a(this, new Sx(-613250458, new Se(this, 4, stringExtra), true));
    }
}
