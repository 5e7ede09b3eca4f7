/*
 * Shows a privacy-policy checkbox that mirrors and controls the analytics opt-out flag held by
 * GoogleAnalyticsHelper. injectData inflates the bordered layout and stores the item.
 * addAdditionalData, which needs both, then builds the checkbox. The box is checked exactly when
 * the user is not opted out, and toggling it writes the opposite value back as the opt-out flag.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TablePrivacyPolicyItem;
import de.zenletra.appframework.helper.GoogleAnalyticsHelper;

/**
 * TableView for privacy policy check-box
 */
@SuppressLint("ViewConstructor")
public class TablePrivacyPolicyItemView extends StyledFrameLayout {
    private TablePrivacyPolicyItem mItem;
    /**
     * The application context is used both for the checkbox and for every GoogleAnalyticsHelper
     * lookup.
     */
    private Context appContext;

    public TablePrivacyPolicyItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
        appContext = context.getApplicationContext();
    }
    @Override
    public void setGroupName(String name) {
        // intentionally ignores the group name
    }

    @Override
    public void injectData(CustomEntity customEntity) {
        mItem = (TablePrivacyPolicyItem) customEntity;
        setLayout((ColoredFrameLayout) ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.table_privacy_policy, null, false));
        ColoredFrameLayout border = (ColoredFrameLayout) this.getLayout().findViewById(R.id.border);
        border.setPadding(false);
        this.addView(this.getLayout());
    }

    public void addAdditionalData(ActivityMain activity) {
        CheckBox checkBox = new CheckBox(appContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBox.setLayoutParams(layoutParams);
        checkBox.setId(R.id.checkBox);
        // The box defaults to checked and is unchecked only when the helper already reports an
        // opt-out.
        checkBox.setChecked(true);
        checkBox.setText(mItem.getText());
        checkBox.setTextColor(mColors.getTableCellSubtitleText());
        LinearLayout linearLayout = (LinearLayout) this.getLayout().findViewById(R.id.checkBoxContainer);
        linearLayout.addView(checkBox);

        boolean optOut = GoogleAnalyticsHelper.getInstance(appContext).isOptOut();
        if (optOut)
            checkBox.setChecked(false);

        // The listener is attached after the initial state is set, so that setup does not write
        // the opt-out flag back. After that, checking it stores opt-out false and unchecking it
        // stores true.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    GoogleAnalyticsHelper.getInstance(appContext).setOptOut(false);
                else
                    GoogleAnalyticsHelper.getInstance(appContext).setOptOut(true);
            }
        });
    }

}
