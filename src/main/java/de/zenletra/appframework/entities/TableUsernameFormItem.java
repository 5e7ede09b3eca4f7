package de.zenletra.appframework.entities;

/**
 * Text input of a form (TableUsernameFormItemView); its value is the username of a login.
 */
public class TableUsernameFormItem extends TableTextFormItem {
}
