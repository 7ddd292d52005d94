/*
 * For each order, optionally prints and mails a PDF receipt, depending on two preferences that are
 * read when the Observable is subscribed. process returns an Observable that does nothing until it
 * is subscribed. On subscription it builds the PDF once with PdfProcessor, prints it through
 * PdfPrinter and mails it through NotificationMailer as configured. It then emits the order,
 * followed by completion.
 */
package belsaro.http.handler.orders;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import javax.mail.MessagingException;

import rp.ServerLog;

import belsaro.ApplicationPreferences;
import belsaro.database.data.Order;
import belsaro.documents.pdf.PdfPrinter;
import belsaro.utils.MailSender;

import rx.Observable;
import rx.Subscriber;

public class ReciptProcessor {
    private ApplicationPreferences applicationPreferences;
    private NotificationMailer notificationMailer;
    private PdfProcessor pdfProcessor;
    private PdfPrinter pdfPrinter;

    @Inject
    public ReciptProcessor(ApplicationPreferences applicationPreferences,
                           NotificationMailer notificationMailer,
                           PdfProcessor pdfProcessor,
                           PdfPrinter pdfPrinter){
        this.applicationPreferences = applicationPreferences;
        this.notificationMailer =  notificationMailer;
        this.pdfProcessor = pdfProcessor;
        this.pdfPrinter = pdfPrinter;
    }

    /**
     * Each subscription repeats the whole job, so subscribing twice generates, prints and mails
     * the PDF twice.
     */
    public Observable<Order> process(final Order order) {
        return Observable.create(new Observable.OnSubscribe<Order>() {
            @Override
            public void call(Subscriber<? super Order> subscriber) {
                boolean printRecipts = applicationPreferences.getPrintAfterTransfer();
                boolean sendMails = applicationPreferences.getSendMailAfterReceivedOrder();



                // With both preferences off, no PDF is built and the order is passed on unchanged.
                if (printRecipts || sendMails) {
                    try {
                        // The same file serves both printing and mailing, so it is generated at
                        // most once per subscription.
                        File pdfFile = pdfProcessor.generatePdfFile(order);

                        if (printRecipts) {
                            // The copy count comes from the config key printAfterTransferNumCopies
                            // and is 1 when that key is unset.
                            Integer numCopies = applicationPreferences.getConfig().getInteger("printAfterTransferNumCopies", 1);
                            try {
                                pdfPrinter.printSilent(pdfFile, numCopies);
                            } catch (PdfPrinter.NoPrinterInstalledException e) {
                                MailSender.sendErrorMail("Failed to print recipts: No printer installed " + e.toString());
                                ServerLog.write("Fehler beim Ausdrucken von Belegen: Kein installierter Drucker gefunden. \n" +
                                        "Bitte stellen Sie sicher das ein Drucker angeschlossen \n" +
                                        "und korrekt konfiguriert ist oder deaktivieren Sie die \n" +
                                        "Einstellung 'Belege nach dem Empfang ausdrucken' in den Optionen.");
                            }
                        }
                        if (sendMails) {
                            notificationMailer.sendNotificationMails(order, pdfFile);
                        }
                        subscriber.onNext(order);
                        subscriber.onCompleted();
                    } catch (PdfProcessor.PdfGenerationException e) {
                        subscriber.onError(new PdfProcessor.PdfGenerationException("Could not generate PDF file", e));
                    } catch (MessagingException e) {
                        subscriber.onError(new MessagingException("Could not send order mails", e));
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                } else {
                    subscriber.onNext(order);
                    subscriber.onCompleted();
                }
            }
        });
    }
}
