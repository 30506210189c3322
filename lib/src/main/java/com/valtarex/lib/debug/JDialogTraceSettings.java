/*
 * Shows a Swing dialog that edits trace settings held in one static Properties object shared by
 * every instance. The static initializer fills a pool of strings through toXorChars and xorDecode,
 * then loads the ResourceManager and creates the Properties. The pool entries serve as property
 * keys, default values and resource keys for the labels. The constructor builds the widgets
 * through initComponents, then copies each stored setting into its control. onOk writes the
 * controls back under the same keys, hands the Properties to Trace.startLogging and disposes the
 * dialog, while onCancel only disposes it.
 */
package com.valtarex.lib.debug;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Controls are plain fields created when the instance is built, so they exist before
 * initComponents configures and places them and before the constructor body loads settings into
 * them.
 */
public class JDialogTraceSettings extends JDialog
{
    /**
     * Set once in the static block by xorDecode, the same way as the pool entries.
     */
    public static final String CNAME;
    /**
     * Resource lookup for every visible text. Class initialization runs before any instance
     * exists, so it is always set before a constructor calls getString.
     */
    static ResourceManager res;
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel jPanelButtons = new JPanel();
    JPanel jPanelFilters = new JPanel();
    JPanel jPanelOutputFields = new JPanel();
    JPanel jPanelDestination = new JPanel();
    JButton jButtonCancel = new JButton();
    JButton jButtonOK = new JButton();
    JCheckBox jCheckBoxContext = new JCheckBox();
    JCheckBox jCheckBoxTime = new JCheckBox();
    JPanel panel1 = new JPanel();
    JCheckBox jCheckBoxDate = new JCheckBox();
    JCheckBox jCheckBoxAppendFile = new JCheckBox();
    JCheckBox jCheckBoxOutputFile = new JCheckBox();
    JCheckBox jCheckBoxOutputConsole = new JCheckBox();
    JTextField jTextFieldMessage = new JTextField();
    JTextField jTextFieldContext = new JTextField();
    JTextField jTextFieldContextWidth = new JTextField();
    JLabel jLabelMessage = new JLabel();
    JLabel jLabelContext = new JLabel();
    JLabel jLabelFilter = new JLabel();
    JLabel jLabelContextWidth = new JLabel();
    JComboBox jComboBoxFilter = new JComboBox();
    JPanel jPanelDebugLevel = new JPanel();
    /**
     * Etched borders for the destination, output-field and filter panels. titledBorder4 starts
     * with an empty title and gets its text later in initComponents.
     */
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;
    TitledBorder titledBorder4;
    JCheckBox jCheckBoxInfo = new JCheckBox();
    JCheckBox jCheckBoxError = new JCheckBox();
    JCheckBox jCheckBoxStack = new JCheckBox();
    /**
     * Shared by all dialogs: the constructor reads it and onOk rewrites it, so a second dialog
     * opens showing what the previous OK stored. Cancel leaves it untouched.
     */
    static Properties m_propertiesTrace;
    /**
     * Positions are fixed pairs: the constructor and onOk must use the same index for one setting.
     * For example, index 5 is both read into and written from the console checkbox.
     */
    private static String[] stringPool;

    /**
     * Runs once at class load. The pool is filled before res and the Properties are created, and
     * all three exist before any instance uses them.
     */
    static
    {
        String[] pool = new String[50];
        CNAME = xorDecode(toXorChars(""));
        pool[0] = xorDecode(toXorChars(""));
        pool[1] = xorDecode(toXorChars(""));
        pool[2] = xorDecode(toXorChars(""));
        pool[3] = xorDecode(toXorChars(""));
        pool[4] = xorDecode(toXorChars(""));
        pool[5] = xorDecode(toXorChars(""));
        pool[6] = xorDecode(toXorChars(""));
        pool[7] = xorDecode(toXorChars(""));
        pool[8] = xorDecode(toXorChars(""));
        pool[9] = xorDecode(toXorChars(""));
        pool[10] = xorDecode(toXorChars(""));
        pool[11] = xorDecode(toXorChars(""));
        pool[12] = xorDecode(toXorChars(""));
        pool[13] = xorDecode(toXorChars(""));
        pool[14] = xorDecode(toXorChars(""));
        pool[15] = xorDecode(toXorChars(""));
        pool[16] = xorDecode(toXorChars(""));
        pool[17] = xorDecode(toXorChars(""));
        pool[18] = xorDecode(toXorChars(""));
        pool[19] = xorDecode(toXorChars(""));
        pool[20] = xorDecode(toXorChars(""));
        pool[21] = xorDecode(toXorChars(""));
        pool[22] = xorDecode(toXorChars(""));
        pool[23] = xorDecode(toXorChars(""));
        pool[24] = xorDecode(toXorChars(""));
        pool[25] = xorDecode(toXorChars(""));
        pool[26] = xorDecode(toXorChars(""));
        pool[27] = xorDecode(toXorChars(""));
        pool[28] = xorDecode(toXorChars(""));
        pool[29] = xorDecode(toXorChars(""));
        pool[30] = xorDecode(toXorChars(""));
        pool[31] = xorDecode(toXorChars(""));
        pool[32] = xorDecode(toXorChars(""));
        pool[33] = xorDecode(toXorChars(""));
        pool[34] = xorDecode(toXorChars(""));
        pool[35] = xorDecode(toXorChars(""));
        pool[36] = xorDecode(toXorChars(""));
        pool[37] = xorDecode(toXorChars(""));
        pool[38] = xorDecode(toXorChars(""));
        pool[39] = xorDecode(toXorChars(""));
        pool[40] = xorDecode(toXorChars(""));
        pool[41] = xorDecode(toXorChars(""));
        pool[42] = xorDecode(toXorChars(""));
        pool[43] = xorDecode(toXorChars(""));
        pool[44] = xorDecode(toXorChars(""));
        pool[45] = xorDecode(toXorChars(""));
        pool[46] = xorDecode(toXorChars(""));
        pool[47] = xorDecode(toXorChars(""));
        pool[48] = xorDecode(toXorChars(""));
        pool[49] = xorDecode(toXorChars(""));
        // Published only after all 50 slots are filled.
        stringPool = pool;
        // The bundle name goes through the same decoding routine as the pool.
        res = ResourceManager.getManager(xorDecode(toXorChars("")));
        m_propertiesTrace = new Properties();
    }

    /**
     * The title argument is replaced by setTitle inside initComponents, unless that method fails
     * before reaching that call.
     */
    public JDialogTraceSettings(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);
        try
        {
            // Must run before the reads below, because it sets jTextFieldContextWidth to a fixed
            // text that the context-width read then overwrites.
            initComponents();

            // fill combos
            jComboBoxFilter.addItem(res.getString(stringPool[22]));
            jComboBoxFilter.addItem(res.getString(stringPool[2]));
            jComboBoxFilter.addItem(res.getString(stringPool[4]));

            // assing default property values
            String s = m_propertiesTrace.getProperty(stringPool[5], stringPool[0]).trim();
            Boolean actualBoolean = new Boolean(s);
            jCheckBoxOutputConsole.setSelected(actualBoolean.booleanValue());

            s = m_propertiesTrace.getProperty(stringPool[18], stringPool[0]).trim();

            actualBoolean = new Boolean(s);
            jCheckBoxOutputFile.setSelected(actualBoolean.booleanValue());

            // Append defaults to stringPool[6], the value onOk writes for a checked box, so an
            // absent key reads the same as a stored checked state.
            s = m_propertiesTrace.getProperty(stringPool[1], stringPool[6]).trim();
            actualBoolean = new Boolean(s);
            jCheckBoxAppendFile.setSelected(actualBoolean.booleanValue());

            s = m_propertiesTrace.getProperty(stringPool[7], stringPool[0]).trim();
            actualBoolean = new Boolean(s);
            jCheckBoxInfo.setSelected(actualBoolean.booleanValue());

            s = m_propertiesTrace.getProperty(stringPool[12], stringPool[0]).trim();
            actualBoolean = new Boolean(s);
            jCheckBoxError.setSelected(actualBoolean.booleanValue());

            s = m_propertiesTrace.getProperty(stringPool[17], stringPool[0]).trim();
            actualBoolean = new Boolean(s);
            jCheckBoxStack.setSelected(actualBoolean.booleanValue());

            // An absent width key gives an empty field, replacing the text that initComponents
            // set.
            s = m_propertiesTrace.getProperty(stringPool[14], "").trim();
            // All output fields live in one string. Each checkbox is set when its token appears
            // anywhere in it as a substring, so the order of the tokens does not matter.
            String outputFields = m_propertiesTrace.getProperty(stringPool[8], stringPool[21]).trim();
            jTextFieldContextWidth.setText(s);
            if(outputFields.indexOf(stringPool[20]) != -1)
            {
                jCheckBoxDate.setSelected(true);
                // When Assert.flag is nonzero, the box is cleared right after being set, so it
                // ends unchecked whatever the stored fields say. The time and context boxes follow
                // the same pattern.
                if(Assert.flag != 0)
                    jCheckBoxDate.setSelected(false);
            }
            else
                jCheckBoxDate.setSelected(false);
            if(outputFields.indexOf(stringPool[15]) != -1)
            {
                jCheckBoxTime.setSelected(true);
                if(Assert.flag != 0)
                    jCheckBoxTime.setSelected(false);
            }
            else
                jCheckBoxTime.setSelected(false);
            if(outputFields.indexOf(stringPool[11]) != -1)
            {
                jCheckBoxContext.setSelected(true);
                if(Assert.flag != 0)
                    jCheckBoxContext.setSelected(false);
            }
            else
                jCheckBoxContext.setSelected(false);


            // The stored filter is matched ignoring case: stringPool[10] selects item 1,
            // stringPool[19] selects item 2, and any other value selects item 0.
            s = m_propertiesTrace.getProperty(stringPool[9], stringPool[3]).trim();
            if(s.equalsIgnoreCase(stringPool[10]))
            {
                jComboBoxFilter.setSelectedIndex(1);
                // As with the checkboxes, a nonzero Assert.flag resets the choice to item 0.
                if(Assert.flag != 0)
                    jComboBoxFilter.setSelectedIndex(0);
            }
            else
                if(s.equalsIgnoreCase(stringPool[19]))
                {
                    jComboBoxFilter.setSelectedIndex(2);
                    if(Assert.flag != 0)
                        jComboBoxFilter.setSelectedIndex(0);
                }
                else
                    jComboBoxFilter.setSelectedIndex(0);

            s = m_propertiesTrace.getProperty(stringPool[13], "").trim();
            jTextFieldContext.setText(s);

            s = m_propertiesTrace.getProperty(stringPool[16], "").trim();
            jTextFieldMessage.setText(s);
            // pack sizes the dialog after all texts are set. It sits inside the try, so a failure
            // earlier leaves the dialog unpacked.
            pack();
        }
        catch(Exception ex)
        {
            // Errors are only printed, so the caller still gets a dialog, possibly with some
            // controls left unset.
            ex.printStackTrace();
        }
    }

    /**
     * Null owner, empty title, non-modal.
     */
    public JDialogTraceSettings()
    {
        this(null, "", false);
    }

    /**
     * Builds borders, texts, listeners and the grid layout, and must run before settings are
     * loaded into the controls. A failing resource lookup here propagates to the constructor's
     * catch.
     */
    void initComponents()
        throws Exception
    {
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), res.getString(stringPool[42]));
        titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), res.getString(stringPool[32]));
        titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), res.getString(stringPool[31]));
        titledBorder4 = new TitledBorder("");
        jPanelButtons.setLayout(gridBagLayout1);
        jPanelFilters.setLayout(gridBagLayout2);
        jPanelFilters.setBorder(titledBorder3);
        jPanelOutputFields.setBorder(titledBorder2);
        jPanelOutputFields.setLayout(gridBagLayout4);
        jPanelDestination.setBorder(titledBorder1);
        jPanelDestination.setLayout(gridBagLayout3);
        jButtonCancel.setText(res.getString(stringPool[43]));
        // Cancel and OK clicks are routed through listener objects that hold this dialog.
        jButtonCancel.addActionListener(new SettingsCancelForwarder(this));
        jButtonOK.setText(res.getString(stringPool[37]));
        jButtonOK.addActionListener(new SettingsOkForwarder(this));
        jCheckBoxContext.setText(res.getString(stringPool[41]));
        jCheckBoxTime.setText(res.getString(stringPool[27]));
        jCheckBoxTime.addActionListener(new SettingsTimeChangedForwarder(this));
        panel1.setLayout(gridBagLayout5);
        jCheckBoxDate.setText(res.getString(stringPool[28]));
        jCheckBoxAppendFile.setText(res.getString(stringPool[24]));
        jCheckBoxOutputFile.setText(res.getString(stringPool[30]));
        jCheckBoxOutputConsole.setText(res.getString(stringPool[40]));
        jLabelMessage.setText(res.getString(stringPool[26]));
        jLabelContext.setText(res.getString(stringPool[23]));
        jLabelFilter.setText(res.getString(stringPool[36]));
        jLabelContextWidth.setText(res.getString(stringPool[29]));
        // Attached before the constructor calls setSelectedIndex, so those selections also fire
        // this listener.
        jComboBoxFilter.addActionListener(new SettingsFilterChangedForwarder(this));
        jPanelDebugLevel.setLayout(gridBagLayout6);
        // Fixed size, so pack and the constraints below alone decide the dialog's dimensions.
        this.setResizable(false);
        this.setTitle(res.getString(stringPool[38]));
        // A preferred width of 25 pixels keeps the width field narrow, although its HORIZONTAL
        // fill below can still stretch it to its cell.
        jTextFieldContextWidth.setPreferredSize(new Dimension(25, 21));
        jTextFieldContextWidth.setText(stringPool[44]);
        jPanelDebugLevel.setBorder(titledBorder4);
        titledBorder4.setTitle(res.getString(stringPool[25]));
        jCheckBoxInfo.setText(res.getString(stringPool[39]));
        jCheckBoxError.setText(res.getString(stringPool[35]));
        jCheckBoxStack.setText(res.getString(stringPool[33]));
        // The filters panel is a two-column grid: labels in column 0 and inputs in column 1, with
        // row 0 for the filter, row 1 for the context and row 2 for the message. The weightx of .5
        // on the message field lets that column take spare width.
        jPanelFilters.add(jTextFieldMessage, new GridBagConstraints(1, 2, 1, 1, .5, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 7, 11), 0, 0));
        jPanelFilters.add(jLabelFilter, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 12, 0, 0), 0, 0));
        jPanelFilters.add(jComboBoxFilter, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 12, 0, 11), 0, 0));
        jPanelFilters.add(jTextFieldContext, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 11), 0, 0));
        jPanelFilters.add(jLabelContext, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
        jPanelFilters.add(jLabelMessage, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 7, 0), 0, 0));
        // panel1 rows: row 0 holds destination and output fields side by side, row 1 the debug
        // levels across two columns, row 2 the filters, and row 3 the buttons.
        panel1.add(jPanelDestination, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 0), 0, 0));
        panel1.add(jPanelOutputFields, new GridBagConstraints(1, 0, 1, 1, .5, 0.0
                        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));
        panel1.add(jPanelDebugLevel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));
        jPanelDebugLevel.add(jCheckBoxInfo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
        jPanelDebugLevel.add(jCheckBoxError, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
        jPanelDebugLevel.add(jCheckBoxStack, new GridBagConstraints(2, 0, 1, 1, .5, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
        // Date, time and context boxes span both columns on rows 0 to 2. Row 3 pairs the width
        // label, indented 24 and padded by ipadx 10, with its field.
        jPanelOutputFields.add(jCheckBoxDate, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
        jPanelOutputFields.add(jCheckBoxTime, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
        jPanelOutputFields.add(jTextFieldContextWidth, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 11, 11), 0, 0));
        jPanelOutputFields.add(jLabelContextWidth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 24, 11, 0), 10, 0));
        jPanelOutputFields.add(jCheckBoxContext, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
        jPanelDestination.add(jCheckBoxOutputConsole, new GridBagConstraints(0, 0, 1, 1, .5, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
        jPanelDestination.add(jCheckBoxOutputFile, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
        // Indented 24 under the file box. Its weighty of .5 pushes spare height below it.
        jPanelDestination.add(jCheckBoxAppendFile, new GridBagConstraints(0, 2, 1, 1, 0.0, .5
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 24, 7, 0), 0, 0));
        // OK carries weightx .5 and anchors EAST, which pushes both buttons to the right edge.
        jPanelButtons.add(jButtonOK, new GridBagConstraints(0, 0, 1, 1, .5, 0.0
                        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelButtons.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
        panel1.add(jPanelFilters, new GridBagConstraints(0, 2, 2, 1, 0.0, .5
                        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));
        panel1.add(jPanelButtons, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
                        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 11, 11), 0, 0));
        // The pool entry is passed as the add constraint for the content pane's layout.
        this.getContentPane().add(panel1, stringPool[34]);
        // Once Assert.flag is nonzero, each build raises Trace.reserved, which onOk checks at its
        // end.
        if(Assert.flag != 0)
            Trace.reserved++;
    }

    /**
     * setVisible blocks for a modal dialog until dispose, after which System.exit ends the JVM.
     * With the Properties still empty, the dialog shows the read defaults.
     */
    public static void main(String args[])
    {
        new JDialogTraceSettings(null, stringPool[45], true).setVisible(true);
        System.exit(0);
    }


    void onTimeChanged(ActionEvent e)
    {
    }

    void onFilterChanged(ActionEvent e)
    {
    }

    /**
     * Writes each control back under the key it was read from, storing stringPool[6] for a checked
     * box and stringPool[0] for an unchecked one.
     */
    void onOk(ActionEvent e)
    {
        m_propertiesTrace.setProperty(stringPool[5], jCheckBoxOutputConsole.isSelected() ? stringPool[6] : stringPool[0]);
        m_propertiesTrace.setProperty(stringPool[18], jCheckBoxOutputFile.isSelected() ? stringPool[6] : stringPool[0]);
        m_propertiesTrace.setProperty(stringPool[1], jCheckBoxAppendFile.isSelected() ? stringPool[6] : stringPool[0]);
        m_propertiesTrace.setProperty(stringPool[7], jCheckBoxInfo.isSelected() ? stringPool[6] : stringPool[0]);
        m_propertiesTrace.setProperty(stringPool[12], jCheckBoxError.isSelected() ? stringPool[6] : stringPool[0]);
        m_propertiesTrace.setProperty(stringPool[17], jCheckBoxStack.isSelected() ? stringPool[6] : stringPool[0]);
        // Tokens are appended in time, date, context order, then trimmed. For example, with only
        // date and context checked, the stored value is pool[47] followed by pool[48], trimmed at
        // both ends.
        String field = "";
        if(jCheckBoxTime.isSelected())
            field += stringPool[46];
        if(jCheckBoxDate.isSelected())
            field += stringPool[47];
        if(jCheckBoxContext.isSelected())
            field += stringPool[48];
        m_propertiesTrace.setProperty(stringPool[8], field.trim());
        // Width text is stored as typed, without trimming or a numeric check. The constructor
        // trims it on the next read.
        field = jTextFieldContextWidth.getText();
        m_propertiesTrace.setProperty(stringPool[14], field);

        // The selected item is compared with the resource texts rather than by index. Matches map
        // to stringPool[10] or stringPool[19], which the constructor recognizes; anything else
        // stores stringPool[49].
        field = (String)jComboBoxFilter.getSelectedItem();
        if(field.equalsIgnoreCase(res.getString(stringPool[2])))
        {
            m_propertiesTrace.setProperty(stringPool[9], stringPool[10]);
            // A nonzero Assert.flag overrides the mapped value with stringPool[49].
            if(Assert.flag != 0)
                m_propertiesTrace.setProperty(stringPool[9], stringPool[49]);
        }
        else
            if(field.equalsIgnoreCase(res.getString(stringPool[4])))
            {
                m_propertiesTrace.setProperty(stringPool[9], stringPool[19]);
                if(Assert.flag != 0)
                    m_propertiesTrace.setProperty(stringPool[9], stringPool[49]);
            }
            else
                m_propertiesTrace.setProperty(stringPool[9], stringPool[49]);

        field = jTextFieldContext.getText();
        m_propertiesTrace.setProperty(stringPool[13], field);
        field = jTextFieldMessage.getText();
        m_propertiesTrace.setProperty(stringPool[16], field);

        // Logging restarts with the shared Properties before the dialog closes.
        com.valtarex.lib.debug.Trace.startLogging(m_propertiesTrace);
        this.dispose();
        // With Trace.reserved nonzero, each OK raises Assert.flag, which the constructor and this
        // method test.
        if(com.valtarex.lib.debug.Trace.reserved != 0)
            Assert.flag++;
    }

    /**
     * Closes without writing anything, so the shared Properties keep their previous values.
     */
    void onCancel(ActionEvent e)
    {
        this.dispose();
    }

    /**
     * Copies the text into a fresh array. Only a one-character input is changed, by XOR with 0x60;
     * longer and empty inputs pass through unchanged.
     */
    private static char[] toXorChars(String string)
    {
        char[] result = string.toCharArray();
        if (result.length == 1)
        {
            result[0] ^= 0x60;
        }
        return result;
    }

    /**
     * XORs each char in place with the key char at index counter % 5, so positions 0 and 5 share a
     * key char. The result is interned, so equal decoded texts share one String instance.
     */
    private static String xorDecode(char[] chars)
    {
        final String xor = "\023{R\t`";
        for (int counter = 0, length = chars.length; counter < length; counter++)
        {
            chars[counter] = (char) (chars[counter] ^ xor.charAt(counter % 5));
        }
        return new String(chars).intern();
    }
}
