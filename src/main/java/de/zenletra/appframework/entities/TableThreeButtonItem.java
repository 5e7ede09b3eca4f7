/*
 * A row of buttons built from a JSON array. setButtons turns each object into a TableButtonItem
 * and lets EntityManager build its action; for one action name it also pulls a row id out of the
 * action's parameter string. Buttons are appended to the existing list, so a second call adds to
 * the first set. It plays no list, form or image role for the group machinery.
 */
package de.zenletra.appframework.entities;

import android.content.Context;
import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableThreeButtonItem extends CustomEntity implements
		GroupItemInterface {
	private ArrayList<TableButtonItem> mButtons = new ArrayList<TableButtonItem>();

	@Override
	public String toString() {
		String print = "";
		if (mButtons != null) {
			for (TableButtonItem button : mButtons) {
				print += button.toString();
			}
		}
		return print;
	}

	public ArrayList<TableButtonItem> getButtons() {
		return mButtons;
	}

	public void setButtons(JSONArray pButtons, Context context) {
		EntityManager oEntityManager = EntityManager.getInstance(context);
		try {
			for (int i = 0; i < pButtons.length(); i++) {
				JSONObject buttonData = pButtons.getJSONObject(i);
				TableButtonItem button = new TableButtonItem();
				// Each object needs title, image and backgroundColor; a missing key throws
				// JSONException, which ends the loop while buttons added earlier stay.
				button.setTitle((String) buttonData.get("title"));
				button.setImage((String) buttonData.get("image"));
				button.setBackgroundColor((String) buttonData
						.get("backgroundColor"));

				if(!buttonData.isNull("action")) {
					button.setAction(oEntityManager.handleActionData("action", buttonData));
					if(buttonData.getJSONObject("action").getString("name").equals("remoteFunctionCallLikeButtonClicked")) {
						// Reads action.params.apiCall.params.parameters. For a value such as
						// "unique_row_id":"42","x":"1", the comma split yields the piece
						// "unique_row_id":"42", the colon split's second part is "42" in quotes,
						// and stripping quotes gives 42. If several pieces contain the key, the
						// last one wins.
						String parameters = buttonData.getJSONObject("action").getJSONObject("params").getJSONObject("apiCall").getJSONObject("params").getString("parameters");
						String[] paramArray = parameters.split(",");
						for(int j = 0; j < paramArray.length; j++){
							if(paramArray[j].contains("unique_row_id")){
								String[] uniqueIdParam = paramArray[j].split(":");
								String uniqueId = uniqueIdParam[1].replace("\"", "");
								button.setUniqueRowId(uniqueId);
							}
						}
					}
				}

				this.mButtons.add(button);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * GroupItemInterface interface methods
	 */

	@Override
	public boolean isListItem() {
		return false;
	}

	@Override
	public boolean isFormElement() {
		return false;
	}
	
	@Override
	public boolean hasActionWhenVisible() {
		return false;
	}

	@Override
	public Action getGroupItemAction() {
		return null;
	}

	@Override
	public void setViewObject(View viewObj) {
		mCustomView = viewObj;
	}

	@Override
	public View getViewObject() {
		return mCustomView;
	}

	@Override
	public Set<String> getImagesFromEntity() {
		// Returns null, which Page.extractImagesFromPage skips.
		return null;
	}
	
	@Override
	public ArrayList<Action> getGroupItemChildrenActions() {
		return null;
	}
}
