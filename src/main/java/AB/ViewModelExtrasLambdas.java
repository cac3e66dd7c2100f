/*
 * A no-argument function returning its activity's view-model store on every call, whatever index
 * it was built with.
 */
package AB;

import kotlin.jvm.functions.Function0;

/** Answers the view-model store of its activity. */
public final class ViewModelExtrasLambdas implements Function0<Object> {
    public final BaseActivity activity;
    public final int index;

    public ViewModelExtrasLambdas(BaseActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public Object invoke() {
        return activity.getViewModelStore();
    }
}
