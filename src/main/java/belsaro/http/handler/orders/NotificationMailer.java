package belsaro.http.handler.orders;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import rp.settings.employee.model.Employee;
import rp.settings.employee.model.EmployeeAccess;

import belsaro.ApplicationPreferences;
import belsaro.database.data.Order;
import belsaro.utils.MailSender;

/**
 * Sends order notification mails.
 */
public class NotificationMailer {
    private ApplicationPreferences applicationPreferences;

    @Inject
    public NotificationMailer(
            ApplicationPreferences applicationPreferences)
    {
        this.applicationPreferences = applicationPreferences;
    }

    /**
     * Sends notification mails to configured recipients.
     *
     * @param order
     * @param fileAttachment File attachment for the mail. Can be {@code null}, if no attachment is present.
     */
    public void sendNotificationMails(Order order, File fileAttachment)
        throws MessagingException
    {
        // compile mail recipients
        List<String> recipientMails = compileNotificationMailRecipients(order);

        if (recipientMails.isEmpty()) {
            // no recipients configured - do not send any mails
            return;
        }

        // send mails:
        // sending mail to each recipient
        for (String email : recipientMails) {
            try {
                // get mail settings from application preferences
                String senderEmail = applicationPreferences.getSendMailFrom();
                String host = applicationPreferences.getSendMailHost();
                String username = applicationPreferences.getSendMailUser();
                String password = applicationPreferences.getSendMailPassword();
                boolean useTls = applicationPreferences.getSendMailUseTls();

                // create mail sender
                MailSender mailSender = new MailSender(senderEmail, email, host, username, password, useTls)
                        .setSmtpPort(applicationPreferences.getSendMailPort())
                        .setSubject(applicationPreferences.getSendMailSubject())
                        .setMessage(applicationPreferences.getSendMailText())
                        .setAttachment(fileAttachment);

                // set additional bcc. email address
                if (!Strings.isNullOrEmpty(applicationPreferences.getExportAdditonalBccEmail())) {
                    mailSender.addBcc(applicationPreferences.getExportAdditonalBccEmail());
                }

                // send mail
                mailSender.send();
            } catch (IllegalArgumentException ex)
            {
                MailSender.sendErrorMail("Could not send notification mails" + ex.toString());
                throw new MessagingException("Could not send notification mails", ex);
            }
        }
    }


    private List<String> compileNotificationMailRecipients(Order order)
    {
        List<String> recipientMails = new ArrayList<String>(3);

        // add company administration e-mail
        String companyAdministrationMail = applicationPreferences.getExportSendEmailToCompanyAdministration();
        addStringToListIfNotEmptyOrNull(recipientMails, companyAdministrationMail);

        // add buyer's e-mail address
        addStringToListIfNotEmptyOrNull(recipientMails, order.getAbMail());

        // get employee email address
        Employee employee = EmployeeAccess.getEmployeeByNumber(order.getMitarbeiternummer());
        if (employee != null)
        {
            addStringToListIfNotEmptyOrNull(recipientMails, employee.getPersonalDetails().getEmail());
        }

        return recipientMails;
    }


    private void addStringToListIfNotEmptyOrNull(List<String> list, String str) {
        if (!Strings.isNullOrEmpty(str)) {
            list.add(str);
        }
    }
}
