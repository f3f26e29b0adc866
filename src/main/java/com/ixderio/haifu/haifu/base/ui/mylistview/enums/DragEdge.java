/*
 * Names the four sides of a view as left, right, top and bottom constants.
 */
package com.ixderio.haifu.haifu.base.ui.mylistview.enums;

public enum DragEdge {
    Left,
    Right,
    Top,
    Bottom
}
