/*
 * Hosts the website sessions Compose screen and passes the optional "website_session" extra to its
 * WebsiteSessionsViewModel. A flag in the view model's SavedStateHandle makes the session load run
 * only on the first creation, not again after rotation or process recreation. The raw extra is
 * still passed to the content on every creation.
 */
package com.community.newroom.ui.screen.website_sessions;

import AB.BaseActivity;
import AB.ClassRefs;
import AB.ComponentLazyInit;
import AB.ComposableBody;
import AB.ContentSetter;
import AB.NullChecks;
import AB.ViewModelDelegate;
import AB.ViewModelStoreLambdas;
import AB.WebsiteSessionsContent;
import AB.WebsiteSessionsViewModel;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;

public final class WebsiteSessionsActivity extends BaseActivity {
    public static final int stable = 0;
    /**
     * The view model is resolved lazily, on the first getViewModel call.
     */
    public final ViewModelDelegate viewModelLazy = new ViewModelDelegate(ClassRefs.kotlinClass(WebsiteSessionsViewModel.class), new ViewModelStoreLambdas(this, 0), new ComponentLazyInit(26, this), new ViewModelStoreLambdas(this, 1));

    public final WebsiteSessionsViewModel getViewModel() {
        return (WebsiteSessionsViewModel) this.viewModelLazy.getValue();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra = getIntent().getStringExtra("website_session");
        WebsiteSessionsViewModel viewModel = getViewModel();
        SavedStateHandle savedState = viewModel.savedState;
        Object initialized = savedState.get("website_request_initialized");
        // A missing or non-Boolean value counts as not initialized. The first creation therefore
        // sets the flag and loads the session, and later creations skip both. The flag is set even
        // when the extra is null, so no load happens for this view model afterwards.
        if (!NullChecks.areEqual(initialized instanceof Boolean ? (Boolean) initialized : null, Boolean.TRUE)) {
            savedState.set("website_request_initialized", Boolean.TRUE);
            if (stringExtra != null) {
                viewModel.loadSession(stringExtra);
            }
        }
        ContentSetter.setContent(this, new ComposableBody(-613250458, new WebsiteSessionsContent(this, 4, stringExtra), true));
    }
}
