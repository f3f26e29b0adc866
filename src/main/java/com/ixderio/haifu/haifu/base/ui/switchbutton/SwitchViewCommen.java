package com.ixderio.haifu.haifu.base.ui.switchbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SwitchView without the printer Bluetooth gate: touch always works. Drawing, attributes,
 * setSwitchStatus (no listener) and OnCheckChangeListener are SwitchView's.
 */
public class SwitchViewCommen extends SwitchView {

    public SwitchViewCommen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwitchViewCommen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchViewCommen(Context context) {
        super(context);
    }

    /**
     * False turns off SwitchView's printer Bluetooth check for this subclass, so a touch toggles
     * it even while Bluetooth is off.
     */
    @Override
    protected boolean gatedByPrinter() {
        return false;
    }
}
