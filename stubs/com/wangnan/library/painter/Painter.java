/*
 * Stand-in for the gesture lock library's com.wangnan.library.painter.Painter: the colours in
 * which GestureLockView draws its points and lines, normal, touched and in error.
 */
package com.wangnan.library.painter;

public abstract class Painter {

    public abstract int getNormalColor();

    public abstract int getPressColor();

    public abstract int getErrorColor();
}
