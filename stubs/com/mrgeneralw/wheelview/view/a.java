/*
 * Stand-in for the outside wheel-picker library's style: a is the wheel's background colour.
 */
package com.mrgeneralw.wheelview.view;

public class a {
    public int a;
}
