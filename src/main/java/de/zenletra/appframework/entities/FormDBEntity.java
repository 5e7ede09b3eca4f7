package de.zenletra.appframework.entities;

import de.zenletra.appframework.Constants;

import org.json.JSONObject;

/**
 * One stored form (draft or outbox): the page it belongs to, the values of its items, the action
 * that opened it and the action that sends it. An id below 0 means not yet stored.
 */
public class FormDBEntity {

	/**
	 * -1 marks a form that is not stored yet. Only the constructor that takes an id replaces it.
	 */
	private int mId = -1;
	private long mTimestamp;
	private int mPageId;
	private Constants.FormType mFormType;
	private JSONObject mContent;
	private JSONObject mPageContent;
	private JSONObject mAction;
	private JSONObject mSendAction;

	public FormDBEntity(int id, long timestamp, int pageId, Constants.FormType formType, JSONObject content,
						JSONObject pageContent, JSONObject action, JSONObject sendAction) {
		// The shared fields are set in one place. The id is assigned afterwards because the
		// delegated constructor leaves it at -1.
		this(timestamp, pageId, formType, content, pageContent, action, sendAction);
		mId = id;
	}

	public FormDBEntity(long timestamp, int pageId, Constants.FormType formType, JSONObject content,
						JSONObject pageContent, JSONObject action, JSONObject sendAction) {
		mTimestamp = timestamp;
		mPageId = pageId;
		mFormType = formType;
		mContent = content;
		mPageContent = pageContent;
		mAction = action;
		mSendAction = sendAction;
	}

	public int getId() {
		return mId;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public int getPageId() {
		return mPageId;
	}

	public Constants.FormType getFormType() {
		return mFormType;
	}

	public JSONObject getContent() {
		return mContent;
	}

	public JSONObject getPageContent() {
		return mPageContent;
	}

	public JSONObject getAction() {
		return mAction;
	}

	public JSONObject getSendAction() {
		return mSendAction;
	}
}
