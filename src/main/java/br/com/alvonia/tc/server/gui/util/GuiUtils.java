/*
 * Shows error, warning and information message boxes titled with the application name from any
 * thread. Every public method goes through one helper that runs JOptionPane directly on the event
 * dispatch thread, or queues it there when called from any other thread. The overloads without a
 * parent pass null, which lets JOptionPane use its default frame.
 */
package br.com.alvonia.tc.server.gui.util;

import br.com.alvonia.tc.server.Application;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JOptionPane;

public class GuiUtils {

    private GuiUtils() {
    }

    private static void showMessageDialog(
            final Component parent, final String message, final int messageType) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(parent, message, Application.APP_NAME, messageType);
            }
        };

        // On the dispatch thread the call blocks until the user dismisses the box; from other
        // threads it returns at once and the box appears later.
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            EventQueue.invokeLater(runnable);
        }
    }

    public static void showErrorMessage(Component parent, String message) {
        showMessageDialog(parent, message, JOptionPane.ERROR_MESSAGE);
    }

    public static void showErrorMessage(String message) {
        showErrorMessage(null, message);
    }

    public static void showWarningMessage(Component parent, String message) {
        showMessageDialog(parent, message, JOptionPane.WARNING_MESSAGE);
    }

    public static void showWarningMessage(String message) {
        showWarningMessage(null, message);
    }

    public static void showInfoMessage(Component parent, String message) {
        showMessageDialog(parent, message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInfoMessage(String message) {
        showInfoMessage(null, message);
    }
}
