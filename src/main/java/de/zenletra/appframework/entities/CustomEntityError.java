package de.zenletra.appframework.entities;

/**
 * Stands for an answer that carried an "error" instead of data.
 */
public class CustomEntityError extends CustomEntity {

	/**
	 * Empty text, not null, until set.
	 */
	private String mErrorMessage = "";

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}
}
