package com.dralatro.formatfactort.videoEditor;

import android.view.View;

/**
 * Click handler that moves the trim start back 100 ms.
 */
final class trimdealerminimal$1 implements View.OnClickListener {
    final trimdealerminimal activity;

    trimdealerminimal$1(trimdealerminimal activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.start_less(view);
    }
}
