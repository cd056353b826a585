package br.com.alvonia.tc.server.gui;

/**
 * Password prompt in front of the device update (Update > Update Devices): the program's own
 * AuthenticationDialog, checking the same "PASSWORD" setting; when the password matches, it closes
 * and opens the UpdateDialog. Cancel just closes it.
 */
public class AuthenticationAdminDialog extends AuthenticationDialog {

	private static final long serialVersionUID = 1L;

	@Override
	protected void onClose(Object result) {
		// Only dispose(true) from OK with the right password opens the update dialog.
		if(Boolean.TRUE.equals(result)) {
			// Each successful entry builds a new UpdateDialog, and this dialog keeps no reference
			// to it once it is shown.
			final UpdateDialog updateDialog = new UpdateDialog();
			updateDialog.setVisible(true);
		}
	}
}
