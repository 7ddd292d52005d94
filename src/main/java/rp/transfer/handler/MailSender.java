/*
 * Empty package-private class; KoziolOrdersHandler names belsaro.utils.MailSender in full, so it
 * does not resolve to this one.
 */
package rp.transfer.handler;

class MailSender {
}
