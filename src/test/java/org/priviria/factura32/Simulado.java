/*
 * Shares one PACSimulado process among all test classes. Each class's @BeforeAll calls iniciar,
 * which launches the process at most once per test JVM, and correos reads a user's mailbox from
 * that process's IMAP server. An open port 143 is taken as the sign that the process is ready;
 * this works because PACSimulado starts its mail server after its two HTTP servers.
 */
package org.priviria.factura32;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/** Starts stubs' PACSimulado in its own JVM (or uses one already running) and reads its mail. */
public class Simulado {

    private static boolean iniciado;

    public static synchronized void iniciar() throws Exception {
        // A process already listening on 143 is reused, so no second one is started that would try
        // to bind the same ports.
        if (iniciado || escucha(143)) {
            iniciado = true;
            return;
        }
        // The child uses the same java executable and classpath as the tests, so the simulado
        // classes and their libraries are found. All of its output goes to
        // target/pac-simulado.log.
        Process proceso = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "simulado.PACSimulado")
                .redirectErrorStream(true).redirectOutput(new File("target/pac-simulado.log")).start();
        // The hook stops the child when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(proceso::destroy));
        // Polls every 200 ms, at most 150 times (about 30 seconds), and stops as soon as the port
        // answers.
        for (int i = 0; i < 150 && !escucha(143); i++) {
            Thread.sleep(200);
        }
        iniciado = true;
    }

    private static boolean escucha(int puerto) {
        // A successful connect is closed at once by try-with-resources. Any failure to connect
        // counts as not listening.
        try (Socket s = new Socket("127.0.0.1", puerto)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Every message in the user's mailbox, copied out of the IMAP folder. */
    public static List<MimeMessage> correos(String usuario) throws Exception {
        // The password is arbitrary because PACSimulado runs its mail server with authentication
        // disabled.
        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect("127.0.0.1", 143, usuario, "x");
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        List<MimeMessage> res = new ArrayList<>();
        for (Message m : inbox.getMessages()) {
            // The copy keeps each message readable after store.close() below.
            res.add(new MimeMessage((MimeMessage) m));
        }
        store.close();
        return res;
    }
}
