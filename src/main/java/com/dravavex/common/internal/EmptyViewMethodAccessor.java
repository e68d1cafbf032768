/*
 * Declares two ways to hand over a view used as empty view.
 */
package com.dravavex.common.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyView(View view);

    void setEmptyViewInternal(View view);
}
