package com.dralatro.formatfactort.videoEditor;

import android.view.View;

/**
 * Click handler that moves the trim end back 100 ms.
 */
final class trimdealerminimal$6 implements View.OnClickListener {
    final trimdealerminimal activity;

    trimdealerminimal$6(trimdealerminimal activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.end_less(view);
    }
}
