package MivoZa.errorNullPointerException;

import MivoZa.Platillos.DiscoAux;
import MivoZa.Platillos.DiscoOne;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.junit.Test;

public class ExceptionsTest {

    @Test
    public void sinAudioCargadoAvisaYNoReproduce() throws Exception {
        JLabel eq = new JLabel();
        DiscoOne one = new DiscoOne();
        DiscoAux aux = new DiscoAux();
        one.equalizador(eq, 0); // El equalizador se muestra en cuanto empieza a sonar algo
        aux.equalizador(eq, 0);
        // Hidden first, so that any playback started by the calls below would make it visible
        // again.
        eq.setVisible(false);
        for (Runnable llamada : new Runnable[]{one::continuar, () -> one.getAdelantar(50), aux::continuar, () -> aux.getAdelantar(50)}) {
            // Each call runs on its own thread because the modal dialog blocks its caller until it
            // is disposed.
            Thread hilo = new Thread(llamada);
            hilo.start();
            JDialog dialogo = esperarDialogo();
            Object mensaje = ((JOptionPane) dialogo.getContentPane().getComponent(0)).getMessage();
            assertTrue(mensaje.toString(), mensaje.toString().contains("No se ha cargado ningun Audio"));
            SwingUtilities.invokeAndWait(dialogo::dispose);
            // Once the dialog is closed, the call must return instead of going on to play.
            hilo.join(5000);
            assertFalse(hilo.isAlive());
        }
        Thread.sleep(500);
        // Still hidden: none of the four calls started playback.
        assertFalse(eq.isVisible());
    }

    private static JDialog esperarDialogo() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No aparecio ningun mensaje");
    }
}
