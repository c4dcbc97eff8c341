package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;

/** The article cards of the health-tips strip; a card opens its article. */
public class HealthArticleHealthTipsCardAdaptor extends HealthArticlesAdapter {

    public HealthArticleHealthTipsCardAdaptor(Context context) {
        super(context, false);
    }
}
