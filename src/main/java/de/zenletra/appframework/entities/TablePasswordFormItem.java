package de.zenletra.appframework.entities;

/**
 * Masked text input of a form (TablePasswordFormItemView); its value is the password of a login.
 */
public class TablePasswordFormItem extends TableTextFormItem {
}
