/*
 * Declares a package-private class with no fields or methods.
 */
package belsaro.ui.windows;

class MailSender {
}
