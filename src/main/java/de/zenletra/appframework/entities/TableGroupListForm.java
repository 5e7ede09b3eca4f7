/*
 * A GroupMap that always reports itself as a list type.
 */
package de.zenletra.appframework.entities;

public class TableGroupListForm extends GroupMap {

	public TableGroupListForm(String name) {
		super(name);
	}

	@Override
	public boolean isListType() {
		return true;
	}
}
