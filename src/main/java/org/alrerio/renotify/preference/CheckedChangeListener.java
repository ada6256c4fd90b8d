/*
 * Forwards a switch toggle to the preference's change listener. If the listener rejects the value,
 * the switch is flipped back; otherwise the preference stores the new state.
 */
package org.alrerio.renotify.preference;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ClickableSwitchPreference preference;

    CheckedChangeListener(ClickableSwitchPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final boolean changed = preference.callChangeListener(isChecked);
        if (!changed) {
            buttonView.setChecked(!isChecked);
        } else {
            preference.setChecked(isChecked);
        }
    }
}
