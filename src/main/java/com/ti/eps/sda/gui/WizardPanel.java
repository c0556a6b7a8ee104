package com.ti.eps.sda.gui;

import javax.swing.JPanel;

/**
 * Panel of a wizard page.
 */
@SuppressWarnings("serial")
public class WizardPanel extends JPanel {
}
