package com.ti.eps.sda.gui;

/**
 * Dialog that shows the license agreement.
 */
@SuppressWarnings("serial")
public class SDAEULADialog extends SDADialog {
}
