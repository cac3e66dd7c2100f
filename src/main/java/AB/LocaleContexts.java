package AB;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleContexts {

    private LocaleContexts() {
    }

    /** The locale of a saved language tag, or null when none is saved. */
    public static Locale localeFor(String tag) {
        return tag == null || StringChecks.isBlank(tag) ? null : Locale.forLanguageTag(tag);
    }

    /** The context with its configuration set to locale; without a locale, the context itself. */
    public static Context wrap(Context context, Locale locale) {
        if (locale == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
