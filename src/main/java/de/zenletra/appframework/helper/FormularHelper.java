/*
 * Stores the values of a page's form items as one JSON object in the local database, restores them
 * into a page, lists stored forms, validates items and sends forms saved offline to the API.
 * saveFormData keys each value with generateKey, and readFormData looks up the same keys, so an
 * item must keep the same view class and unique name between the two calls. checkFormData builds
 * the array of group index, item index and value that saveFormData stores in the send action as
 * "formData". sendOutboxContent rebuilds each unsent form through readFormData and hands its API
 * call to an AsyncDataLoader, which deletes the form once the server answers with any action other
 * than showFormError. showDependingFormItems hides or shows items that other items name as
 * targets.
 */
package de.zenletra.appframework.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.oscard.app.R;

import de.zenletra.apiclient.ApiCallStack;
import de.zenletra.apiclient.enities.Method;
import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.AppFrameworkApplication;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.actions.ActioncheckAndSave;
import de.zenletra.appframework.actions.ActionclosePage;
import de.zenletra.appframework.contenthandler.DownloadManager;
import de.zenletra.appframework.database.DatabaseManager;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.EntityManager;
import de.zenletra.appframework.entities.FormDBEntity;
import de.zenletra.appframework.entities.FormItemInterface;
import de.zenletra.appframework.entities.GroupItemInterface;
import de.zenletra.appframework.entities.GroupMap;
import de.zenletra.appframework.entities.ListTextRowItem;
import de.zenletra.appframework.entities.ListWithMultipleLocalFormItem;
import de.zenletra.appframework.entities.Page;
import de.zenletra.appframework.entities.TableButtonFormItem;
import de.zenletra.appframework.entities.TableGroupListForm;
import de.zenletra.appframework.entities.TableSignatureFormItem;
import de.zenletra.appframework.entities.TableSwitchFormItem;
import de.zenletra.appframework.entities.Target;
import de.zenletra.appframework.fragments.FragmentshowDrafts;
import de.zenletra.appframework.fragments.FragmentshowFormOutbox;
import de.zenletra.appframework.views.ColoredTextView;
import de.zenletra.appframework.views.StyledFrameFormLayout;
import de.zenletra.appframework.views.StyledFrameLayout;
import de.zenletra.appframework.views.TablePasswordFormItemView;
import de.zenletra.appframework.views.TableUsernameFormItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers; the only shared state is the set of form ids that AsyncDataLoader is
 * sending.
 */
public class FormularHelper {

    /**
     * Generate a db entity from formular items and save entity to db.
     *
     * @param formId         formId for update exists DB formular. the insert new formular
     * @param formElements   formular elements with form wrapper views
     * @param pageId         page id to identify page
     */
    public static int saveFormData(int formId, HashMap<FormItemInterface, StyledFrameFormLayout> formElements,
                                   int pageId, Page page, Constants.FormType formType, ActivityMain activity,
                                   JSONObject currentAction, boolean checkIfErrors) {
        // Collects every stored value under generateKey keys, plus the form type under "form_key".
        JSONObject formSaver = new JSONObject();
        // Stays null unless a TableButtonFormItem is met; with several buttons the last one
        // reached wins, and HashMap iteration order is not defined.
        JSONObject sendAction = null;
        try {
            formSaver.put("form_key", formType);
            // A new form is stored first to get its id, which names its signature files.
            if (formId < 0) {
                // The returned id replaces formId, so the signature items below and the entity
                // built after the loop both use it.
                formId = new DatabaseManager(activity).insertForm(new FormDBEntity(System.currentTimeMillis(), pageId, formType, formSaver, page.getAsJsonObject(), currentAction, null));
            }
            Iterator<Map.Entry<FormItemInterface, StyledFrameFormLayout>> it = formElements.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<FormItemInterface, StyledFrameFormLayout> entry = it.next();
                // Signature items go to image storage through StoreImageHelper and never into
                // formSaver, because the value-saving code sits in the else branch.
                if (entry.getKey() instanceof TableSignatureFormItem) {
                    TableSignatureFormItem item = (TableSignatureFormItem)entry.getKey();
                    item.setFormId(formId);
                    // An empty signature string skips storing any image for this item.
                    if (!item.getSignatureString().equals("")) {
                        Bitmap bmp = item.getBitmap();
                        String name = item.getViewElementUniqueName();
                        StoreImageHelper imageHelper = new StoreImageHelper(activity, name, bmp);
                        imageHelper.execute();
                        imageHelper.deleteFile("Formular-" +1);
                    }
                } else {
                    if (entry.getKey() instanceof TableButtonFormItem) {
                        //Hook for injecting formular data into checkAndSave / ClosePage action
                        //Get the closePage / checkAndSave action for offline forms
                        sendAction = entry.getKey().getGroupItemAction().getAsJSON();

                        // Validation runs once for each button item; a null formArray means some
                        // item reported an error, and the action is then saved without "formData".
                        if (checkIfErrors) {
                            boolean sendAllFormElements = false;
                            if (sendAction.has("params")) {
                                JSONObject params = sendAction.getJSONObject("params");
                                if (params.has("sendAllFormElements")) {
                                    try {
                                        // getBoolean throws when the value is not a boolean or the
                                        // text "true" or "false"; the error is only logged and
                                        // false is kept.
                                        sendAllFormElements = params.getBoolean("sendAllFormElements");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            // With sendAllFormElements false, items whose view is not VISIBLE are
                            // left out of the array.
                            JSONArray formArray = FormularHelper.checkFormData(page.getTableData(), activity, sendAllFormElements);

                            if (formArray != null) {
                                // Requires params.apiCall.params to exist; a missing level throws
                                // JSONException, which leaves the loop for the outer catch, and
                                // the form is still stored with the values collected so far.
                                sendAction
                                    .getJSONObject("params")
                                    .getJSONObject("apiCall")
                                    .getJSONObject("params")
                                    .put("formData", formArray.toString());
                            }
                        }
                    }

                    // Items with no wrapper view or no data are not stored; readFormData later
                    // gives such items their default content.
                    if(entry.getValue() == null || entry.getValue().getFormData() == null) continue;

                    String viewName = entry.getKey().getViewElementUniqueName();
                    Class<?> dataType = entry.getKey().getViewElementClass();
                    Object viewContent = entry.getValue().getFormData();
                    // For example a view class with simple name "TextView" and unique name "email"
                    // gives the key "Formular_TextView_email".
                    String key = generateKey(dataType.getSimpleName(), viewName);
                    formSaver.put(key, viewContent);
                }
            }
        } catch (Exception ex) {
            // Any failure stops collecting, but the code below still builds and stores an entity.
            ex.printStackTrace();
        }

        FormDBEntity formDBEntity = null;

        //Create DBEntity for the formular item
        if (formId >= 0) {
            formDBEntity = new FormDBEntity(formId, System.currentTimeMillis(), pageId, formType, formSaver, page.getAsJsonObject(), currentAction, sendAction);
        } else {
            formDBEntity = new FormDBEntity(System.currentTimeMillis(), pageId, formType, formSaver, page.getAsJsonObject(), currentAction, sendAction);
        }

        //Save dbEntity to the db
        DatabaseManager databaseManager = new DatabaseManager(activity);
        // Forms saved as NOT_SEND start OutboxReceiverStarter; AsyncDataLoader stops it again once
        // no NOT_SEND form is left.
        if (formType.equals(Constants.FormType.NOT_SEND)) {
            OutboxReceiverStarter.start(activity);
        }
        // The id returned by insertForm is the caller's handle for a later readFormData or
        // saveFormData call.
        return databaseManager.insertForm(formDBEntity);
    }

    /**
     * Generate a new db entity from formular items and save entity to db.
     *
     * @param formElements   formular elements with form wrapper views
     * @param pageId         page id to identify page
     */
    public static int saveFormData(HashMap<FormItemInterface, StyledFrameFormLayout> formElements,
                                   int pageId, Page page, Constants.FormType formType, ActivityMain activity,
                                   JSONObject currentAction, boolean checkIfErrors) {
        // Passing -1 makes the main overload insert a new record first.
        return FormularHelper.saveFormData(-1, formElements, pageId, page, formType, activity, currentAction, checkIfErrors);
    }

    /**
     * Rebuild formular from content, if exists in db.
     *
     * @param page        page to get form items.
     * @param pageId      page id to identify page.
     * @return Page
     */
    public static Page readFormData(Page page, int pageId, int formId, Context context) {
        // Every failure is caught and logged, so the page comes back unchanged or only partly
        // filled.
        try {
            DatabaseManager databaseManager = new DatabaseManager(context);
            FormDBEntity formDBEntity;

            // A negative formId loads the newest form stored for the page instead of a given one.
            if (formId >= 0) {
                formDBEntity = databaseManager.getForm(formId);
            } else {
                formDBEntity = databaseManager.getLatestFormForPageId(pageId);
            }

            // A missing entity, missing content or the empty object "{}" leaves the page
            // untouched.
            if (formDBEntity != null && formDBEntity.getContent() != null && !formDBEntity.getContent().toString().equals("{}")) {
                page.setFormType(formDBEntity.getFormType());
                if (page != null) {
                    for (GroupMap groupMap : page.getTableData()) {
                        ArrayList<CustomEntity> viewsMap = groupMap.getGroupItems();
                        for (CustomEntity element : viewsMap) {
                            // Entries that are null or not GroupItemInterface are skipped.
                            if (element == null || !(element instanceof GroupItemInterface)) continue;
                            GroupItemInterface groupItem = (GroupItemInterface)element;
                            if (groupItem.isFormElement()) {
                                FormItemInterface formItem = (FormItemInterface)groupItem;
                                // Signature items need the form id to find the image stored under
                                // it.
                                if (formItem instanceof TableSignatureFormItem) {
                                    ((TableSignatureFormItem)formItem).setFormId(formId);
                                }

                                String viewName = formItem.getViewElementUniqueName();
                                Class<?> dataType = formItem.getViewElementClass();
                                String key = generateKey(dataType.getSimpleName(), viewName);

                                // opt returns null for a missing key; such items get their default
                                // content, so every form item on the page is reset, not only those
                                // that have a stored value.
                                if (formDBEntity.getContent().opt(key) != null) {
                                    formItem.setViewContent(formDBEntity.getContent().opt(key));
                                } else {
                                    formItem.setViewContent(formItem.getDefaultViewContent());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return page;
    }

    /**
     * Rebuild formular from content, if exists in db.
     *
     * @param page        page to get form items.
     * @param pageId      page id to identify page.
     * @return Page
     */
    public static Page readFormData(Page page, int pageId, ActivityMain activity) {
        // ActivityMain serves as the Context; -1 selects the newest form for the page.
        return FormularHelper.readFormData(page, pageId, -1, activity);
    }

    /**
     * Get formular content from db.
     *
     * @param context Context to instantiate db.
     * @return Page with rows.
     * @throws org.json.JSONException
     */
    public static Page getFormContent(ActivityMain context, Constants.FormType formType) throws JSONException {
        // The empty list is replaced at once by the database result.
        ArrayList<ListTextRowItem> rowItems = new ArrayList<ListTextRowItem>();
        DatabaseManager databaseManager = new DatabaseManager(context);
        rowItems = databaseManager.getAllForms(formType);
        // When nothing is stored, a yellow crouton is shown, but a page with an empty list is
        // still returned.
        if (rowItems.isEmpty()) {
            context.getCurrentFragment().showCrouton(CroutonColorsHelper.getYellowStyle(), context.getString(R.string.no_local_data), false);
        }

        // All rows go into one list item inside one group with an empty name.
        ListWithMultipleLocalFormItem listFormItem = new ListWithMultipleLocalFormItem();
        listFormItem.setRows(rowItems);

        GroupMap groupMap = new GroupMap("");
        groupMap.addGroupItems(listFormItem);
        Page page = new Page();
        page.setFormType(formType);
        page.addTableDataItem(groupMap);
        return page;
    }

    /**
     * Send all offline saved formulars to api.
     * @param context context to instantiate api calls.
     * @throws JSONException
     */
    public static void sendOutboxContent(final Context context) throws JSONException {
        DatabaseManager databaseManager = new DatabaseManager(context);
        DatabaseManager.FormContentCursor content = databaseManager.getAllFormsAsCursor(Constants.FormType.NOT_SEND);
        // The cursor is walked from the first row until it is past the last one, then closed
        // below.
        content.moveToFirst();
        while (!content.isAfterLast()) {
            FormDBEntity formDBEntity = content.getContent();

            if (formDBEntity != null) {
                // Rebuilds the page from its stored JSON, then fills in the saved values using the
                // record's own id.
                Page page = (Page)EntityManager.getInstance(context).initWithData(formDBEntity.getPageContent());
                page = readFormData(page, formDBEntity.getPageId(), formDBEntity.getId(), context);

                Action action = null;
                // The last TableButtonFormItem found on the page supplies the action.
                for (GroupMap groupMap : page.getTableData()) {
                    ArrayList<CustomEntity> viewsMap = groupMap.getGroupItems();
                    for (CustomEntity element : viewsMap) {
                        if (element instanceof TableButtonFormItem) {
                            action = ((TableButtonFormItem)element).getAction();
                        }
                    }
                }

                if (action != null) {
                    // The params saved with the send action, which include "formData", replace the
                    // button's own params.
                    JSONObject params = formDBEntity.getSendAction().getJSONObject("params");
                    action.setParams(params);
                    action.setGroupMap(page.getTableData());

                    // Only checkAndSave and closePage actions are sent; forms with other actions
                    // stay in the outbox.
                    if (action instanceof ActioncheckAndSave || action instanceof ActionclosePage) {
                        DownloadManager dm = new DownloadManager(context);

                        ApiCallStack apiCallStack = dm.initApiCallStack();
                        Method method = new Method();
                        // The method name and each entry of apiCall.params are copied into the
                        // call, each value read as a string, so the "formData" text stored in
                        // saveFormData passes unchanged.
                        method.setName(action.getParams().getJSONObject("apiCall").getString("method"));
                        JSONObject apiParams = action.getParams().getJSONObject("apiCall").getJSONObject("params");
                        Iterator<?> keys = apiParams.keys();
                        while (keys.hasNext()) {
                            String key = (String)keys.next();
                            method.putParam(key, apiParams.getString(key));
                        }
                        method.putParam("os", "android");
                        method.putParam("deviceType", DisplaySizeHelper.getDeviceType(context));

                        // loginData is added only when authentication data differs from
                        // EMPTY_JSON_ARRAY.
                        if (!UserManager.getInstance(context).getAuthentificationData().equals(Constants.EMPTY_JSON_ARRAY)) {
                            method.putParam("loginData", UserManager.getInstance(context).getAuthentificationData());
                        }

                        apiCallStack.addCallToStackWithMethod(method);

                        // The loader gets the form id so it can delete the form after the server
                        // accepts it.
                        AsyncDataLoader loader = new AsyncDataLoader(context, apiCallStack, formDBEntity.getId());

                        // When offline nothing is sent, and the form stays NOT_SEND for the next
                        // run.
                        if (ConnectionHelper.isOnline(context)) {
                            loader.execute();
                        }
                    }
                }
            }

            content.moveToNext();
        }

        content.close();
    }

    /**
     * Check for validation error of form items.
     *
     * @param tableData group map with given form elements.
     * @param context   context for view validation.
     * @return JSONArray with values of formItems or null.
     */
    public static JSONArray checkFormData(ArrayList<GroupMap> tableData, Context context, boolean sendAllFormElements) {
        // Returns the collected values, or null as soon as any item or list group has an error.
        JSONArray formData = new JSONArray();
        boolean hasErrors = false;

        // Counts selected items in the current list group; it is reset after each
        // TableGroupListForm.
        int checkItemsCounter = 0;
        // The places noted below belong to the form checked now only (UserManager.login reads them).
        SharedPreferenceHelper.getInstance(context).remove(Constants.PREFS_USERNAME_FORM_GROUP_INDEX);
        SharedPreferenceHelper.getInstance(context).remove(Constants.PREFS_USERNAME_FORM_ITEM_INDEX);
        SharedPreferenceHelper.getInstance(context).remove(Constants.PREFS_PASSWORD_FORM_GROUP_INDEX);
        SharedPreferenceHelper.getInstance(context).remove(Constants.PREFS_PASSWORD_FORM_ITEM_INDEX);
        for (GroupMap groupMap : tableData) {
            ArrayList<CustomEntity> viewsMap = groupMap.getGroupItems();

            for (CustomEntity element : viewsMap) {
                try {
                    // An element that is not a GroupItemInterface throws ClassCastException, which
                    // the catch below logs, so that element is skipped.
                    GroupItemInterface groupItem = (GroupItemInterface)element;
                    if (groupItem == null || groupItem.getViewObject() == null) continue;

                    // Items with null form data are neither validated nor sent.
                    if (groupItem.isFormElement() && ((StyledFrameFormLayout)groupItem.getViewObject()).getFormData() != null) {
                        StyledFrameFormLayout view = ((StyledFrameFormLayout)groupItem.getViewObject());
                        if (view instanceof TableUsernameFormItemView) {
                            int groupIndex = ((FormItemInterface)groupItem).getGroupIndex();
                            int itemIndex = ((FormItemInterface)groupItem).getItemIndex();
                            SharedPreferenceHelper.getInstance(context).saveInteger(Constants.PREFS_USERNAME_FORM_GROUP_INDEX, groupIndex);
                            SharedPreferenceHelper.getInstance(context).saveInteger(Constants.PREFS_USERNAME_FORM_ITEM_INDEX, itemIndex);
                        } else if (view instanceof TablePasswordFormItemView) {
                            int groupIndex = ((FormItemInterface)groupItem).getGroupIndex();
                            int itemIndex = ((FormItemInterface)groupItem).getItemIndex();
                            SharedPreferenceHelper.getInstance(context).saveInteger(Constants.PREFS_PASSWORD_FORM_GROUP_INDEX, groupIndex);
                            SharedPreferenceHelper.getInstance(context).saveInteger(Constants.PREFS_PASSWORD_FORM_ITEM_INDEX, itemIndex);
                        }

                        //Check for multipleselect
                        if (groupMap instanceof TableGroupListForm && (Boolean)view.getFormData() == true) {
                            checkItemsCounter++;
                        }

                        // Form errors are only shown if the item in question on the form is
                        // currently visible (Button state) on the page.
                        if (((FormItemInterface)groupItem).isVisible() && view.checkFormErrors() == true) {
                            hasErrors = true;
                        } else if (!sendAllFormElements && view.getVisibility() != View.VISIBLE) {
                            continue;
                        } else {
                            Object viewContent = view.getFormData();
                            // For example {"groupIndex":1,"itemIndex":3,"value":"abc"}.
                            JSONObject formObject = new JSONObject();
                            formObject.put("groupIndex", ((FormItemInterface)groupItem).getGroupIndex());
                            formObject.put("itemIndex", ((FormItemInterface)groupItem).getItemIndex());
                            formObject.put("value", viewContent);

                            formData.put(formObject);
                        }
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }

            /*
                Check if a group is a list group and the element has multi select = true then we should check the min and max select items.
             */
            if (groupMap instanceof TableGroupListForm) {
                String errorMsg = "";
                boolean multiSelectError = false;
                // The maximum is checked first: with a maximum of 2 and three items selected the
                // maximum message is used; with a minimum of 1 and nothing selected the minimum
                // message is used.
                if (checkItemsCounter > groupMap.getMaximumSelections()) {
                    multiSelectError = true;
                    errorMsg = context.getResources().getString(R.string.error_max_selection_items_multiple, groupMap.getMaximumSelections());
                } else if (checkItemsCounter < groupMap.getMinimumSelections()) {
                    multiSelectError = true;
                    errorMsg = context.getResources().getString(R.string.error_min_selection_items_multiple, groupMap.getMinimumSelections());
                }

                if (multiSelectError == true) {
                    hasErrors = true;
                }

                boolean first = true;

                // Every item in the list group gets its error state set, which also clears it when
                // there is no error; the text appears only under the first item.
                for (CustomEntity entity : groupMap.getGroupItems()) {
                    StyledFrameFormLayout formView = (StyledFrameFormLayout)((GroupItemInterface) entity).getViewObject();

                    //Show Messages only under the first list item.
                    if (first) {
                        formView.showFormError(multiSelectError, errorMsg);
                        first = false;
                    } else {
                        formView.showFormError(multiSelectError, "");
                    }
                }
                // Resetting here keeps one list group's count from adding to the next.
                checkItemsCounter = 0;
            }
        }

        // One error anywhere discards all values collected so far.
        if (hasErrors) {
            formData = null;
        }

        return formData;
    }

    /**
     * The single place the key format is defined, shared by saving and reading.
     */
    private static String generateKey(String name, String viewName) {
        return "Formular_" + name + "_" + viewName;
    }

    /**
     * Sends one stored form's API call stack in the background and, on an accepted answer, deletes
     * the form and refreshes the outbox views.
     */
    private static class AsyncDataLoader extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Static and shared by all loaders, so the same form is not sent twice at once; an id is
         * removed once the server has answered. Synchronized, as ids are added on the background
         * thread and removed on the main thread.
         */
        private static Set<Integer> formIdsInProgress = Collections.synchronizedSet(new HashSet<Integer>());
        private Context mContext;
        private ApiCallStack mApiCallStack;
        private int mFormId;

        public AsyncDataLoader(Context context, ApiCallStack apiCallStack, int formId) {
            this.mContext = context;
            this.mApiCallStack = apiCallStack;
            this.mFormId = formId;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject response = null;
            // Runs on a background thread, while the id set is changed on the main thread as
            // well; add checks and adds in one step.
            if (this.mApiCallStack != null && formIdsInProgress.add(mFormId)) {
                // If the id is already in the set, nothing is sent and null is returned, so
                // onPostExecute leaves the other loader's entry alone.
                response = this.mApiCallStack.loadData(true, SharedPreferenceHelper.getInstance(mContext).getShouldBypassVarnish());
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // A null response changes nothing; the form stays in the outbox.
            if (response != null) {
                try {
                    // Any answer whose data.action name is not showFormError counts as accepted; a
                    // response without data or action goes to the else branch, and a missing name
                    // throws into the catch.
                    if (response.has("data") &&
                            response.getJSONObject("data").has("action") &&
                            !response.getJSONObject("data").getJSONObject("action").getString("name").equals("showFormError")) {
                        DatabaseManager dm = new DatabaseManager(mContext);
                        dm.removeFormular(mFormId);

                        // The outbox or drafts list on screen is reloaded so the deleted form
                        // disappears.
                        ActivityMain currentActivity = ((AppFrameworkApplication)mContext.getApplicationContext()).getCurrentActivity();
                        if (currentActivity != null &&
                                currentActivity.getCurrentFragment() != null &&
                                (
                                        currentActivity.getCurrentFragment() instanceof FragmentshowFormOutbox ||
                                                currentActivity.getCurrentFragment() instanceof FragmentshowDrafts)
                                ) {
                            currentActivity.getCurrentFragment().refreshData();
                        }

                        // Once no unsent form is left, the outbox receiver is stopped.
                        ArrayList<ListTextRowItem> items = dm.getAllForms(Constants.FormType.NOT_SEND);
                        if (items.size() <= 0) {
                            OutboxReceiverStarter.stop(mContext);
                        }

                        formIdsInProgress.remove(Integer.valueOf(mFormId));
                    } else {
                        // The form stays stored and its id is freed, so a later run can send it
                        // again.
                        formIdsInProgress.remove(Integer.valueOf(mFormId));
                        OutboxReceiverStarter.startAlarmIntent(mContext);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    formIdsInProgress.remove(Integer.valueOf(mFormId));
                }
            }
        }
    }

    /**
     * Show or Hide form items depending on the state of the trigger item and the parameter "targetGroupIndex" and "targetItemIndex".
     *
     * @param pageGroupMaps list of all groups on the current page.
     * @param triggerGroupIndex the group item which trigger the item to be hidden.
     * @param triggerItemIndex the item which trigger the item in to be hidden.
     * @param checkState check the state of the trigger item.
     */
    public static void showDependingFormItems(ArrayList<GroupMap> pageGroupMaps, int triggerGroupIndex, int triggerItemIndex, boolean checkState) {
        // Positions of the items to change; hiding an item adds that item's own targets, so hiding
        // cascades, but only to items reached later in the loop. For example, if A targets B and B
        // targets C, hiding via A hides B and then C when C comes after B.
        HashSet<Target> targets = new HashSet<>();

        // Block to hide or show depending items
        if (triggerGroupIndex != -1 && triggerItemIndex != -1) {
            targets.add(new Target(triggerGroupIndex, triggerItemIndex));

            for (GroupMap viewGroup : pageGroupMaps) {
                ArrayList<CustomEntity> viewsMap = viewGroup.getGroupItems();

                String groupName = null;
                GroupItemInterface firstVisibleItemInGroup = null;

                for (CustomEntity element : viewsMap) {
                    GroupItemInterface groupItem = (GroupItemInterface)element;

                    ColoredTextView textViewGroupName = (ColoredTextView) groupItem.getViewObject().findViewById(R.id.groupName);

                    if (groupItem instanceof FormItemInterface) {
                        // The group title is taken from any form item that shows one, hidden on
                        // every form item, and then set on the first visible item of the group.
                        if (textViewGroupName != null && textViewGroupName.getText() != null && !textViewGroupName.getText().equals("")) {
                            groupName = textViewGroupName.getText().toString();
                        }
                        if (groupItem.getViewObject().findViewById(R.id.groupName) != null) {
                            groupItem.getViewObject().findViewById(R.id.groupName).setVisibility(View.GONE);
                        }

                        FormItemInterface fii = ((FormItemInterface)groupItem);
                        boolean isRightGroupIndex = targetArrayContainsGroupIndex(targets, fii.getGroupIndex());
                        Target compare = new Target(fii.getGroupIndex(), fii.getItemIndex());

                        // In list groups any item sharing a target's group index is affected, not
                        // only the exact item.
                        if (targets.contains(compare) || (isRightGroupIndex && viewGroup.isListType())) {
                            // Showing does not cascade; only the hide branch adds further targets.
                            if (checkState == true) {
                                groupItem.getViewObject().setVisibility(View.VISIBLE);

                                if (firstVisibleItemInGroup == null) {
                                    firstVisibleItemInGroup = groupItem;
                                }

                                ((FormItemInterface)groupItem).setIsVisible(true);
                            } else {
                                groupItem.getViewObject().setVisibility(View.GONE);
                                ((FormItemInterface)groupItem).setIsVisible(false);
                                // A -1 in either target index means this item names no target.
                                if (fii.getTargetGroupIndex() != -1 && fii.getTargetItemIndex() != -1) {
                                    targets.add(new Target(fii.getTargetGroupIndex(), fii.getTargetItemIndex()));
                                }

                                //Special treat for SwitchFormItems
                                if (fii instanceof TableSwitchFormItem) {
                                    TableSwitchFormItem tsfi = (TableSwitchFormItem)fii;
                                    if (tsfi.getActiveTargetGroupIndex() != -1 && tsfi.getActiveTargetItemIndex() != -1) {
                                        targets.add(new Target(tsfi.getActiveTargetGroupIndex(), tsfi.getActiveTargetItemIndex()));
                                    }
                                    if (tsfi.getInactiveTargetGroupIndex() != -1 && tsfi.getInactiveTargetItemIndex() != -1) {
                                        targets.add(new Target(tsfi.getInactiveTargetGroupIndex(), tsfi.getInactiveTargetItemIndex()));
                                    }
                                }
                            }
                        } else {
                            // An item not touched here can take the group title only if its view
                            // is already visible.
                            if (groupItem.getViewObject().getVisibility() == View.VISIBLE && firstVisibleItemInGroup == null) {
                                firstVisibleItemInGroup = groupItem;
                            }
                        }
                    }else {
                        // Items that are not form items take the title regardless of their
                        // visibility.
                        if (firstVisibleItemInGroup == null) {
                            firstVisibleItemInGroup = groupItem;
                        }
                    }

                    //Set groupname if element is the first visible element in group
                    if (firstVisibleItemInGroup != null && textViewGroupName != null && groupName != null) {
                        ((StyledFrameLayout)firstVisibleItemInGroup.getViewObject()).setGroupName(groupName);
                    }
                }
            }
        }
        targets.clear();
    }

    /**
     * True if any target is in the given group; used so list groups match by group alone.
     */
    private static boolean targetArrayContainsGroupIndex(HashSet<Target> targets, int groupIndex) {
        for (Target target : targets) {
            if (target.getGroupIndex() == groupIndex) {
                return true;
            }
        }

        return false;
    }
}
