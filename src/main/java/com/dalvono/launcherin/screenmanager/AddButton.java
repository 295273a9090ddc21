/*
 * A Button subclass with only the two-argument constructor that layout inflation uses. It adds no
 * behaviour of its own.
 */
package com.dalvono.launcherin.screenmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "add a screen" cell of the screen manager's grid, after the last thumbnail (R.layout
 * zoom_item_add); the grid takes its click.
 */
public class AddButton extends Button {

    public AddButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
