/*
 * Extends the framework Activity with its own result, back-press and retention handling.
 * registerForResult appends a contract and callback, and its list index becomes the request code.
 * launch starts the intent or permission request under that code, and both result callbacks return
 * through deliver. The view-model map is handed to onRetainNonConfigurationInstance, so it
 * outlives configuration changes. Registrations must be made in the same order on every creation,
 * or results arriving after recreation reach the wrong callback.
 */
package AB;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The activity base: a view-model store kept across configuration changes, activity results
 * registered before the start, back-press callbacks, and a coroutine scope that ends with the activity.
 */
public abstract class BaseActivity extends Activity {
    /**
     * SupervisorJob stops one failing coroutine from cancelling the rest, and the immediate main
     * dispatcher runs work at once when already on the main thread.
     */
    public final CoroutineScope lifecycleScope =
            CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain().getImmediate()));
    private final List<Registration> registrations = new ArrayList<>();
    private final BackPressedDispatcher onBackPressedDispatcher = new BackPressedDispatcher();
    private Map<String, Object> viewModelStore;

    private static final class Registration {
        final ResultContract contract;
        final ValueCallback callback;

        Registration(ResultContract contract, ValueCallback callback) {
            this.contract = contract;
            this.callback = callback;
        }
    }

    @SuppressWarnings("unchecked")
    public final Map<String, Object> getViewModelStore() {
        if (viewModelStore == null) {
            // On first use the previous instance's retained map is taken; with none, an empty map
            // is made.
            Object retained = getLastNonConfigurationInstance();
            viewModelStore = retained != null ? (Map<String, Object>) retained : new HashMap<>();
        }
        return viewModelStore;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Null when the store was never used, so nothing is carried over.
        return viewModelStore;
    }

    /** Registers a result contract; the launcher's request code is its registration index. */
    public final Object registerForResult(ResultContract contract, ValueCallback callback) {
        registrations.add(new Registration(contract, callback));
        // The request code is the list index: the first registration gets 0, the second 1.
        return new ResultLauncher(this, registrations.size() - 1);
    }

    final void launch(int requestCode, Object input) {
        // An unknown code throws here, while deliver quietly ignores one.
        Intent intent = registrations.get(requestCode).contract.createIntent(this, input);
        // Permission requests go through requestPermissions so the answer comes back in
        // onRequestPermissionsResult under the same code.
        if (ResultContracts.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            requestPermissions(intent.getStringArrayExtra(ResultContracts.EXTRA_PERMISSIONS), requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    private void deliver(int requestCode, int resultCode, Intent data) {
        // Codes outside the list, such as requests started by other code, are ignored.
        if (requestCode >= 0 && requestCode < registrations.size()) {
            Registration registration = registrations.get(requestCode);
            registration.callback.invoke(registration.contract.parseResult(resultCode, data));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        deliver(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Repacks the answer as an Intent with the permission action and extras, so the contract's
        // parseResult reads it like any other result.
        Intent data = new Intent(ResultContracts.ACTION_REQUEST_PERMISSIONS)
                .putExtra(ResultContracts.EXTRA_PERMISSIONS, permissions)
                .putExtra(ResultContracts.EXTRA_GRANT_RESULTS, grantResults);
        // RESULT_OK is always passed, as a permission request has no result code of its own.
        deliver(requestCode, RESULT_OK, data);
    }

    public final BackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    /** An enabled back-press callback takes Back; without one the activity finishes as usual. */
    @Override
    public void onBackPressed() {
        if (!onBackPressedDispatcher.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, configuration changes included, so no coroutine outlives this
        // instance.
        CoroutineScopeKt.cancel(lifecycleScope, null);
        // During a configuration change the map is kept for the next instance; otherwise its view
        // models are dropped.
        if (!isChangingConfigurations() && viewModelStore != null) {
            viewModelStore.clear();
        }
        super.onDestroy();
    }
}
