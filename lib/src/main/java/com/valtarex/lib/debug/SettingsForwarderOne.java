package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwarding class.
 *
 */
final class SettingsForwarderOne implements ActionListener
{
    /** The dialog that receives the forwarded events. */
    final JDialogTraceSettings settings;

    /** Constructor for SettingsForwarderOne. */
    SettingsForwarderOne(JDialogTraceSettings adaptee)
    {
        this.settings = adaptee;
    }

    /** Forwards the event to the dialog's cancel handler. */
    @Override
    public void actionPerformed(ActionEvent param)
    {
        settings.onCancel(param);
    }
}
