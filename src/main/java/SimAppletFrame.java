import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Stands in for the applet host (browser or appletviewer), which no longer runs on JDK 17: it puts
 * a SimApplet into a Frame and calls init() and start() as the host did.
 */
public class SimAppletFrame {

    public static void main(String[] args) {
        Frame frame = new Frame("SimApplet");
        SimApplet applet = new SimApplet();
        frame.add(applet);
        // Called in the host's order, init() then start(), before the frame is sized and shown.
        applet.init();
        applet.start();
        frame.setSize(1100, 750);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Without this listener an AWT Frame ignores its close button and the process
                // keeps running.
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }
}
