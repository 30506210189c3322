package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the filter combo box's action to JDialogTraceSettings.
 *
 */
final class SettingsFilterChangedForwarder implements ActionListener
{
    /** The dialog that receives the forwarded events. */
    final JDialogTraceSettings settings;

    /** Constructor for SettingsFilterChangedForwarder. */
    SettingsFilterChangedForwarder(JDialogTraceSettings adaptee)
    {
        this.settings = adaptee;
    }

    /** Forwards the event to the dialog's filter change handler. */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        settings.onFilterChanged(event);
    }
}
