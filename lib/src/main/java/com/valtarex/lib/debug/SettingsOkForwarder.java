package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the OK button's action to JDialogTraceSettings.
 *
 */
final class SettingsOkForwarder implements ActionListener
{
    /** The dialog that receives the forwarded events. */
    final JDialogTraceSettings settings;

    /** Constructor for SettingsOkForwarder. */
    SettingsOkForwarder(JDialogTraceSettings adaptee)
    {
        this.settings = adaptee;
    }

    /** Forwards the event to the dialog's OK handler. */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        settings.onOk(event);
    }
}
