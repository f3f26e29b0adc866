/*
 * A two-value choice between single and multiple, as enum constants.
 */
package com.ixderio.haifu.haifu.base.ui.mylistview.enums;

public enum Mode {
    Single,
    Multiple
}
