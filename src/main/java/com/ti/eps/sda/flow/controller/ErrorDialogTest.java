/*
 * Builds a list of error messages from error codes and shows each one in the standard error
 * dialog, using the native look and feel. setErrors looks up "c" codes through SDAMessages and A,
 * S or P codes through ActivationMessageUtils. main then appends four literal messages and pairs
 * each message with the errorCodes entry at the same position.
 */
package com.ti.eps.sda.flow.controller;

import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.sda.SDAMessages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

public class ErrorDialogTest {

	private static String TEST_WITH_TWO_LETTTERS = "Error code in the form of [AA14]";
	private static String TEST_WITH_THREE_NUMBERS = "Error code in the form of [c141]";
	private static String TEST_WITH_ONE_NUMBER = "Error code in the form of [A1]";
	private static String TEST_WITH_ONE_NUMBER_TWO_LETTERS = "Error code in the form of [AA1]";

	public static void main(String[] args) {

		String laf = UIManager.getSystemLookAndFeelClassName();
		try {
			// set LAF to native OS look and feel
			UIManager.setLookAndFeel(laf);
		} catch (Throwable e) {
			// A look-and-feel failure is only logged, and the dialogs still open with the default
			// look.
			e.printStackTrace();
		}

		// The loop indexes this array by position, so it must list the codes in the same order as
		// errors and be at least as long. A code that setErrors drops would shift every later
		// pairing.
		String[] errorCodes = { "A17", "P22", "c01", "c16", "[AA14]",
				"[c141]", "[A1]", "[AA1]" };

		List<String> errors = ErrorDialogTest.setErrors("A17", "P22", "c01",
				"c16");

		errors.add(TEST_WITH_TWO_LETTTERS);
		errors.add(TEST_WITH_THREE_NUMBERS);
		errors.add(TEST_WITH_ONE_NUMBER);
		errors.add(TEST_WITH_ONE_NUMBER_TWO_LETTERS);

		int codeCount = 0;

		for (String error : errors) {
			CustomWizard.displayStandardErrorWithContactTI(null, error, errorCodes[codeCount++]);
		}
	}

	public static List<String> setErrors(String... strings) {

		List<String> errors = new ArrayList<String>();

		for (int i = 0; i < strings.length; i++) {
			String current = strings[i];

			// This check is case-sensitive, but the A/S/P branch upper-cases its input. So "a17"
			// is looked up, while "C01" matches no branch and adds no message.
			if (current.startsWith("c")) {
				String message = SDAMessages.getMessage(current);
				errors.add(message);
			} else if (current.toUpperCase().startsWith("A")
					|| current.toUpperCase().startsWith("S")
					|| current.toUpperCase().startsWith("P")) {

				String message = ActivationMessageUtils
						.lookupMessage(current.toUpperCase());
				errors.add(message);

			}

		}

		return errors;
	}

}
