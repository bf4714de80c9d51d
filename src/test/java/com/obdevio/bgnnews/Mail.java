/*
 * Completes a mail share from a test. The address dialog must already be open; the address is
 * typed in and sent, and the chooser that this starts must wrap a send intent addressed to it.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

/** The mail share every screen offers: a dialog asks for the address, then a chooser opens. */
public final class Mail {
	private Mail() {
	}

	/** Types the address into the open dialog, sends, and returns the mail the chooser got. */
	public static Intent send(Activity screen, String to) {
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog must already be showing, and its whole content view is the address EditText.
		assertTrue(ask.isShowing());
		((EditText) shadowOf(ask).getView()).setText(to);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted by the button so the chooser has been started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual mail intent in EXTRA_INTENT, and that intent is what
		// callers inspect.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(to, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		return mail;
	}
}
