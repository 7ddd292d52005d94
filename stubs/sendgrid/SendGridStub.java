/*
 * Stand-in for the SendGrid Web API (v2 "mail.send"), for tests and local runs only. It is not
 * SendGrid and sends no mail: it accepts the multipart POST that the sendgrid-java 2.x client
 * makes to <url>/api/mail.send.json on 127.0.0.1. Like the service, it refuses a mail without a
 * recipient (to[]), a sender (from), a subject or a text (text or html) with status 400 and
 * {"message":"error","errors":[...]}. An accepted mail has every form field stored in a text file
 * (mail-<n>.txt in the given folder) and is answered {"message":"success"} with status 200.
 *
 * Start (JDK 11 or later, no build needed):
 *   java stubs/sendgrid/SendGridStub.java [port, default 8088, 0 = any free port] [folder, default sendgrid-mails]
 * and start the server with -Dsendgrid.url=http://127.0.0.1:<port>.
 * On start it prints "SendGrid stand-in listening on http://127.0.0.1:<port>".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendGridStub {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        Path folder = Paths.get(args.length > 1 ? args[1] : "sendgrid-mails");
        Files.createDirectories(folder);
        AtomicInteger counter = new AtomicInteger();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/mail.send.json", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = fields(contentType, body);
            List<String> errors = new ArrayList<>();
            if (fields.getOrDefault("to[]", "").isBlank()) {
                errors.add("\"Empty to email address (required)\"");
            }
            if (fields.getOrDefault("from", "").isBlank()) {
                errors.add("\"Empty from email address (required)\"");
            }
            if (fields.getOrDefault("subject", "").isBlank()) {
                errors.add("\"Missing subject\"");
            }
            if (fields.getOrDefault("text", "").isBlank() && fields.getOrDefault("html", "").isBlank()) {
                errors.add("\"Missing email body\"");
            }
            if (!errors.isEmpty()) {
                answer(exchange, 400, "{\"message\":\"error\",\"errors\":[" + String.join(",", errors) + "]}");
                return;
            }
            StringBuilder text = new StringBuilder();
            fields.forEach((name, value) -> text.append("--- ").append(name).append('\n').append(value).append('\n'));
            Path file = folder.resolve("mail-" + counter.incrementAndGet() + ".txt");
            Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
            System.out.println("stored " + file);
            answer(exchange, 200, "{\"message\":\"success\"}");
        });
        server.start();
        System.out.println("SendGrid stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * The form fields in their order; a field sent more than once keeps its values one a line.
     */
    private static Map<String, String> fields(String contentType, byte[] body) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher boundaryMatcher = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundaryMatcher.find()) {
            return fields;
        }
        // ISO-8859-1 keeps every byte as one char, so values can be turned back into UTF-8.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundaryMatcher.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Matcher nameMatcher = NAME.matcher(part.substring(0, headerEnd));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            fields.merge(nameMatcher.find() ? nameMatcher.group(1) : "?",
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), (a, b) -> a + "\n" + b);
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
