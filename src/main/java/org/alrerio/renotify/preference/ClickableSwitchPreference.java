/*
 * A two-state preference whose row click does nothing, so its state changes only through the
 * embedded switch. onBindView syncs the switch to the stored state and applies the on/off labels.
 * It then attaches CheckedChangeListener, which asks the change listener and either reverts the
 * switch or saves the new state. The labels and the dependents flag come from styled attributes,
 * and setting a label calls notifyChanged so the row rebinds.
 */
package org.alrerio.renotify.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.Switch;

import org.alrerio.renotify.R;

public class ClickableSwitchPreference extends TwoStatePreference {

    private final CheckedChangeListener checkedListener = new CheckedChangeListener(this);

    private CharSequence textOn;
    private CharSequence textOff;

    public ClickableSwitchPreference(Context context) {
        this(context, null);
    }

    public ClickableSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.clickableSwitchPreferenceStyle);
    }

    public ClickableSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values are resolved from the XML attrs first and then from the given default style
        // attribute, which the two-argument constructor sets to clickableSwitchPreferenceStyle.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ClickableSwitchPreference, defStyle, 0);

        setTextOn(a.getString(R.styleable.ClickableSwitchPreference_switchTextOn));
        setTextOff(a.getString(R.styleable.ClickableSwitchPreference_switchTextOff));
        setDisableDependentsState(a.getBoolean(R.styleable.ClickableSwitchPreference_disableDependentsState, false));

        a.recycle();
    }

    @Override
    protected void onClick() {
        // No default behavior.
    }

    /**
     * Overridden so that CheckedChangeListener, in this package, can reach it.
     */
    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        final View switchView = view.findViewById(R.id.switchWidget);
        // Without a Checkable view with id switchWidget in the layout, nothing is bound, and since
        // onClick does nothing the state cannot be toggled.
        if (switchView != null && switchView instanceof Checkable) {
            if (switchView instanceof Switch) {
                // Remove listener so changing the checked state doesn't trigger the listener.
                ((Switch) switchView).setOnCheckedChangeListener(null);
            }

            ((Checkable) switchView).setChecked(isChecked());

            if (switchView instanceof Switch) {
                final Switch switchWidget = (Switch) switchView;
                switchWidget.setTextOn(textOn);
                switchWidget.setTextOff(textOff);
                // The same listener instance is reused on every rebind, since it holds only the
                // preference reference.
                switchWidget.setOnCheckedChangeListener(checkedListener);
            }
        }
    }

    public void setTextOn(CharSequence textOn) {
        this.textOn = textOn;
        notifyChanged();
    }

    public void setTextOff(CharSequence textOff) {
        this.textOff = textOff;
        notifyChanged();
    }
}
