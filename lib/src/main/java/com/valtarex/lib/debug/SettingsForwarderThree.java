package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwarding class.
 *
 */
final class SettingsForwarderThree implements ActionListener
{
    /** The dialog that receives the forwarded events. */
    final JDialogTraceSettings settings;

    /** Constructor for SettingsForwarderThree. */
    SettingsForwarderThree(JDialogTraceSettings adaptee)
    {
        this.settings = adaptee;
    }

    /** Forwards the event to the dialog's time change handler. */
    @Override
    public void actionPerformed(ActionEvent param)
    {
        settings.onTimeChanged(param);
    }
}
