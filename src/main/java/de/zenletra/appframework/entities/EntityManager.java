/*
 * Builds trees of CustomEntity objects from JSON responses by reflection. initWithData turns the
 * "method" name into the root entity's class and sends each key under "data" to the setter named
 * "set" plus the key without underscores, compared case-insensitively. Nested objects go to
 * initWithJSONObject, which derives a class name from the key. Arrays go to initWithJSONArray,
 * which picks each element's class from group markers, itemType, or the key and method name. POI
 * elements are parsed on AsyncTasks and delivered one by one through the setter and owner held in
 * mAsyncMethod and mCEntity, which must be set before those tasks are created.
 */
package de.zenletra.appframework.entities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.helper.ActionHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityManager {

    /**
     * Created lazily by getInstance and null until the first call.
     */
    public static EntityManager sInstance = null;

    /**
     * Replaced on every getInstance call; handleActionData and the two-argument buttons setter use
     * whichever context was passed last.
     */
    private static Context sContext = null;

    /**
     * Setter and owning entity that the next ParsePOIsTask copies when it is constructed.
     */
    private Method mAsyncMethod;
    private CustomEntity mCEntity;

    private EntityManager() {

    }

    /**
     * Always returns the same instance, but each call swaps the shared context.
     */
    public static EntityManager getInstance(Context pContext) {
        if (sInstance == null)
            sInstance = new EntityManager();

        sContext = pContext;

        return sInstance;
    }

    /**
     * Example: {"method":"getGlobalInformation","data":{...}} creates a GlobalInformation and
     * calls a matching setter for each data key. Returns null when "method" is absent or any step
     * outside the per-key loop throws; a failing key is only printed and the remaining keys still
     * run.
     */
    public CustomEntity initWithData(JSONObject pData) {
        CustomEntity returnEntity = null;
        try {
            if (pData.has("method")) {
                String method = pData.getString("method");

                // createCustomEntity strips prefixes on its own copy, so the local name is
                // stripped again below; initWithJSONArray compares it against bare names such as
                // "Pois" and "FacebookAlbum".
                returnEntity = createCustomEntity(method);

                if (method.startsWith("get"))
                    method = method.substring(3);
                else if (method.startsWith("save"))
                    method = method.substring(4);

                if (pData.optJSONObject("data") != null) {
                    JSONObject jData = pData.getJSONObject("data");
                    if (jData.has("cacheImages"))
                        returnEntity.setCacheImages(jData.getBoolean("cacheImages"));

                    Iterator<?> keys = jData.keys();
                    while (keys.hasNext()) {
                        try {
                            String key = (String) keys.next();

                            // Example: key "font_name" gives "setfontname", which later matches
                            // setFontName because both sides are lower-cased.
                            String methodKey = "set"+ key.replace("_", "");

                            Object[] args = new Object[1];

                            // Pois items may be parsed on background tasks. Each task takes
                            // mAsyncMethod and mCEntity when it is created, so both fields must be
                            // set before the tasks are started.
                            if (jData.optJSONArray(key) != null && returnEntity.getClass() == Pois.class) {
                                // If Pois declares no setItems(ArrayList), getMethod throws and
                                // the per-key catch skips this key.
                                mAsyncMethod = Pois.class.getMethod("setItems", ArrayList.class);
                                mCEntity = returnEntity;

                                // The returned list holds only the non-POI elements, such as
                                // groups or itemType objects, and may be empty. setItems runs now
                                // with that list and runs again later once per asynchronously
                                // parsed POI.
                                ArrayList<CustomEntity> cObjects = initWithJSONArray(method, key, jData.getJSONArray(key), returnEntity);

                                args[0] = cObjects;

                            } else if (jData.optJSONArray(key) != null) {
                                ArrayList<CustomEntity> cObjects = initWithJSONArray(method, key, jData.getJSONArray(key), returnEntity);
                                args[0] = cObjects;

                            } else if (jData.optJSONObject(key) != null) {
                                CustomEntity cObject = initWithJSONObject(key, jData.getJSONObject(key), returnEntity);

                                // A nested object of the same class as the root replaces it, so
                                // later keys and the hash are applied to the nested entity.
                                if (cObject.getClass().getSimpleName().equals(returnEntity.getClass().getSimpleName()))
                                    returnEntity = cObject;

                                // An invalid result is the TempEntity returned when no class
                                // matches the key. Then an "action" object is converted into an
                                // Action, and any other key passes its raw JSONObject to the
                                // setter.
                                if (cObject.isValid())
                                    args[0] = cObject;
                                else {
                                    if (key.equals("action")) {
                                        args[0] = handleActionData(key, jData);
                                        cObject.setIsValid(true);
                                    } else
                                        args[0] = jData.getJSONObject(key);
                                }
                            } else {
                                // Scalars are passed as read; reflection unboxes them for
                                // primitive parameters, and a type mismatch throws, which the
                                // per-key catch handles.
                                args[0] = jData.get(key);
                            }

                            // Only methods declared on the class itself and its direct superclass
                            // are searched, so setters defined higher up are never found. Every
                            // method whose name matches is invoked, including overloads.
                            Method[] methodsObj = returnEntity.getClass().getDeclaredMethods();
                            Method[] methodsSupClass = returnEntity.getClass().getSuperclass().getDeclaredMethods();

                            Set<Method> methods = new HashSet<>(Arrays.asList(methodsObj));
                            methods.addAll(Arrays.asList(methodsSupClass));

                            for (Method m : methods) {
                                // A fixed locale keeps the lower-casing, and so the match,
                                // independent of the device language.
                                if (methodKey.toLowerCase(Locale.GERMAN).equals(m.getName().toLowerCase(Locale.GERMAN))) {
                                    // org.json's JSONObject.NULL reports equals(null) as true, so
                                    // JSON null values never reach a setter.
                                    if (!args[0].equals(null)) {
                                        m.invoke(returnEntity, args);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // When "data" is not an object, an "error" string produces a CustomEntityError
                    // in place of the root; otherwise "data" is read as a string into the root,
                    // which is cast to RegisterToken.
                    if (pData.has("error")) {
                        returnEntity = new CustomEntityError();
                        ((CustomEntityError) returnEntity).setErrorMessage(pData.getString("error"));
                    } else {
                        String data = pData.getString("data");
                        ((RegisterToken) returnEntity).setData(data);
                    }
                }

                // Applied last, so the hash lands on the final root even if it was replaced above.
                if (pData.has("hash"))
                    returnEntity.setHash(pData.getString("hash"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            returnEntity = null;
        }

        return returnEntity;
    }

    /**
     * Non-object elements are skipped. An object that matches no branch is dropped silently, and
     * POIs are handed to background tasks instead of being returned.
     */
    private ArrayList<CustomEntity> initWithJSONArray(String pMethodName, String pKey, JSONArray jArray, CustomEntity rootEntity) throws JSONException {
        ArrayList<CustomEntity> subObjects;
        subObjects = new ArrayList<>();

        for (int i = 0; i < jArray.length(); i++) {
            if (jArray.optJSONObject(i) != null) {
                JSONObject jObject = jArray.getJSONObject(i);

                // Either marker makes the element a group; without groupName the name is "".
                if (jObject.opt("groupName") != null || jObject.opt("groupId") != null) {
                    String grpName = "";
                    if (jObject.opt("groupName") != null)
                        grpName = jObject.getString("groupName");

                    GroupMap groupItem = new GroupMap(grpName);
                    // A TableGroupListForm is chosen only when groupType equals the list-form
                    // constant, but the type string is stored in both cases.
                    if (jObject.has("groupType")) {
                        if (jObject.getString("groupType").equals(Constants.GROUP_TYPE_TABLE_GROUP_LIST_FORM))
                            groupItem = new TableGroupListForm(grpName);

                        groupItem.setGroupType(jObject.getString("groupType"));
                    }

                    if (jObject.has("groupId"))
                        groupItem.setGroupId(jObject.getString("groupId"));

                    // "groupItems" is required; when it is missing, the JSONException leaves this
                    // whole call. The recursion keeps the same method name and key, so children
                    // are classified like their parent.
                    groupItem.setGroupItems(initWithJSONArray(pMethodName, pKey, jObject.getJSONArray("groupItems"), rootEntity));

                    if (jObject.opt("minimumSelections") != null)
                        groupItem.setMinimumSelections(jObject.getInt("minimumSelections"));

                    if (jObject.opt("maximumSelections") != null)
                        groupItem.setMaximumSelections(jObject.getInt("maximumSelections"));

                    // Accepts a boolean or an integer: 0 gives false and 2 gives true. Any other
                    // type fails the Boolean cast.
                    if (jObject.opt("isVisible") != null) {
                        Object isVisible = jObject.get("isVisible");
                        if (isVisible instanceof Integer)
                            isVisible = (Integer) isVisible != 0;

                        groupItem.setIsVisible((Boolean)isVisible);
                    }

                    subObjects.add(groupItem);

                } else if (jObject.opt("itemType") != null) {
                    String type = jObject.getString("itemType");
                    CustomEntity cObject = initWithJSONObject(type, jObject, rootEntity);

                    subObjects.add(cObject);
                } else {
                    // The first matching branch wins. For example, key "rows" under method
                    // "OfflineCalls" yields a ListTextRowItem, not a MethodCall.
                    if (pMethodName.equals("FacebookAlbum") && pKey.equals("images")) {
                        CustomEntity cImages = initWithJSONObject(FacebookAlbumImages.class.getSimpleName(), jObject, rootEntity);
                        subObjects.add(cImages);
                    } else if ((pMethodName.equals("Pois") && pKey.equals("items")) || (pKey.equals("pois"))) {
                        // POIs are parsed asynchronously and are not added to subObjects. Each
                        // task later calls the setter and owner stored when it was created with a
                        // one-element list, so the setter runs once per POI.
                        ParsePOIsTask parsePOIsTask = new ParsePOIsTask();

                        // The key given to the task is the class name "Poi", so every task builds
                        // a Poi.
                        ParamHolder paramHolder = new ParamHolder(Poi.class.getSimpleName(), jObject, rootEntity);

                        // doInBackground runs on AsyncTask's executor and onPostExecute on the
                        // main thread, so POIs arrive after this method has returned.
                        parsePOIsTask.execute(paramHolder);
                    } else if (pKey.equals("actionData")) {
                        CustomEntity cActionData = initWithJSONObject(ActionData.class.getSimpleName(), jObject, rootEntity);
                        subObjects.add(cActionData);
                    } else if (pKey.equals("automaticActionData")) {
                        CustomEntity cAutomaticActionData = initWithJSONObject(AutomaticActionData.class.getSimpleName(), jObject, rootEntity);
                        subObjects.add(cAutomaticActionData);
                    } else if (pKey.equals("rows")) {
                        CustomEntity cList = initWithJSONObject(ListTextRowItem.class.getSimpleName(), jObject, rootEntity);
                        subObjects.add(cList);
                    } else if (pKey.equals("tiles")) {
                        CustomEntity cList = initWithJSONObject(ListTileItem.class.getSimpleName(), jObject, rootEntity);
                        subObjects.add(cList);
                    } else if (pMethodName.equals("OfflineCalls")) {
                        CustomEntity cMethodCall = initWithJSONObject(MethodCall.class.getSimpleName(), jObject, rootEntity);
                        subObjects.add(cMethodCall);
                    } else if (pKey.equals("content")) {
                        CustomEntity cImage = initWithJSONObject(Image.class.getSimpleName(), jObject, rootEntity);
                        subObjects.add(cImage);
                    }
                }
            }
        }

        return subObjects;
    }

    /**
     * The class name comes from the key: the first character and each character after an
     * underscore are upper-cased and the underscores dropped, so "list_text_row_item" becomes
     * ListTextRowItem and "rows" becomes Rows. Returns an invalid TempEntity when no such class
     * exists and null on any other error.
     */
    private CustomEntity initWithJSONObject(String pKey, JSONObject pObject, CustomEntity pRootEntity) {
        CustomEntity cObject = null;

        String classname = "";
        boolean capital = true;
        for (char c : pKey.toCharArray()) {
            if (c == '_')
                capital = true;
            else if (capital) {
                classname += Character.toString(c).toUpperCase(Locale.GERMAN);
                capital = false;
            } else
                classname += Character.toString(c);
        }

        try {
            Class<?> clazz = Class.forName(Constants.ENTITIES_PACKAGE + classname);
            cObject = (CustomEntity) clazz.getConstructor().newInstance();

            // The root passed in is handed on unchanged, so every nested entity refers to the
            // top-level entity from initWithData.
            cObject.setIsValid(true);
            cObject.setRootEntity(pRootEntity);

            Iterator<String> keys = pObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                String methodKey = "set"+ key.replace("_", "");

                Object[] args = new Object[1];

                // Only these four keys turn arrays into entity lists; any other array reaches its
                // setter as a raw JSONArray.
                boolean isListItem = false;
                if (key.equals("rows") || key.equals("tiles") || key.equals("pois") || key.equals("content"))
                    isListItem = true;

                Method[] methodsObj = cObject.getClass().getDeclaredMethods();
                Method[] methodsSupClass = cObject.getClass().getSuperclass().getDeclaredMethods();

                Set<Method> methods = new HashSet<> (Arrays.asList(methodsObj));
                methods.addAll(Arrays.asList(methodsSupClass));

                for (Method m : methods) {
                    if (methodKey.toLowerCase(Locale.GERMAN).equals(m.getName().toLowerCase(Locale.GERMAN))) {
                        // Keys "action" or ending in "Action" become Action objects; a JSON null
                        // there gives null, and the check below skips the setter.
                        if (key.equals("action") || key.endsWith("Action"))
                            args[0] = handleActionData(key, pObject);
                        else if (pObject.optJSONArray(key) != null && isListItem) {
                            // Records the setter and owner for asynchronous POI results; each
                            // task started below keeps them for itself.
                            mAsyncMethod = m;
                            mCEntity = cObject;

                            // An empty method name disables the method-based branches in
                            // initWithJSONArray, so only key-based choices apply; "pois" still
                            // starts background tasks.
                            args[0] = initWithJSONArray("", key, pObject.getJSONArray(key), pRootEntity);
                        } else {
                            args[0] = pObject.get(key);
                        }

                        if (args[0] != null && !args[0].equals(null)) {
                            // These two item types get a boolean default value: 0 or "0" gives
                            // false, while any other number or string gives true.
                            if (cObject.getClass().getSimpleName().equals(TableHeadlineFormItem.class.getSimpleName()) || cObject.getClass().getSimpleName().equals(TableListFormItem.class.getSimpleName())) {
                                if (m.getName().equals("setDefaultValue")) {
                                    if (args[0] instanceof Integer) {
                                        args[0] = ((Integer) args[0]) != 0;
                                    } else if (args[0] instanceof String) {
                                        args[0] = !args[0].toString().equals("0");
                                    }
                                }
                            }
                            // The exact comparison needs the key to be literally "buttons". That
                            // setter is then called with the value and the shared context, so it
                            // must take both.
                            if (methodKey.equals("setbuttons")) {
                                args = new Object[]{args[0], sContext};
                            }

                            m.invoke(cObject, args);
                        }
                    }
                }
            }

            // For an Action the reflectively filled instance is discarded and replaced by
            // handleActionData's result for pKey inside pObject.
            if (cObject.getClass().getSimpleName().equals(Action.class.getSimpleName()))
                cObject = handleActionData(pKey, pObject);

        } catch (ClassNotFoundException e) {
            Log.e("ACHTUNG", "Es wird eine TempEntity anstelle des Typs " + classname.toUpperCase() + " erstellt, Rootentity:" + pRootEntity.getClass().getSimpleName());

            // Marked invalid so that initWithData can fall back to the raw JSON or to action
            // conversion.
            cObject = new TempEntity();
            cObject.setIsValid(false);
        } catch (Exception e) {
            e.printStackTrace();
            cObject = null;
        }

        return cObject;
    }

    /**
     * Returns null when the value at pKey is JSON null. If a "params" value is an array, it is
     * wrapped under the key "arr".
     */
    public Action handleActionData(String pKey, JSONObject pObject) throws JSONException {
        Action action;

        if (!pObject.isNull(pKey)) {
            // getJSONObject throws JSONException when the value is not an object, and that
            // exception reaches the caller.
            action = ActionHelper.getAction(pObject.getJSONObject(pKey), sContext);
            try {
                if (pObject.getJSONObject(pKey).has("params") && !pObject.getJSONObject(pKey).isNull("params"))
                    action.setParams((JSONObject) pObject.getJSONObject(pKey).get("params"));
            } catch (ClassCastException e) {
                JSONObject jObject = new JSONObject();
                jObject.put(Constants.JSON_KEY_JSON_OBJECT_WITH_ARRAY, (JSONArray) pObject.getJSONObject(pKey).get("params"));
                action.setParams(jObject);
            }
        } else {
            action = null;
        }

        return action;
    }

    /**
     * Strips a "get", "set" or "save" prefix and maps the token calls to their class names, so
     * "getGlobalInformation" becomes GlobalInformation. The class needs a public no-argument
     * constructor.
     */
    public static CustomEntity createCustomEntity(String pMethod) throws Exception {
        if (pMethod.startsWith("get") || pMethod.startsWith("set"))
            pMethod = pMethod.substring(3);
        else if (pMethod.startsWith("save"))
            pMethod = pMethod.substring(4);
        else if (pMethod.equals("unregisterToken"))
            pMethod = "UnregisterToken";
        else if (pMethod.equals("registerToken"))
            pMethod = "RegisterToken";

        Class<?> clazz;
        try {
            clazz = Class.forName(Constants.ENTITIES_PACKAGE + pMethod);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // Retries with the first letter upper-cased, so "getpois" resolves to Pois. A second
            // miss throws to the caller, and initWithData then returns null.
            clazz = Class.forName(Constants.ENTITIES_PACKAGE + Character.toString(pMethod.charAt(0)).toUpperCase(Locale.GERMAN) + pMethod.substring(1));
        }

        Class<?>[] parTypes = new Class[1];
        parTypes[0] = Context.class;

        return (CustomEntity) clazz.getConstructor().newInstance();
    }

    /**
     * Runs only when both entities have the same simple class name. For each array or ArrayList
     * field declared on that class, it calls entity1's "add" method named after the field without
     * its first character, passing entity2's value; a field mItems pairs with addItems. Errors are
     * printed and entity1 is returned with whatever was merged.
     */
    public CustomEntity mergeEntities(CustomEntity entity1, CustomEntity entity2) {
        try {
            if (entity1.getClass().getSimpleName().equals(entity2.getClass().getSimpleName())) {
                Field[] properties = entity1.getClass().getDeclaredFields();

                for(int i=0;i<properties.length;i++) {
                    Field property = properties[i];
                    if (property.getType().isArray() || property.getType() == ArrayList.class) {
                        Method[] methods = entity1.getClass().getDeclaredMethods();
                        for (int j = 0; j < methods.length; j++) {
                            Method method = methods[j];

                            String propertyName = property.getName().substring(1);
                            if (method.getName().toLowerCase(Locale.GERMANY).equals(("add" + propertyName).toLowerCase(Locale.GERMANY))) {
                                // Makes the private field readable so that entity2's value can be
                                // fetched.
                                property.setAccessible(true);

                                method.invoke(entity1, property.get(entity2));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity1;
    }

    /**
     * Each task handles one POI element. Its field initialisers copy the outer setter and owner at
     * construction, so later changes to the shared fields do not affect tasks that already exist.
     */
    private class ParsePOIsTask extends AsyncTask<ParamHolder, String, CustomEntity> {
        private final Method mMethod = mAsyncMethod;
        private final CustomEntity mEntity = mCEntity;

        @Override
        protected CustomEntity doInBackground(ParamHolder... pData) {

            // Only the first ParamHolder is read; initWithJSONArray passes exactly one.
            String key = pData[0].getKey();
            JSONObject object = pData[0].getJSONObject();
            CustomEntity rootEntity = pData[0].getRootEntity();

            // Runs off the main thread. A POI containing list keys can itself write mAsyncMethod
            // and mCEntity from here.
            return initWithJSONObject(key, object, rootEntity);
        }

        @Override
        protected void onPostExecute(CustomEntity customEntity) {
            try {
                Object[] args = new Object[1];

                ArrayList<Poi> pois = new ArrayList<>();
                // The single parsed POI is wrapped in a one-element list because the setter takes
                // an ArrayList.
                pois.add((Poi)customEntity);

                args[0] = pois;

                // Runs on the main thread with the setter and owner stored when the task was
                // created.
                mMethod.invoke(mEntity, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bundles the class key, element JSON and root entity so that they travel as the task's single
     * parameter type.
     */
    private class ParamHolder {
        private JSONObject mJSONObject;
        private String mKey;
        private CustomEntity mRootEntity;

        ParamHolder(String pKey, JSONObject pJSONObject, CustomEntity pRootEntity) {
            mKey = pKey;
            mJSONObject = pJSONObject;
            mRootEntity = pRootEntity;
        }

        public JSONObject getJSONObject() {
            return mJSONObject;
        }

        public void setJSONObject(JSONObject pJSONObject) {
            this.mJSONObject = pJSONObject;
        }

        public String getKey() {
            return mKey;
        }

        public void setKey(String pKey) {
            this.mKey = pKey;
        }

        public CustomEntity getRootEntity() {
            return mRootEntity;
        }

        public void setRootEntity(CustomEntity pRootEntity) {
            this.mRootEntity = pRootEntity;
        }
    }
}
