package com.ti.eps.sda.gui;

import javax.swing.JPanel;

/**
 * Panel that shows license information.
 */
@SuppressWarnings("serial")
public class LicensePanel extends JPanel {
}
