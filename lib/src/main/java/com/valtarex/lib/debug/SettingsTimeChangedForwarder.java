package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the time check box's action to JDialogTraceSettings.
 *
 */
final class SettingsTimeChangedForwarder implements ActionListener
{
    /** The dialog that receives the forwarded events. */
    final JDialogTraceSettings settings;

    /** Constructor for SettingsTimeChangedForwarder. */
    SettingsTimeChangedForwarder(JDialogTraceSettings adaptee)
    {
        this.settings = adaptee;
    }

    /** Forwards the event to the dialog's time change handler. */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        settings.onTimeChanged(event);
    }
}
