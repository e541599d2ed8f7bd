/*
 * Stand-in for the gesture lock library's com.wangnan.library.painter.AliPayPainter: grey
 * points, blue when touched, red in error.
 */
package com.wangnan.library.painter;

import android.graphics.Color;

public class AliPayPainter extends Painter {

    @Override
    public int getNormalColor() {
        return Color.rgb(0xBB, 0xBB, 0xBB);
    }

    @Override
    public int getPressColor() {
        return Color.rgb(0x10, 0x8E, 0xE9);
    }

    @Override
    public int getErrorColor() {
        return Color.rgb(0xE8, 0x3E, 0x3E);
    }
}
