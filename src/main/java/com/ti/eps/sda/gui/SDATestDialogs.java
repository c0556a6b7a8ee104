package com.ti.eps.sda.gui;

/**
 * Test dialogs of the SDA library.
 */
public class SDATestDialogs {
}
