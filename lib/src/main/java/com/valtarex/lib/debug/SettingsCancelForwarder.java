package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the Cancel button's action to JDialogTraceSettings.
 *
 */
final class SettingsCancelForwarder implements ActionListener
{
    /** The dialog that receives the forwarded events. */
    final JDialogTraceSettings settings;

    /** Constructor for SettingsCancelForwarder. */
    SettingsCancelForwarder(JDialogTraceSettings adaptee)
    {
        this.settings = adaptee;
    }

    /** Forwards the event to the dialog's cancel handler. */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        settings.onCancel(event);
    }
}
