package com.here.sdk.search;

import android.support.annotation.NonNull;

import com.here.sdk.core.LanguageCode;
import com.here.sdk.core.TextFormat;

import java.util.ArrayList;
import java.util.List;

/**
@brief Specifies optional configurations for query suggestions.
*/
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public final class AutosuggestOptions {
    /**
     @brief The language code for which the result will be localized.

     @see LanguageCode.
     */
    @NonNull
    public LanguageCode languageCode;
    /**
     @brief The text format returned in AutosuggestResult.

     @see TextFormat.
     */
    @NonNull
    public TextFormat textFormat;
    /**
     @brief The maximum number of autosuggest results.
     */
    public int maxItems;
    /**
     @brief The result type(s) to request.

     @see AutosuggestResultType.
     */
    @NonNull
    public List<AutosuggestResultType> requestedTypes;

    /**
     Creates an object with default parameters values.
     */
    public AutosuggestOptions() {
        // The Builder's field initializers repeat these defaults. Change both together so new
        // AutosuggestOptions() and new Builder().build() stay identical.
        this.languageCode = LanguageCode.EN_US;
        this.textFormat = TextFormat.HTML;
        this.maxItems = 20;
        this.requestedTypes = new ArrayList<>();
    }

    /**
     @brief Creates an object with custom autosuggest options.

     @param[in] languageCode The language code for which the query result will be localized.
     See LanguageCode.

     @param[in] textFormat The text format returned in AutosuggestResult. See TextFormat.

     @param[in] maxItems The maximum number of autosuggest results.

     @param[in] requestedTypes The result type(s) to request.
     See AutosuggestResultType.
     */
    public AutosuggestOptions(@NonNull LanguageCode languageCode, @NonNull TextFormat textFormat, int maxItems, @NonNull List<AutosuggestResultType> requestedTypes) {
        this.languageCode = languageCode;
        this.textFormat = textFormat;
        this.maxItems = maxItems;
        // The list is stored as given, not copied, so later changes by the caller show up in this
        // object.
        this.requestedTypes = requestedTypes;
    }

    public static class Builder {
        private LanguageCode languageCode = LanguageCode.EN_US;
        private TextFormat textFormat = TextFormat.HTML;
        private int maxItems = 20;
        /**
         * There is one list per Builder. Every build() from the same Builder shares this instance,
         * and so does any list passed to setRequestedTypes.
         */
        private List<AutosuggestResultType> requestedTypes = new ArrayList<>();

        public AutosuggestOptions build() {
            return new AutosuggestOptions(languageCode,
                    textFormat,
                    maxItems,
                    requestedTypes);
        }

        public Builder setLanguageCode(LanguageCode val) {
            languageCode = val;
            return this;
        }
        public Builder setTextFormat(TextFormat val) {
            textFormat = val;
            return this;
        }
        /**
         * There is no range check; the value goes to build() as is.
         */
        public Builder setMaxItems(int val) {
            maxItems = val;
            return this;
        }
        public Builder setRequestedTypes(List<AutosuggestResultType> val) {
            requestedTypes = val;
            return this;
        }
    }
}
