package de.zenletra.appframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.appframework.actions.ActionGenerator;
import de.zenletra.appframework.entities.FormItemInterface;
import de.zenletra.appframework.entities.GroupMap;
import de.zenletra.appframework.views.StyledFrameFormLayout;
import de.zenletra.stubserver.StubServer;

/**
 * Forms: validation, sending and the server's answer, drafts, the outbox, the signature.
 */
public class FormsTest extends AppTestBase {

	@Test
	public void textFieldFailsItsRegexThenPassesAndTheFormIsSent() throws Exception {
		ActivityMain main = startApp();
		openPage(main, "getPage", "3");
		waitForText(main, "Absenden");

		type(main, 0, 0, "Max Muster");
		type(main, 0, 1, "max@example");
		View email = view(main, 0, 1);
		clickButton(main);
		idle();
		assertTrue(texts(email).toString(), texts(email).contains("Bitte geben Sie eine gültige E-Mail-Adresse ein."));
		assertTrue(mServer.received("saveForm").isEmpty());

		type(main, 0, 1, "max@example.org");
		clickButton(main);
		waitForText(main, "Vielen Dank, Ihre Nachricht ist angekommen.");
		assertFalse(texts(email).contains("Bitte geben Sie eine gültige E-Mail-Adresse ein."));
		StubServer.Call call = mServer.received("saveForm").get(0);
		assertEquals("max@example.org", value(new JSONArray(call.params.get("formData")), 0, 1));
	}

	// ------------------------------------------------------------------------------------------

	private void openPage(ActivityMain main, String method, String pageId) throws Exception {
		JSONObject params = new JSONObject().put("apiCall",
				new JSONObject().put("method", method).put("params", new JSONObject().put("pageId", pageId)));
		ActionGenerator.generateActionFromJSON(main, "showTableView", params).click(null);
	}

	private static StyledFrameFormLayout view(ActivityMain main, int group, int item) {
		GroupMap groupMap = main.getCurrentFragment().getGroupMaps().get(group);
		return (StyledFrameFormLayout) ((FormItemInterface) groupMap.getGroupItems().get(item)).getViewObject();
	}

	private static void type(ActivityMain main, int group, int item, String text) {
		find(view(main, group, item), EditText.class).get(0).setText(text);
	}

	private void clickButton(ActivityMain main) {
		main.findViewById(R.id.pageContent).findViewWithTag("checkAndSave").performClick();
	}

	private static Object value(JSONArray formData, int group, int item) throws Exception {
		for (int i = 0; i < formData.length(); i++) {
			JSONObject entry = formData.getJSONObject(i);
			if (entry.getInt("groupIndex") == group && entry.getInt("itemIndex") == item) {
				return entry.get("value");
			}
		}
		return null;
	}

	private View waitForText(final ActivityMain main, final String text) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				View content = main.getCurrentFragment() == null || main.getCurrentFragment().getView() == null ? null
						: main.getCurrentFragment().getView().findViewById(R.id.pageContent);
				return content != null && texts(content).contains(text);
			}
		});
		return main.getCurrentFragment().getView().findViewById(R.id.pageContent);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> find(View view, Class<T> viewClass) {
		List<T> found = new ArrayList<T>();
		if (viewClass.isInstance(view)) {
			found.add((T) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), viewClass));
			}
		}
		return found;
	}
}
