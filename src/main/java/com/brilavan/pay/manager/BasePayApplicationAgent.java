package com.brilavan.pay.manager;

import android.app.Application;
import android.content.Context;

/**
 * A pay platform's part of the app start.
 */
public abstract class BasePayApplicationAgent {
    public abstract int getPayType();

    public abstract void onCreate(Application application);

    public abstract void attachBaseContext(Application application, Context context);

    /** Tells PayManagerImpl that this pay type is ready. */
    protected void onInitFinish() {
        // Records getPayType(), so an agent must return the same type that callers later query
        // with isInitFinish.
        PayManagerImpl.getInstance().onInitFinish(getPayType());
    }
}
