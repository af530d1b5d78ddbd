package MivoZa.FormMouse;

import MivoZa.Platillos.DiscoOne;
import static MivoZa.Platillos.DiscoTest.primerSonido;
import static MivoZa.Platillos.DiscoTest.volumen;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import org.junit.Test;

public class formRootTest {

    /**
     * Sends a left-button event at (x, y) in the component. Its screen point is shifted by 100 on
     * each axis, and MoverFrame works from that screen point.
     */
    private static void raton(Component c, int tipo, int x, int y) {
        Point p = new Point(x, y);
        c.dispatchEvent(new MouseEvent(c, tipo, System.currentTimeMillis(), 0, x, y, p.x + 100, p.y + 100, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void barraAdelantaYSliderCambiaVolumen() throws Exception {
        DiscoOne disco = new DiscoOne();
        JProgressBar barra = new JProgressBar();
        JSlider slider = new JSlider(0, 100, 40);
        JLabel valorBarra = new JLabel();
        JLabel valorSlider = new JLabel();
        // Without a size the bar is 0 wide, and a click position cannot be turned into a
        // percentage.
        barra.setSize(200, 20);
        formRoot form = new formRoot();
        form.ControlProgress(barra, slider, disco);
        form.getValueProgressbar(valorBarra);
        form.getValueSlider(valorSlider);
        disco.PlayMP3(disco.getBytes(getClass().getResource("/cancion.mp3").getPath())); // 2 s de silencio, luego tono
        Thread.sleep(500);

        // x = 150 on a bar 200 wide gives 150 / 200 = 75 %.
        raton(barra, MouseEvent.MOUSE_PRESSED, 150, 5);
        assertEquals(75, barra.getValue());
        assertEquals("75", valorBarra.getText());
        // The seek opens a new line that reaches tone within 8000 frames, so the 2 s of silence
        // were skipped.
        assertTrue(primerSonido() < 8000);
        Thread.sleep(300);
        raton(barra, MouseEvent.MOUSE_DRAGGED, 130, 5);
        assertEquals(65, barra.getValue());
        assertEquals("65", valorBarra.getText());
        assertTrue(primerSonido() < 8000); // Una linea nueva: el arrastre tambien adelanto

        raton(slider, MouseEvent.MOUSE_PRESSED, 0, 0);
        assertEquals(slider.getValue() / 100f, volumen(), 0.001f);
        assertEquals(slider.getValue() + " %", valorSlider.getText());
        // With no label attached, the slider still sets the volume to 0.1, but the text keeps its
        // last value, "40 %".
        form.getValueSlider(null);
        slider.setValue(10);
        raton(slider, MouseEvent.MOUSE_DRAGGED, 0, 0);
        assertEquals(0.1f, volumen(), 0.001f);
        assertEquals("40 %", valorSlider.getText());
        disco.stop();
    }

    @Test
    public void arrastrarEtiquetaMueveLaVentana() {
        JFrame frame = new JFrame();
        frame.setUndecorated(true);
        frame.setLocation(300, 200);
        JLabel titulo = new JLabel("MivoZa");
        new formRoot().MoverFrame(frame, titulo);
        raton(titulo, MouseEvent.MOUSE_PRESSED, 10, 5); // en pantalla (110, 105)
        raton(titulo, MouseEvent.MOUSE_DRAGGED, 50, 25); // en pantalla (150, 125)
        // New location = drag point on screen minus press point in the label: (150 - 10, 125 - 5)
        // = (140, 120).
        assertEquals(new Point(140, 120), frame.getLocation());
        frame.dispose();
    }
}
