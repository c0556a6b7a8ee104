package com.ti.eps.sda.gui;

import javax.swing.JDialog;

/**
 * Dialog of the SDA library.
 */
@SuppressWarnings("serial")
public class SDADialog extends JDialog {
}
