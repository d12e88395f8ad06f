package com.dralatro.formatfactort.videoEditor;

import android.view.View;

/**
 * Click handler that moves the trim start forward 100 ms.
 */
final class trimdealerminimal$5 implements View.OnClickListener {
    final trimdealerminimal activity;

    trimdealerminimal$5(trimdealerminimal activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.start_more(view);
    }
}
