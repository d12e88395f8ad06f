package com.dralatro.formatfactort.videoEditor;

import android.view.View;

/**
 * Click handler that moves the trim end forward 100 ms.
 */
final class trimdealerminimal$7 implements View.OnClickListener {
    final trimdealerminimal activity;

    trimdealerminimal$7(trimdealerminimal activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.end_more(view);
    }
}
