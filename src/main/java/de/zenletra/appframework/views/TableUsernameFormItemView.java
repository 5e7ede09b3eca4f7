package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * TableFormItem for the username of a login (text input). FormularHelper notes its place, so the
 * value sent becomes the stored login (UserManager.login).
 */
@SuppressLint("ViewConstructor")
public class TableUsernameFormItemView extends TableTextFormItemView {

    /**
     * This behaves exactly like a text item. Only its class marks it as the login's username to
     * FormularHelper.
     */
    public TableUsernameFormItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }
}
