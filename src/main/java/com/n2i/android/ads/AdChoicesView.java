/*
 * A RelativeLayout with no behaviour of its own; its four constructors pass their arguments
 * straight to the matching RelativeLayout constructors, so it works both from XML inflation and
 * from code.
 */
package com.n2i.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public class AdChoicesView extends RelativeLayout {

  @Keep
  public AdChoicesView(@NonNull Context context, @NonNull AttributeSet attrs,
      int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public AdChoicesView(@NonNull Context context) {
    super(context);
  }

  public AdChoicesView(@NonNull Context context, @NonNull AttributeSet attrs) {
    super(context, attrs);
  }

  public AdChoicesView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
